/*
 * Topic tab content hosted by HomeTabAct, paging "feeds/sub_timeline.json" through the FeedListAct
 * base. While the activity is started, a receiver handles "refresh_topic" (sent by HomeTabAct's
 * refresh button) by reloading page 1, and hands "ACTION_FEED_DELETED" to the base class. When
 * loaded data is marked as coming from the network, it clears the topic flag and asks the parent
 * tab host to re-sync its badges. The back key quits through AppMngt instead of closing only this
 * tab.
 */
package com.velreren.t.act;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.velreren.t.R;
import com.velreren.t.app.AppMngt;
import com.velreren.t.debug.Log;
import com.velreren.t.feed.data.FeedListDataStruct;
import com.velreren.t.feed.net.FeedNetInterface;
import com.velreren.t.msg.NewMsg;
import com.velreren.t.net.HttpRequest;
import com.velreren.t.utils.AppUtil;
import com.velreren.t.utils.Keys;

public class TopicAct extends FeedListAct implements FeedNetInterface{
	private int  mPage;
	private HomeTabAct mParent;
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first press is caught; repeats from a held key go to the default handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
			AppMngt.quit(this);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home_content);
		mActivity = this;
		mIsHome = true;
		init_ListView();
	}
	
	@Override
	public long request_netdata_init() {
		showProgressDialog(R.string.loading_str);
		mPage = 1;
		action_init = HttpRequest.sendFeedHomeTimeLineCmd2Svr(
				mActivity, 
				3001,
				"feeds/sub_timeline.json", 
				mPage,
				Keys.FEEDLIST_PAGESIZE, null, null, true);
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
        		"feeds/sub_timeline.json", 
        		mPage,
        		Keys.FEEDLIST_PAGESIZE, null, null, false);
		return action_refresh;
	}

	@Override
	public long request_netdata_more() {
		if (mIsEnd) {
			AppUtil.showDialog_OK(this, R.string.is_end_str);
			return 0;
		}
		
		showProgressDialog(R.string.loading_str);
		// With no data yet, the init request is sent first and a "more" request follows it.
		if (mDataStruct == null) {
			request_netdata_init();
		}
		
		mPage++;
        action_more = HttpRequest.sendFeedHomeTimeLineCmd2Svr(
                        mActivity,
                        3003,
                        "feeds/sub_timeline.json",
                        mPage, 
                        Keys.FEEDLIST_PAGESIZE, getSinceFid(mDataStruct), null, false);
        return action_more;
	}
	
	
	@Override
	protected void onStart() {
		super.onStart();
		IntentFilter filter = new IntentFilter();
		filter.addAction("refresh_topic");
		filter.addAction("ACTION_FEED_DELETED");
		// Registered in onStart and unregistered in onStop, so the two calls stay paired and
		// broadcasts are handled only while the activity is started.
		registerReceiver(receiver, filter);
	}
	
    @Override
    protected void onStop() {
    	super.onStop();
        unregisterReceiver(receiver);
    }
    
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			onReceive_Broadcast(context, intent);
		}
	};
	
    @Override
    protected void onReceive_Broadcast(Context context, Intent intent)
    {
        String action = intent.getAction();
        // Any action other than these two is ignored.
        if (action.equals("refresh_topic")) {
            Log.d("NewMsg.ACTION_REFRESH_TOPIC");
            
            request_netdata_refresh();
        } else if (action.equals("ACTION_FEED_DELETED")) {
            Log.d("MsgHub.ACTION_FEED_DELETED");
            super.onReceive_Broadcast(context, intent);
        }
    }
    
    @Override
    protected void onClic_btn_refresh(View v) {
        // getParent is the HomeTabAct when this runs inside the tab host; when it is null, nothing
        // is updated.
        mParent = (HomeTabAct)getParent();
        if (mParent != null) {
            // Index 1 is the topic tab in HomeTabAct's tab order.
            NewMsg.hasNew_arry[1] = false;
            mParent.update_news();
        }
    }
    
    @Override
    protected void updateNews(Bundle data)
    {
        if (data != null) {
            // A missing key reads as false, so only results flagged as network data clear the
            // badge.
            boolean isFromNet = data.getBoolean("RET_DATA_FROM_NET");
            if (isFromNet) {
                onClic_btn_refresh(null);
            }
        }
    }

}
