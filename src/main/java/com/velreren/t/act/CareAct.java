/*
 * Shows the home timeline as a feed list on top of FeedListAct, fetching pages through HttpRequest
 * with request ids 3001 (first load), 3002 (refresh) and 3003 (next page) and a page counter kept
 * here. While the activity lives it listens for a care-refresh broadcast, which reloads the list,
 * and for a feed-deleted broadcast, which is handed to the parent class. The refresh button clears
 * this tab's new-item flag and asks the enclosing HomeTabAct to redraw its badges, and Back quits
 * the whole app.
 */
package com.velreren.t.act;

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

/**
 * Inherits the list, receiver and request-id fields it uses (mDataStruct, mIsEnd, mReceiver,
 * mRegistered, action_*) from FeedListAct.
 */
public class CareAct extends FeedListAct implements  FeedNetInterface {

	private HomeTabAct mParent;
	/**
	 * One-based page number of the last page requested; init and refresh reset it to 1 and "more"
	 * increments it before sending.
	 */
	private int mPage;
	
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
		// The since-fid is read from the list held before this call, because the next line
		// replaces it with an empty holder for the incoming first page.
		action_init = HttpRequest.sendFeedHomeTimeLineCmd2Svr(mActivity, 3001, "feeds/home_timeline.json", mPage, Keys.FEEDLIST_PAGESIZE, getSinceFid(mDataStruct), null, true);	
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
		action_refresh = HttpRequest.sendFeedHomeTimeLineCmd2Svr(mActivity, 3002, "feeds/home_timeline.json", mPage, Keys.FEEDLIST_PAGESIZE, null, null, false);
		return action_refresh;
	}

	@Override
	public long request_netdata_more() {
		if ( mIsEnd ) {
			AppUtil.showDialog_OK(this,R.string.is_end_str);
			// Returning 0 tells the caller no request was sent because the last page was already
			// reached.
			return 0;
		}
		showProgressDialog(R.string.loading_str);
		// With no list yet, a first-load request goes out first, which sets the page to 1, so the
		// increment below asks for page 2 in the same call.
		if ( null == mDataStruct ) {
			request_netdata_init();
		}
		mPage ++;
		action_more = HttpRequest.sendFeedHomeTimeLineCmd2Svr(mActivity, 3003, "feeds/home_timeline.json", mPage, Keys.FEEDLIST_PAGESIZE, getSinceFid(mDataStruct), null, false);
		return action_more;
	}
	
	
	@Override
	protected void onStart() {
		super.onStart();
		// The flag keeps a second onStart from registering the receiver twice; it is cleared only
		// when onDestroy unregisters it.
		if ( !mRegistered ){
			IntentFilter filter = new IntentFilter();
			filter.addAction("refresh_care");
			filter.addAction("ACTION_FEED_DELETED");
			registerReceiver(mReceiver, filter);
			mRegistered = true;
			Log.d("registerReceiver");
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mRegistered) {
			unregisterReceiver(mReceiver);
			mRegistered = false;
			Log.d("unregisterReceiver");
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onReceive_Broadcast(Context context, Intent intent) {
		Log.d("onReceive_Broadcast");
		String action = intent.getAction();
		// Actions other than the two registered ones are ignored.
		if ( action.equals("refresh_care") ) {
			Log.d("NewMsg.ACTION_REFRESH_CARE");
			request_netdata_refresh();
		} else if ( action.equals("ACTION_FEED_DELETED") ) {
			Log.d("MsgHub.ACTION_FEED_DELETED");
			super.onReceive_Broadcast(context, intent);
		}
	}
	
	@Override
	protected void onClic_btn_refresh(View view) {
		// The parent is null when this activity is not hosted inside a tab container, in which
		// case the click does nothing.
		mParent = (HomeTabAct)getParent();
		if ( null != mParent ) {
			// Slot 0 of the shared new-item flags belongs to this tab.
			NewMsg.hasNew_arry[0] = false; 
			mParent.update_news();
		}
	}
	
	@Override
	protected void updateNews(Bundle data) {
		if ( null != data ) {
			boolean isFromNet = data.getBoolean("RET_DATA_FROM_NET");
			// Only data that came from the network clears the flag; any other data leaves the
			// badge as it is.
			if ( isFromNet ) {
				onClic_btn_refresh(null);
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first Back event is consumed, so a held key does not call quit repeatedly.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
			AppMngt.quit(this);
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
}
