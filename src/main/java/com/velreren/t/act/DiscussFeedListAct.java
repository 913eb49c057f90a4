/*
 * Lists the discussion feed of one resource, identified by the "aid" extra, on top of FeedListAct.
 * The static creator starts it with the aid and a display name and can finish the calling
 * activity. onCreate reads the extras before building the title bar, whose right button opens a
 * new discussion for the same aid. The three request methods all fetch "resource/feeds/<aid>.json"
 * with request ids 3001, 3002 and 3003 and a one-based page counter.
 */
package com.velreren.t.act;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.velreren.t.R;
import com.velreren.t.feed.data.FeedListDataStruct;
import com.velreren.t.feed.net.FeedNetInterface;
import com.velreren.t.issue.QyIssueCreator;
import com.velreren.t.net.HttpRequest;
import com.velreren.t.utils.AppUtil;
import com.velreren.t.utils.Keys;

public class DiscussFeedListAct extends FeedListAct implements FeedNetInterface { 

	private String mAid;
	private int mPage;
	private String fromName;

    /**
     * When isfinish is true the caller is finished right after the new activity is started.
     */
    public static void creator(Activity from, String aid, String name, boolean isfinish){
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putString("aid", aid);
        bundle.putString("name", name);
        intent.putExtras(bundle);
        intent.setClass(from, DiscussFeedListAct.class);
        from.startActivity(intent);
        if(isfinish){
            from.finish();
        }
    }

	/**
	 * Without extras both fields become null, so later requests and the title bar run with no aid
	 * or name.
	 */
	protected void get_import_paras(){
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		if( bundle != null ) {
			mAid = bundle.getString("aid");
			fromName= bundle.getString("name"); 
		} else {
			mAid = null;
			fromName = null;
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before the title bar is built, because the discuss button's listener and the
		// caption below both read these fields.
		get_import_paras();
		setContentView(R.layout.discusslist);
		mActivity = this;
		SetTitleBar(true, true, 
					R.drawable.top_btn_back_bg, R.string.back_str, 
                    new View.OnClickListener(){
                        @Override
                        public void onClick(View v) {
                            finish();
                        }
                    }, 
					true, R.drawable.top_btn_selector, 
					R.string.stardetails_Discuss, 
                    new View.OnClickListener(){
                        @Override
                        public void onClick(View v) {
                            QyIssueCreator.issueCreateDiscuss(mActivity, mAid, null);
                        }
                    },
					R.string.tvdetails_Discuss);
		// A name that is empty or only spaces leaves the default back caption.
		if ( null != fromName && 0 != fromName.trim().length() ) { 
			Button top_btn_left = (Button)findViewById(R.id.top_btn_left);
			top_btn_left.setText(fromName);
		}
		setPostGone(true);
		init_ListView();
	}

	@Override
	public long request_netdata_init() {
		showProgressDialog(R.string.loading_str);
		mPage = 1;
		String path = String.format("resource/feeds/%s.json", mAid);
		// Only the first-load request passes true; refresh and "more" pass false.
		action_init = HttpRequest.sendMoreFeedGuessTimeLineCmd2Svr(mActivity, 3001, path, true, mPage, Keys.FEEDLIST_PAGESIZE);	
		// Replaced after sending, so the first page lands in an empty holder.
		mDataStruct = new FeedListDataStruct();
		return action_init;
	}

	@Override
	public long request_netdata_refresh() {
		if ( null == mDataStruct ) {
			mDataStruct = new FeedListDataStruct();
		}
		showProgressDialog(R.string.loading_str);
		mPage = 1;
		String path = String.format("resource/feeds/%s.json", mAid);
		action_refresh = HttpRequest.sendMoreFeedGuessTimeLineCmd2Svr(mActivity, 3002, path, false, mPage, Keys.FEEDLIST_PAGESIZE);
		return action_refresh;
	}

	@Override
	public long request_netdata_more() {
		// When the end is reached no request is sent and 0 is returned.
		if ( mIsEnd ) {
			AppUtil.showDialog_OK(this,R.string.is_end_str);
			return 0;
		}
		showProgressDialog(R.string.loading_str);
		// With no list yet, init sends page 1 and the increment below makes this call ask for page
		// 2.
		if ( null == mDataStruct ) {
			request_netdata_init();
		}
		mPage ++;
		String path = String.format("resource/feeds/%s.json", mAid);
		action_more = HttpRequest.sendMoreFeedGuessTimeLineCmd2Svr(mActivity, 3003, path, false, mPage, Keys.FEEDLIST_PAGESIZE);
		return action_more;
	
	}
}
