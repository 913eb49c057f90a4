package com.velreren.t.act;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.velreren.t.QyStarDetailsActivity;
import com.velreren.t.QyTvDetailsActivity;
import com.velreren.t.R;
import com.velreren.t.app.AppMngt;
import com.velreren.t.debug.Log;
import com.velreren.t.feed.data.GuessDataStruct;
import com.velreren.t.feed.data.GuessItem;
import com.velreren.t.feed.widget.GuessAdapter;
import com.velreren.t.json.JsonParser;
import com.velreren.t.msg.NewMsg;
import com.velreren.t.net.HttpRequest;
import com.velreren.t.utility.BaseActivity;
import com.velreren.t.utility.Function;
import com.velreren.t.utils.AppUtil;
import com.velreren.t.utils.Keys;

/**
 * Shows the guess timeline as a list inside the home tab container, with a tap-to-refresh header
 * and a footer holding back-to-top and load-more buttons. Requests go out through HttpRequest and
 * their results come back as Messages to mHandler, which passes them to onNetdataCallback. That
 * method parses each page, replaces the list for page 1 or appends later pages, and marks the end
 * once an empty page arrives or the total is reached. Tapping a row opens a star or TV detail
 * screen chosen by the item's cid. A refresh-favor broadcast is received between onStart and
 * onStop.
 */
