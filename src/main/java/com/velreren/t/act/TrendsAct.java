/*
 * Shows a paged feed list of one user's feeds, built on FeedListAct. The user id comes from the
 * "uid" intent extra, falling back to the logged-in BaseApplication.uid, and is formatted into the
 * request path once in onCreate. Init and refresh restart at page 1, and "more" advances one page
 * unless mIsEnd is set.
 */
package com.velreren.t.act;

import android.os.Bundle;
import android.view.View;

import com.velreren.t.R;
import com.velreren.t.feed.data.FeedListDataStruct;
import com.velreren.t.feed.net.FeedNetInterface;
import com.velreren.t.net.HttpRequest;
import com.velreren.t.utility.BaseApplication;
import com.velreren.t.utility.Function;
import com.velreren.t.utils.AppUtil;
import com.velreren.t.utils.Keys;

public class TrendsAct extends FeedListAct implements FeedNetInterface{
	private String mReqUrl;
	private String mUid;
	private int mPage;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.glance);
		mActivity = this;
		mUid = getIntent().getStringExtra("uid");
		// A missing or empty extra means the current user's own feeds are shown.
		if (Function.IsEmptyString(mUid)) {
			mUid = BaseApplication.uid;
		}
	    format_url();
		
		SetTitleBar(true, true, R.drawable.top_btn_back_bg, R.string.top_back,
				new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						finish();
					}
				}, false, -1, -1, null, R.string.myqitan_share);
		
		init_ListView();
	}
	
	void format_url()
	{
		// For example, uid "7" gives "users/feeds/7.json".
		mReqUrl = String.format("users/feeds/%s.json", mUid);
	}
	
	@Override
	public long request_netdata_init() {
		showProgressDialog(R.string.loading_str);
		mPage = 1;
        action_init = HttpRequest.sendFeedHomeTimeLineCmd2Svr(
                mActivity, 
                3001,
                mReqUrl,
                mPage, 
                Keys.FEEDLIST_PAGESIZE, null, null, false);
		
		// Init always replaces the data struct; refresh creates one only when it is null.
		mDataStruct = new FeedListDataStruct();
		return action_init;
	}

	@Override
	public long request_netdata_refresh() {
		if (mDataStruct == null){
			mDataStruct = new FeedListDataStruct();
		}
		
		showProgressDialog(R.string.loading_str);
		mPage = 1;
        action_refresh = HttpRequest.sendFeedHomeTimeLineCmd2Svr(
        		mActivity, 
        		3002,
        		mReqUrl, 
        		mPage,
        		Keys.FEEDLIST_PAGESIZE, null, null, false);
		return action_refresh;
	}

	@Override
	public long request_netdata_more() {
		// At the end of the list, a dialog is shown and 0 is returned without a request.
		if (mIsEnd) {
			AppUtil.showDialog_OK(this, R.string.is_end_str);
			return 0;
		}

		// With no data yet, the init request is sent first, and the "more" request after it asks
		// for page 2.
		if (mDataStruct == null) {
			request_netdata_init();
		}
		
		showProgressDialog(R.string.loading_str);
		mPage ++;
        action_more = HttpRequest.sendFeedHomeTimeLineCmd2Svr(
                        mActivity,
                        3003,
                        mReqUrl, 
                        mPage,
                        Keys.FEEDLIST_PAGESIZE, null, null, false);
        return action_more;
	}
}
