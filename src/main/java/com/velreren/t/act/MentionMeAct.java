/*
 * Shows a paged feed list of items that mention the current user, built on FeedListAct. The
 * request path is formatted once from BaseApplication.uid in onCreate. Init and refresh both start
 * again at page 1, and "more" advances one page unless mIsEnd is set. Each request sends its own
 * command value (3001, 3002, 3003) and stores the returned id in the matching action_ field.
 */
package com.velreren.t.act;

import android.os.Bundle;
import android.view.View;

import com.velreren.t.R;
import com.velreren.t.feed.data.FeedListDataStruct;
import com.velreren.t.feed.net.FeedNetInterface;
import com.velreren.t.net.HttpRequest;
import com.velreren.t.utility.BaseApplication;
import com.velreren.t.utils.AppUtil;
import com.velreren.t.utils.Keys;

public class MentionMeAct extends FeedListAct implements FeedNetInterface{
	private String mReqUrl;
	private int mPage;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.glance);
		mActivity = this;

	    format_url();
		
		SetTitleBar(true, true, R.drawable.top_btn_back_bg, R.string.top_back,
				new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						finish();
					}
				}, false, -1, -1, null, R.string.refer_me_Tag1);
		
		init_ListView();
	}
	
	void format_url()
	{
		// For example, uid "42" gives "users/mentions/42.json". It runs before init_ListView,
		// because every request reads mReqUrl.
		mReqUrl = String.format("users/mentions/%s.json", BaseApplication.uid);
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
		// Init always replaces the data struct, while refresh keeps an existing one and creates it
		// only when it is null.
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
		// Once the end is reached, a dialog is shown, 0 is returned and no request is sent.
		if (mIsEnd) {
			AppUtil.showDialog_OK(this, R.string.is_end_str);
			return 0;
		}

		if (mDataStruct == null) {
			request_netdata_init();
		}
		showProgressDialog(R.string.loading_str);

		// The first "more" after init asks for page 2.
		mPage++;
        action_more = HttpRequest.sendFeedHomeTimeLineCmd2Svr(
                        mActivity,
                        3003,
                        mReqUrl,
                        mPage, 
                        Keys.FEEDLIST_PAGESIZE, null, null, false);
        return action_more;
	}
}