public class FavorAct extends BaseActivity implements
		AdapterView.OnItemClickListener {
	
	/**
	 * Every page loaded so far, in order; it is the list the adapter shows.
	 */
	private GuessDataStruct netdata;
	private GuessAdapter mListAdapter;
	private ListView mListView;
	private View footer;
	private View header;
	private FavorAct mActivity;
	/**
	 * List position to scroll to after new data is shown; 0 for page 1, the old item count after
	 * an append.
	 */
	private int mPosition;

	private int mPage;
	private HomeTabAct mParent ;
	private boolean mIsEnd;
	/**
	 * Item total reported by the server with page 1, used to decide when the list is complete.
	 */
	private int mTotal;
	
	
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			onReceive_Broadcast(context, intent);
		}
	};

	/**
	 * Exposed through getHandler so every network and image result reaches onNetdataCallback.
	 */
	protected Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			onNetdataCallback(msg);
		}
	};

	@Override
	protected Handler getHandler() {
		return mHandler;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
			AppMngt.quit(this);
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home_content);
		mActivity = this;
		mParent = (HomeTabAct)getParent();
		// The list view has to be found before init_ListView attaches its header, footer and
		// adapter to it.
		findViews();
		init_ListView();
		request_netdata_init();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	void findViews() {
		mListView = (ListView) findViewById(R.id.feedlist);
	}

	void init_ListView() {
		mListAdapter = new GuessAdapter(this);
		// Header and footer are added before setAdapter, and getFooterView sets the footer field
		// that the next line hides.
		mListView.addHeaderView(getHeaderView());
		mListView.addFooterView(getFooterView());
		footer.setVisibility(View.GONE);
		mListView.setAdapter(mListAdapter);
		mListView.setOnItemClickListener(this);
	}

	protected void request_netdata_init() {
		showProgressDialog(R.string.loading_str);
		mPage = 1;
		mPosition = 0;
		HttpRequest.sendMoreFeedGuessTimeLineCmd2Svr(mActivity, 3001, "feeds/guess_timeline.json", true, mPage, Keys.FEEDLIST_PAGESIZE);
	}

	protected void request_netdata_refresh() {
		showProgressDialog(R.string.loading_str);
		mPage = 1;
		mPosition = 0;
		HttpRequest.sendMoreFeedGuessTimeLineCmd2Svr(mActivity, 3002, "feeds/guess_timeline.json", false, mPage, Keys.FEEDLIST_PAGESIZE);
		// A refresh also asks the server to reset the unread count for category "5".
		HttpRequest.sendResetUnreadNewsCmd2Svr(mActivity, "5");
	}

	protected void request_netdata_more() {
		if ( mIsEnd ) {
			AppUtil.showDialog_OK(this,R.string.is_end_str);
			return;
		}
		showProgressDialog(R.string.loading_str);
		// The page is advanced before sending; the callback steps it back when a "more" request
		// fails.
		mPage ++;
		HttpRequest.sendMoreFeedGuessTimeLineCmd2Svr(mActivity, 3003, "feeds/guess_timeline.json", false, mPage, Keys.FEEDLIST_PAGESIZE);
	}


	protected void onNetdataCallback(Message msg) {
		Bundle data = msg.getData();
		int icmd = data.getInt("HTTP");
		int msgId = data.getInt("HTTP_CMD_DETAIL");
		Log.d("icmd="+ icmd + " msgId=" + msgId);
		// Messages with detail id 1029 are ignored; all others are sorted by command, where 1000
		// carries JSON data and 3000 carries a loaded image.
		switch (msgId) {
		case 1029:
			break;
		default:
		switch (icmd) {
		case 1000: {
			// Every return in this branch still passes through the finally block, so the progress
			// dialog is always closed.
			try {
				String json;
				try {
					json = msg.getData().getString("HTTP_RETURN");
				} catch (Exception e) {
					Toast.makeText(this, this.getString(R.string.net_error),
							Toast.LENGTH_SHORT).show();
					return ;
				}
				if ((json == null) || (json.trim().length() == 0)) {
					if (3003 == msgId) mPage--;
					Toast.makeText(this, this.getString(R.string.net_error),
							Toast.LENGTH_SHORT).show();
					return ;
				}
				GuessDataStruct pageData = JsonParser.parserGuessListStruct(json);
				if (pageData == null) {
					if (3003 == msgId) mPage--;
					Toast.makeText(
							this,
							this.getString(R.string.net_error),
							Toast.LENGTH_SHORT).show();
					return ;
				}
				// Any code other than 200 shows the server's message and leaves the current list
				// unchanged; a failed "more" gives its page back so the next one asks for it again.
				if (200 != pageData.code) {
					if (3003 == msgId) mPage--;
					showToast(pageData.message,Toast.LENGTH_SHORT);
					return ;
				}
				/** 第一次直接显示，否则保存原来的数据, 刷新 */
				if (1 < mPage) {
					if(netdata == null || netdata.guess_vec.size() == 0){
						netdata = pageData;
					} else {
						if(pageData.guess_vec == null || pageData.guess_vec.size() == 0) {
							mIsEnd = true;
							AppUtil.showDialog_OK(this,R.string.is_end_str);
							return ;
						}
						// The append position is the old size, e.g. 20 items old and 20 new gives
						// position 20, which with the header at list position 0 is the last old
						// item.
						mPosition = netdata.guess_vec.size();
						netdata.guess_vec.addAll(pageData.guess_vec);
					}
				} else {
					netdata = pageData;
					mIsEnd = false;
					mTotal = pageData.total;
					// A total smaller than one page hides the load-more footer.
					if (mTotal < Keys.FEEDLIST_PAGESIZE) {
						footer.setVisibility(View.GONE);
					} else {
						footer.setVisibility(View.VISIBLE);
					}
					// Only a first-page result updates the tab badge and resets unread news.
					updateNews(data);
				}
				// An empty result keeps the adapter's current rows.
				if ((netdata.guess_vec != null) && netdata.guess_vec.size() > 0) {
					mListAdapter.setData(netdata.guess_vec);
					mListView.setAdapter(mListAdapter);
					mListAdapter.reset();
					mListView.setSelection(mPosition);
				}
				View more = findViewById(R.id.more);
				if (null != more) {
					// E.g. total 45 in pages of 20: after the third page 45 items are held, 45 >=
					// 45, so the end is marked; an empty page also marks it.
					if((pageData.guess_vec.size() == 0) || (netdata.guess_vec.size() >= mTotal) ) {
						mIsEnd = true;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				cancelProgressDialog();
			}
			break;
		}
		case 3000: {
			String id = msg.getData().getString(
					"HTTP_IMAGEVIEW_DATAID");
			if ((Function.IsEmptyString(id) == false)
					&& (mListAdapter != null)) {
					ImageView image = mListAdapter.mImageViewCache
							.get(id);
					mListAdapter.mImageViewCache.remove(id);
					SetPic((Drawable) msg.obj, image, false);
			}
			break;
		}
		}
			break;
		}
	}
	
	public void onItemClick(AdapterView<?> parent, View view,
			int position, long id) {
		try {
			// The header row sits at list position 0, so data index is position minus one.
			GuessItem guessItem = netdata.guess_vec.get(position -1);
			go2Channel(guessItem);
		} catch (ArrayIndexOutOfBoundsException e) {
			e.printStackTrace();
		}
	}
	
	private void go2Channel(GuessItem guessItem  ) {
		String aid = null;
		String cid = null;
		if (guessItem!= null  && guessItem.guessMovie != null ){
			aid = guessItem.guessMovie.aid;
			cid = guessItem.guessMovie.cid;
		}
		Intent intent = null;
		int c = 0 ;
		try {
			// A missing or non-numeric cid throws here and the tap opens nothing.
			c = Integer.parseInt(cid);
		} catch(NumberFormatException e){
			e.printStackTrace();
			return ;
		}
		switch (c) {
			case Keys.CID_TV1:
				intent = new Intent();
			    intent.putExtra("aid", aid);
				intent.setAction(aid);
				intent.setClass(mActivity, QyTvDetailsActivity.class);
				break;
			// Only the star cid opens the star screen; the TV cid and every other value open the
			// TV screen.
			case Keys.CID_STAR:
				intent = new Intent();
			    intent.putExtra("aid", aid);
				intent.setAction(aid);
				intent.setClass(mActivity, QyStarDetailsActivity.class);
				break;
			default:
				intent = new Intent();
			    intent.putExtra("aid", aid);
				intent.setAction(aid);
				intent.setClass(mActivity, QyTvDetailsActivity.class);
				break;
		}
		startActivity(intent);
	}
	

	@Override
	protected void onStart() {
		super.onStart();
		IntentFilter filter = new IntentFilter();
		filter.addAction("refresh_favor");
		// Registered on each onStart and unregistered in the matching onStop, so broadcasts arrive
		// only while the screen is started.
		registerReceiver(receiver, filter);
	}

	@Override
	protected void onStop() {
		super.onStop();
		this.unregisterReceiver(receiver);
	}

	void onReceive_Broadcast(Context context, Intent intent) {
		if (intent.getAction().equals("refresh_favor")) {
			request_netdata_refresh();
		}
	}

	protected View getHeaderView() {
		header = View.inflate(this, R.layout.qy_refresh,
				null);
		header
				.findViewById(R.id.refresh_Con)
				.setOnClickListener(new Button.OnClickListener() {
					public void onClick(View v) {
						// Reloads page 1 and then clears this tab's new-item flag.
						request_netdata_refresh();
						onClic_btn_refresh(v);
					}
				});
		return header;
	}
	
	protected void onClic_btn_refresh(View view) {
		mParent = (HomeTabAct)getParent();
		if ( null != mParent ) {
			// Slot 2 of the shared new-item flags belongs to this tab.
			NewMsg.hasNew_arry[2] = false; 
			mParent.update_news();
		}
	}
	
	protected void updateNews(Bundle data) {
		if ( null != data ) {
			boolean isFromNet = data.getBoolean("RET_DATA_FROM_NET");
			if ( isFromNet ) {
				onClic_btn_refresh(null);
			}
			// Sent for any non-null data, whether it came from the network or not.
			HttpRequest.sendResetUnreadNewsCmd2Svr(mActivity, "5");
		}
	}
	
	protected View getFooterView() {
		footer = View.inflate(this, R.layout.qy_baselist_footer, null);
		View v = footer.findViewById(R.id.back2top);
		v.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				// Position 0 is the refresh header, so this scrolls to the very top.
				mListView.setSelection(0);
			}
		});
		v = footer.findViewById(R.id.more);
		v.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				request_netdata_more();
			}
		});
		return footer;
	}
}
