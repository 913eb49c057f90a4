/*
 * Feed list for users who are not logged in: it reuses FeedListAct's list, paging and reply
 * handling but loads pages from common/feed.json. Clicks on a row, a user icon or a forwarding
 * source all show a login prompt instead. onCreate sets the layout and a title bar whose back
 * button finishes the activity, and only then calls init_ListView, which needs the list view from
 * that layout.
 */
package com.velreren.t.act;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.velreren.t.R;
import com.velreren.t.feed.data.Feed;
import com.velreren.t.feed.data.FeedListDataStruct;
import com.velreren.t.feed.net.FeedNetInterface;
import com.velreren.t.net.HttpRequest;
import com.velreren.t.utils.AppUtil;
import com.velreren.t.utils.Keys;

public class GlanceAct extends FeedListAct implements FeedNetInterface {

	private int mPage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.glance);
		mActivity = this;
		SetTitleBar(true, true, R.drawable.top_btn_back_bg,
				R.string.top_back, new View.OnClickListener() {
					public void onClick(View v) {
						finish();
					}
				}, false, -1, -1, null, R.string.glance);

		init_ListView();
	}

	/** 请求初次加载网络数据 */
	@Override
	public long request_netdata_init() {
		showProgressDialog(R.string.loading_str);
		mPage = 1;
		action_init = HttpRequest
				.sendFeedHomeTimeLineCmd2Svr(
						mActivity,
						3001,
						"common/feed.json",
						mPage, Keys.FEEDLIST_PAGESIZE, null, null, false);
		mDataStruct = new FeedListDataStruct();
		return action_init;
	}

	/** 刷新网络数据 */
	@Override
	public long request_netdata_refresh() {
		if (mDataStruct == null)
			mDataStruct = new FeedListDataStruct();
		showProgressDialog(R.string.loading_str);
		mPage = 1;
		action_refresh = HttpRequest
				.sendFeedHomeTimeLineCmd2Svr(
						mActivity,
						3002,
						"common/feed.json",
						mPage, Keys.FEEDLIST_PAGESIZE, null, null, false);
		return action_refresh;
	}

	/** 请求查看更多网络数据 */
	@Override
	public long request_netdata_more() {
		if (mIsEnd) {
			AppUtil.showDialog_OK(this, R.string.is_end_str);
			return 0;
		}
		showProgressDialog(R.string.loading_str);
		if (mDataStruct == null)
			request_netdata_init();
		mPage += 1;
		action_more = HttpRequest.sendFeedHomeTimeLineCmd2Svr(
				mActivity,
				3003,
				"common/feed.json",
				mPage, Keys.FEEDLIST_PAGESIZE, null, null, false);
		return action_more;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		AppUtil.showDialog_OK(this, R.string.app_loginpls_str);
	}

	@Override
	public void onClick_UserIcon(View pView, Feed pFeed) {
		AppUtil.showDialog_OK(this, R.string.app_loginpls_str);
	}

	@Override
	public void onClick_Poster(View pView, Feed pFeed) {
		AppUtil.showDialog_OK(this, R.string.app_loginpls_str);
	}
}
