/*
 * Base activity for paged feed lists: it builds a list with a refresh header and a footer holding
 * 'back to top' and 'more', sends page requests tagged 3001 (first load), 3002 (refresh) or 3003
 * (more), and rebuilds the adapter from each reply. Messages reaching mHandler go to
 * on_netdata_callback, which parses the JSON into mDataStruct, then either replaces the list or
 * appends to it, moves the selection and updates mPage, mTotal and mIsEnd. The same callback
 * places downloaded images into the adapter's cached ImageViews. A receiver, registered in
 * onResume and unregistered in onDestroy, records deleted feed ids so clicks on them are refused.
 * Subclasses must set their layout, and call setWhere if needed, before init_ListView.
 */
package com.velreren.t.act;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.velreren.t.QyUserDetailsActivity;
import com.velreren.t.R;
import com.velreren.t.debug.Log;
import com.velreren.t.feed.data.Feed;
import com.velreren.t.feed.data.FeedListDataStruct;
import com.velreren.t.feed.net.FeedNetInterface;
import com.velreren.t.feed.widget.FeedAdapter;
import com.velreren.t.feed.widget.OnFeedItemClickListener;
import com.velreren.t.issue.QyFeedDetailActivity;
import com.velreren.t.json.JsonParser;
import com.velreren.t.net.HttpRequest;
import com.velreren.t.utility.BaseActivity;
import com.velreren.t.utility.Function;
import com.velreren.t.utils.AppUtil;
import com.velreren.t.utils.Keys;
import com.velreren.t.utils.QyIntent;

import java.util.HashMap;

/**
 * feed 列表基类，处理列表项点击、头像点击及转发来源点击
 */
public class FeedListAct extends BaseActivity implements AdapterView.OnItemClickListener,
		OnFeedItemClickListener, FeedNetInterface {
	public static final int MY_CARE = 1;
	public static final int MY_FAVOR = 3;
	public static final int SEARCH_RESULT = 5;
	/**
	 * Total row count the server reported for the current list; loading stops being offered once
	 * the loaded count reaches it.
	 */
	private int mTotal;
	/**
	 * Page last requested, starting at 1: init and refresh reset it to 1, 'more' raises it by one,
	 * and a failed 'more' lowers it again.
	 */
	protected int mPage;
	/**
	 * Once true, request_netdata_more only shows the end dialog and sends nothing; init and
	 * refresh replies clear it.
	 */
	protected boolean mIsEnd;
	protected Context mActivity;
	protected View header;
	protected View footer;

	protected FeedAdapter mFeedAdapter;
	protected ListView mListView;
	/**
	 * Feed ids reported by the ACTION_FEED_DELETED broadcast; clicking a row whose id is here
	 * shows a notice instead of opening it.
	 */
	protected HashMap<String, Boolean> mFidsDeleted;
	/**
	 * Lets onResume register mReceiver only once and onDestroy unregister it only while it is
	 * registered.
	 */
	protected boolean mRegistered;
	/**
	 * Read by every click handler in this class; setClickable_views changes it together with the
	 * views' enabled state.
	 */
	protected boolean isClickable = true;

	protected boolean mIsHome;
	/** 请求first，刷新，加载更多时的request_code */
	protected long action_init;
	protected long action_refresh;
	protected long action_more;
	protected int mInstanceType;

	/**
	 * Handed to the adapter in init_ListView and again after each reply, so setPostGone takes
	 * effect at the next of these.
	 */
	protected boolean postGone;
	
	/**
	 * Applies one flag to the header, the footer and the list alike; all three must already exist,
	 * so this can only run after init_ListView.
	 */
	protected void setClickable_views(boolean clickable) {
		isClickable = clickable;
		if (isClickable) {
			header.setClickable(true);
			header.setEnabled(true);
			header.setFocusable(true);
			footer.setClickable(true);
			footer.setEnabled(true);
			footer.setFocusable(true);
			mListView.setClickable(true);
			mListView.setEnabled(true);
			mListView.setFocusable(true);
			mListView.setItemsCanFocus(true);
		} else {
			header.setClickable(false);
			header.setEnabled(false);
			header.setFocusable(false);
			footer.setClickable(false);
			footer.setEnabled(false);
			footer.setFocusable(false);
			mListView.setClickable(false);
			mListView.setEnabled(false);
			mListView.setFocusable(false);
			mListView.setItemsCanFocus(false);
		}
	}

	/**
	 * Forwards every broadcast to onReceive_Broadcast so subclasses can change the handling.
	 */
	protected BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			onReceive_Broadcast(context, intent);
		}
	};

	protected Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			on_netdata_callback(msg);
		}
	};

	@Override
	protected Handler getHandler() {
		return mHandler;
	}

	/**
	 * The merged list on screen: the init request starts it empty, and each reply replaces it or
	 * appends to it.
	 */
	protected FeedListDataStruct mDataStruct = null;

	/**
	 * Only WHERE_QYTOPICDETAIL changes behaviour, making init_ListView hide the channel name in
	 * the adapter.
	 */
	private int mWhere;
	protected static final int WHERE_DISCUSSFEEDLISTACT = 1;
	protected static final int WHERE_QYTOPICDETAIL = 2;

	/**
	 * Must run before init_ListView, which reads mWhere only once; returns its argument so callers
	 * can use it inline.
	 */
	protected int setWhere(int where) {
		mWhere = where;
		return where;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActivity = this;
		mIsHome = false;
		postGone = false;
		mFidsDeleted = new HashMap<String, Boolean>();
		mRegistered = false;
		Log.d("mRegistered = false");
	}

	/**
	 * Sends the first request, then wires the list: header and footer are added before setAdapter,
	 * and the footer starts hidden until a reply shows that more pages exist. Needs a layout that
	 * contains R.id.feedlist.
	 */
	protected void init_ListView() {
		request_netdata_init();
		mListView = (ListView) findViewById(R.id.feedlist);
		mListView.addHeaderView(getHeaderView());
		mListView.addFooterView(getFooterView());
		mFeedAdapter = new FeedAdapter(this);
		mListView.setAdapter(mFeedAdapter);
		mFeedAdapter.setPostGone(postGone);
		mListView.setOnItemClickListener(this);
		mFeedAdapter.setlistener(this);
		if (mWhere == WHERE_QYTOPICDETAIL) {
			mHideCname = true;
			mFeedAdapter.setHideCname(mHideCname);
		}
		isHideFooter(true);
	}

	private boolean mHideCname;

	protected void removeFooterView(boolean wishGone) {
		if (wishGone) {
			mListView.removeFooterView(footer);
		}
	}

	protected void setFooterVisibility(int visibility) {
		footer.setVisibility(visibility);
	}

	/**
	 * Keeps the inflated view in header for setClickable_views; tapping its refresh area requests
	 * page 1 again and then calls the onClic_btn_refresh hook.
	 */
	protected View getHeaderView() {
		header = View.inflate(this, R.layout.qy_refresh, null);
		View refresh_Con = header.findViewById(R.id.refresh_Con);
		refresh_Con.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isClickable) {
					request_netdata_refresh();
					onClic_btn_refresh(v);
				}
			}
		});
		return header;
	}

	// 当点击‘刷新’的时候
	protected void onClic_btn_refresh(View v) {
	}

	/**
	 * Also stored in footer; 'back to top' selects position 0, which is the header, and 'more'
	 * requests the next page.
	 */
	protected View getFooterView() {
		footer = View.inflate(this, R.layout.qy_baselist_footer, null);
		Button btn_top = (Button) footer.findViewById(R.id.back2top);
		btn_top.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isClickable) {
					mListView.setSelection(0);
				}
			}
		});
		Button btn_more = (Button) footer.findViewById(R.id.more);
		btn_more.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isClickable) {
					request_netdata_more();
				}
			}
		});
		return footer;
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
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		/** broadcast receiver */
		if (!mRegistered) {
			IntentFilter iFilter = new IntentFilter();
			iFilter.addAction("ACTION_FEED_DELETED");
			registerReceiver(mReceiver, iFilter);
			mRegistered = true;
			Log.d("registerReceiver");
		}
	}

	/** 请求初次加载网络数据 */
	@Override
	public long request_netdata_init() {
		// Asks for page 1 tagged 3001 and starts with an empty data struct; returns whatever
		// HttpRequest gives back, also kept in action_init.
		showProgressDialog(R.string.loading_str);
		mPage = 1;
		action_init = HttpRequest.sendFeedHomeTimeLineCmd2Svr(mActivity,
				3001, "feeds/home_timeline.json",
				mPage, Keys.FEEDLIST_PAGESIZE, null, null, false);
		mDataStruct = new FeedListDataStruct();
		return action_init;
	}

	/** 刷新网络数据 */
	@Override
	public long request_netdata_refresh() {
		// Same page-1 request tagged 3002; the current data stays on screen until the reply
		// replaces it.
		if (mDataStruct == null)
			mDataStruct = new FeedListDataStruct();
		showProgressDialog(R.string.loading_str);
		mPage = 1;
		action_refresh = HttpRequest.sendFeedHomeTimeLineCmd2Svr(mActivity,
				3002, "feeds/home_timeline.json",
				mPage, Keys.FEEDLIST_PAGESIZE, null, null, false);
		return action_refresh;
	}

	@Override
	/** 请求查看更多网络数据 */
	public long request_netdata_more() {
		// Returns 0 and sends nothing once the end has been reached.
		if (mIsEnd) {
			AppUtil.showDialog_OK(this, R.string.is_end_str);
			return 0;
		}
		showProgressDialog(R.string.loading_str);
		// With no data yet, the initial request goes first; it resets mPage to 1, so the next line
		// makes this request ask for page 2.
		if (mDataStruct == null)
			request_netdata_init();
		mPage += 1;
		action_more = HttpRequest.sendFeedHomeTimeLineCmd2Svr(mActivity,
				3003, "feeds/home_timeline.json",
				mPage, Keys.FEEDLIST_PAGESIZE, null, null, false);
		return action_more;
	}

	public void setPostGone(boolean isGone) {
		postGone = isGone;
	}

	/** 初次加载完成后的回调，子类可重写 */
	protected void updateNews(Bundle data) {
	}

	/** 显示或隐藏翻页按钮 */
	protected void isHideFooter(boolean b) {
		// Does nothing before the footer exists or on the home list, whose footer is left as it
		// is.
		if (footer != null && !mIsHome) {
			if (b)
				footer.setVisibility(View.GONE);
			else
				footer.setVisibility(View.VISIBLE);
		}
	}

	@Override
	/** 网络数据处理的回调函数 */
	public void on_netdata_callback(Message msg) {
		try {
			Bundle data = msg.getData();
			int iCmd = data.getInt("HTTP");
			switch (iCmd) {
			/** 网络数据处理结果 */
			case 1000:
				try {
					String json;
					int msgId;
					// If either value cannot be read the reply is unusable, so a network-error
					// toast is shown and nothing changes.
					try {
						json = data.getString("HTTP_RETURN");
						msgId = data.getInt("HTTP_CMD_DETAIL");
					} catch (Exception e1) {
						Toast.makeText(this, getString(R.string.net_error), Toast.LENGTH_SHORT)
								.show();
						return;
					}

					if (json == null || json.trim().length() == 0) {
						Toast.makeText(this, getString(R.string.net_error), Toast.LENGTH_SHORT)
								.show();
						return;
					}

					FeedListDataStruct struct = parserNetJson(json);
					if (struct == null) {
						Toast.makeText(this, getString(R.string.net_error), Toast.LENGTH_SHORT)
								.show();
						return;
					}

					// An empty message shows the generic error and a non-200 code shows the
					// server's own message; both still go on to the failure handling below.
					if (struct.message.trim().length() == 0) {
						Toast.makeText(this, getString(R.string.net_error), Toast.LENGTH_SHORT)
								.show();
					} else if (200 != struct.code) {
						Toast.makeText(this, struct.message, Toast.LENGTH_SHORT).show();
					}

					// Failure handling: 1019 shows "end" after page 1 and "no result" on page 1. A
					// failed refresh (3002) empties the list; a failed "more" (3003) gives its page
					// back so the next one asks for it again.
					if (200 != struct.code || struct.feed_vec == null) {
						switch (msgId) {
						case 1019:
							if (1 < mPage) {
								AppUtil.showDialog_OK(this, R.string.is_end_str);
							} else {
								AppUtil.showDialog_OK(this,
										R.string.none_result_str);
							}
							return;
						case 3002:
							mFeedAdapter.setData(null);
							mListView.setAdapter(mFeedAdapter);
							mFeedAdapter.notifyDataSetChanged();
							return;
						case 3003:
							mPage--;
							return;
						}
					}
					// count is recomputed from the list rather than taken from the parsed value.
					struct.count = struct.feed_vec.size();
					// An empty page stops here only for tag 1019; other tags go on and still
					// rebuild the list.
					if (struct.count == 0) {
						switch (msgId) {
						case 1019:
							if (1 < mPage) {
								AppUtil.showDialog_OK(this, R.string.is_end_str);
							} else {
								AppUtil.showDialog_OK(this,
										R.string.none_result_str);
							}
							return;
						}
					}

					// Position of the first new row for appending tags, used below to scroll; it
					// stays 0 when the list is replaced.
					int size_already = 0;
					switch (msgId) {
					case 1019:
						if (1 == mPage) {
							mIsEnd = false;
							mDataStruct = struct;
							mTotal = struct.total;
							// On page 1 the footer is shown only when a full page came back and
							// the server holds more; e.g. with a page size of 20, 20 rows of 45
							// show it, but 20 of 20 do not.
							if (struct.count >= Keys.FEEDLIST_PAGESIZE
									&& struct.count < struct.total) {
								mTotal = struct.total;
								if (footer != null)
									footer.setVisibility(View.VISIBLE);
								else
									mListView.removeFooterView(footer);
							}
						} else {
							// Later pages are appended, and sinceId becomes the fid of the new
							// last row.
							size_already = mDataStruct.feed_vec.size();
							mDataStruct.feed_vec.addAll(struct.feed_vec);
							mDataStruct.count = mDataStruct.feed_vec.size();
							mDataStruct.sinceId = mDataStruct.feed_vec
									.get(mDataStruct.count - 1).fid;
						}
						// The list ends when a page is shorter than the minimum size or every
						// reported row is loaded, e.g. 40 loaded of 40 total.
						if (struct.count < Keys.FEEDLIST_PAGESIZE_MIN
								|| mDataStruct.count >= mTotal) {
							mIsEnd = true; // 标记真的是底了
						}
						break;
					case 3001:
						// 初始化
						mIsEnd = false;
						mDataStruct = struct;
						mTotal = struct.total;
						// sinceId is the last row's fid only when more than one row came back; a
						// single-row reply leaves it null.
						if (1 < mDataStruct.count)
							mDataStruct.sinceId = mDataStruct.feed_vec
									.get(struct.count - 1).fid;
						else
							mDataStruct.sinceId = null;
						if (mDataStruct.count < mTotal)
							isHideFooter(false);
						else
							isHideFooter(true);
						// Subclass hook, called only after an initial load.
						updateNews(data);
						break;
					case 3002:
						// 刷新
						mIsEnd = false;
						mDataStruct = struct;
						mTotal = struct.total;
						mDataStruct.count = mDataStruct.feed_vec.size();
						if (1 < mDataStruct.count)
							mDataStruct.sinceId = mDataStruct.feed_vec
									.get(struct.count - 1).fid;
						else
							mDataStruct.sinceId = null;
						if (mDataStruct.count < mTotal)
							isHideFooter(false);
						else
							isHideFooter(true);
						// Calls reset on the adapter before the new data is set below.
						mFeedAdapter.reset();
						break;
					case 3003:
						// 加载更多
						size_already = mDataStruct.feed_vec.size();
						mDataStruct.feed_vec.addAll(struct.feed_vec);
						mDataStruct.count = mDataStruct.feed_vec.size();
						mDataStruct.sinceId = mDataStruct.feed_vec
								.get(mDataStruct.count - 1).fid;
						break;
					// Any other tag replaces the data and sets the total to 0, so if the 'more'
					// button is found below, the end check marks the list as ended.
					default:
						mDataStruct = struct;
						mTotal = 0;
						break;
					}

					// The adapter is set on the list again after each reply, and postGone is
					// reapplied each time.
					mFeedAdapter.setData(mDataStruct.feed_vec);
					mListView.setAdapter(mFeedAdapter);
					mFeedAdapter.setPostGone(postGone);
					mFeedAdapter.notifyDataSetChanged();
					// Appending replies select position size_already; because the header is
					// position 0, that is the last row loaded before, e.g. 20 with 20 old rows.
					// Replacing replies go to the top.
					switch (msgId) {
					case 1019:
						if (1 < mPage) {
							mListView.setSelection(size_already);
						} else {
							mListView.setSelection(0);
						}
						break;
					case 3001:
						mListView.setSelection(0);
						break;
					case 3002:
						mListView.setSelection(0);
						break;
					case 3003:
						mListView.setSelection(size_already);
						break;
					default:
						mListView.setSelection(0);
						break;
					}

					// The end check runs again for every tag, but only when the layout contains
					// the 'more' button.
					View more = findViewById(R.id.more);
					if (null != more) {
						if (struct.count < Keys.FEEDLIST_PAGESIZE_MIN
								|| mDataStruct.count >= mTotal) {
							mIsEnd = true; // 标记真的是底了
						}
					}
				} catch (Exception e1) {
					e1.printStackTrace();
				} finally {
					cancelProgressDialog();
					unloding();
				}
				break;
			case 3000:
				/** 下载回来的图片处理 */
				int hash = data.getInt("CONTEXT_HASHCODE");
				if (hash != hashCode())
					break;
				String id = msg.getData().getString("HTTP_IMAGEVIEW_DATAID");
				if (!Function.IsEmptyString(id) && mFeedAdapter != null) {
					// The cached view is removed once it is used, so each id is filled once; the
					// third SetPic argument is true only for user icons (iconXS).
					ImageView iv = mFeedAdapter.mImageViewCache.get(id);
					mFeedAdapter.mImageViewCache.remove(id);
					switch (iv.getId()) {
					case R.id.iconXS:
						SetPic((Drawable) msg.obj, iv, true);
						break;
					case R.id.rt_feedImgO:
						/** 被转发的配图 */
						SetPic((Drawable) msg.obj, iv, false);
						break;
					case R.id.feedImgO:
						SetPic((Drawable) msg.obj, iv, false);
						break;
					default:
						SetPic((Drawable) msg.obj, iv, false);
						break;
					}
				}
				break;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			cancelProgressDialog();
		}
	}

	@Override
	public FeedListDataStruct parserNetJson(String json) {
		return JsonParser.parserFeedListStruct(json);
	}

	@Override
	/** 点击列表项的处理 */
	public void onItemClick(AdapterView<?> pView, View v, int position,
			long id) {
		// Row views carry their fid as a tag. For a fid never marked deleted the map lookup gives
		// null, and the exception this raises is caught, so the click still opens the detail
		// screen.
		if (isClickable) {
			String fid = (String) v.getTag();
			try {
				boolean isDeleted = mFidsDeleted.get(fid).booleanValue();
				if (isDeleted) {
					AppUtil.showDialog_OK(this, R.string.feed_deleted_str);
					return;
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			if (fid != null && fid.trim().length() != 0) {
				QyFeedDetailActivity.feedDetailActivityCreator(mActivity, fid);
			} else {
				Log.d("null fid");
			}
		}
	}

	@Override
	/** 点击头像，转向用户主页 */
	public void onClick_UserIcon(View pView, Feed pFeed) {
		// Opens the author's profile only when the feed and its user are both present.
		if (isClickable && pFeed != null && pFeed.feedUser != null) {
			QyUserDetailsActivity.creator(this, pFeed.feedUser.uid,
					pFeed.feedUser.uname);
		}
	}

	@Override
	/** 转发消息的子控件——“转发来自 ： icon”处理 */
	public void onClick_Poster(View pView, Feed pFeed) {
		// The view's tag is split on ':', and its first two parts go to QyIntent.goDetails; any
		// further parts are ignored. The progress dialog shown first is closed on both paths.
		if (isClickable) {
			showProgressDialog(R.string.loading_str);
			String tag = (String) pView.getTag();
			if (tag != null && tag.trim().length() != 0) {
				String parts[] = tag.split(":");
				if (2 <= parts.length) {
					QyIntent.goDetails(this, parts[0], parts[1]);
				} else {
					Log.d("KEY_CHANNEL_TAG :" + tag);
				}
				cancelProgressDialog();
			} else {
				Log.d("KEY_CHANNEL_TAG :" + tag);
				cancelProgressDialog();
			}
		}
	}

	/**
	 * Marks the 'fid' extra as deleted; no code here removes entries, so a deleted feed stays
	 * blocked for the activity's life.
	 */
	protected void onReceive_Broadcast(Context context, Intent intent) {
		String action = intent.getAction();
		Log.d("");
		if (action.equals("ACTION_FEED_DELETED")) {
			String fid = intent.getStringExtra("fid");
			mFidsDeleted.put(fid, true);
			Log.d("fid" + fid);
		}
	}

	/**
	 * Parses the last feed's fid as an int; a null or empty list, a null last feed or a
	 * non-numeric fid each give 0. E.g. last fid '1205' gives 1205.
	 */
	protected int countSinceId(FeedListDataStruct struct) {
		int lastFid = 0;
		if (struct == null || struct.feed_vec == null
				|| struct.feed_vec.size() == 0) {
			lastFid = 0;
		} else {
			int size = struct.feed_vec.size();
			Feed feed = struct.feed_vec.get(size - 1);
			if (feed == null) {
				lastFid = 0;
			} else {
				try {
					lastFid = Integer.parseInt(feed.fid);
				} catch (NumberFormatException e) {
					e.printStackTrace();
					lastFid = 0;
				}
			}
		}
		return lastFid;
	}

	/**
	 * Returns one less than the last fid as a string, or null when that value is 1 or below, the 0
	 * fallback included. E.g. '1205' gives '1204'.
	 */
	protected String getSinceFid(FeedListDataStruct struct) {
		int lastFid = countSinceId(struct);
		return lastFid > 1 ? Integer.toString(lastFid - 1) : null;
	}
}
