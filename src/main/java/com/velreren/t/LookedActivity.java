/*
 * Shows one user's paged list of movie or star entries, where an ACTIVITY_TYPE extra of 1, 2 or 3
 * picks the list, the title, the request and what a row tap opens. onCreate reads the type and
 * uid, adds a refresh header and a footer with back-to-top and more buttons, then loads page 1.
 * Server replies arrive as Messages in mHandler: a page reply goes to initUi, which replaces the
 * list on page 1 or appends through initUi_more, one command removes a row, and command 3000 puts
 * a downloaded image on a row. mPage, mTotal and mIsEnd are shared by the request and reply sides,
 * and mPage is set before each request so the reply is routed by its value.
 */
package com.velreren.t;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.velreren.t.adapter.LookedMovieAdapter;
import com.velreren.t.data.BaseItem;
import com.velreren.t.data.FeedMovieItem;
import com.velreren.t.data.http.FeedMovieItems;
import com.velreren.t.debug.Log;
import com.velreren.t.json.DataParse;
import com.velreren.t.json.Parse;
import com.velreren.t.net.HttpRequest;
import com.velreren.t.utility.BaseActivity;
import com.velreren.t.utility.BaseApplication;
import com.velreren.t.utility.Function;
import com.velreren.t.utility.log.PrintLog;
import com.velreren.t.utils.AppUtil;
import com.velreren.t.utils.Keys;
import com.velreren.t.utils.QyIntent;

import java.util.List;

public class LookedActivity extends BaseActivity {
	protected Context mAct;
	/**
	 * Defaults to 2 and is overwritten in onCreate; any value outside 1 to 3 sends no request and
	 * leaves the title resource at -1.
	 */
	private int nType = 2;
	private View header;
	private View footer;
	/**
	 * One-based page of the latest request; it is stepped back when a later page fails.
	 */
	private int mPage;
	private boolean isMyself;
	private String mUid;
	/**
	 * Last non-zero total reported by the server, used to decide whether paging can go on.
	 */
	private int mTotal;
	/**
	 * Once true, the more button shows the end dialog instead of sending a request.
	 */
	private boolean mIsEnd;

	private List<FeedMovieItem> movieList;
	private LookedMovieAdapter movieAdapter;

	private ListView listView;

	@Override
	protected Handler getHandler() {
		return mHandler;
	}

	protected Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			// A null message only dismisses the progress dialog.
			if (msg == null) {
				cancelProgressDialog();
				return;
			}

			try {
				Bundle data = msg.getData();

				if (data == null) {
					return;
				}

				// The "HTTP" key picks the reply category and "HTTP_CMD_DETAIL" the command within
				// it.
				int iCmd = data.getInt("HTTP");

				switch (iCmd) {
				case 1000: {
					FeedMovieItems ret;

					iCmd = data.getInt("HTTP_CMD_DETAIL");
					switch (iCmd) {

					case 1007:
					case 1009:
					case 1010:

						ret = Parse.getFeedMovieItem(LookedActivity.this, data.getString("HTTP_RETURN"));
						if (Function.IsHttpSuccess(ret.base)) {
							initUi(ret);
						} else {
							// A failed later page steps mPage back so the next more tap asks for
							// the same page again; page 1 stays at 1.
							if (1 < mPage) mPage--;
							Toast.makeText(LookedActivity.this, ret.base.message, Toast.LENGTH_SHORT).show();
						}

						break;

					case 1008:

						BaseItem item = DataParse.getBaseItem(LookedActivity.this, data.getString("HTTP_RETURN"));

						// On success the row whose index came back under HTTP_IMAGEVIEW_ROWID is
						// removed from the adapter.
						if (Function.IsHttpSuccess(item)) {
							int pos = data.getInt("HTTP_IMAGEVIEW_ROWID", 0);
							PrintLog.printLog("pos: " + pos);

							movieAdapter.remove(pos);

						} else {
							Toast.makeText(LookedActivity.this, item.message, Toast.LENGTH_SHORT).show();
						}

						break;
					default:
						break;
					}
					PrintLog.printLog(data.getString("HTTP_RETURN"));

				}

					break;

				case 3000: {

					int hash = data.getInt("CONTEXT_HASHCODE");

					// Images tagged with another context's hash code are ignored, so only images
					// requested by this instance are applied.
					if (hash != mAct.hashCode()) {
						return;
					}

					int nPos = data.getInt("HTTP_IMAGEVIEW_ROWID", 0);
					ImageView iv = movieAdapter.getImageView(nPos);
					SetPic((Drawable) msg.obj, iv, false);
				}

					break;
				default:
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// Runs for every message, including the early returns inside the try, so the
				// progress dialog is always dismissed.
				cancelProgressDialog();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mAct = this;
		setContentView(R.layout.qy_myqitan_lt);

		nType = this.getIntent().getIntExtra("ACTIVITY_TYPE", 2);
		mUid = getIntent().getStringExtra("uid");
		// With no uid extra the logged-in user's own list is shown, which also makes isMyself
		// true.
		if (Function.IsEmptyString(mUid)) {
			mUid = BaseApplication.uid;
		}

		if (BaseApplication.uid.equals(mUid)) {
			isMyself = true;
		} else {
			isMyself = false;
		}

		int resourceId = -1;
		switch (nType) {
		case 1:
			resourceId = R.string.myqitan_fcwanttolook;
			break;
		case 2:
			resourceId = R.string.myqitan_fclooked;
			break;
		case 3:
			resourceId = R.string.myqitan_fcstar;
			break;
		}

		SetTitleBar(true, true, R.drawable.top_btn_back_bg, R.string.top_back, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		}, false, -1, -1, null, resourceId);

		listView = (ListView) findViewById(R.id.myqitan_listview);
		// The header and footer are added before any adapter is set, an order older ListView
		// versions require.
		if (listView.getAdapter() == null) {
			listView.addHeaderView(getHeaderView());
			listView.addFooterView(getFooterView());
		}
		movieAdapter = new LookedMovieAdapter(this, nType);
		listView.setAdapter(movieAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				try {
					// Position 0 is the header row, so data index is position minus one; a tap on
					// the header or footer gives an index outside the list, which the catches
					// below absorb.
					FeedMovieItem feed = movieAdapter.getUserList().get(arg2 - 1);
					if (feed != null && null != feed.movie) {
						Intent intent = null;
						// Types 1 and 2 open the details screen and return; type 3 opens the star
						// screen with the aid as the intent action and the name as an extra.
						switch (nType) {
						case 1:
						case 2:
							QyIntent.goDetails(mAct, feed.movie.aid, feed.movie.cid);
							return;
						case 3:
							intent = new Intent(LookedActivity.this, QyStarDetailsActivity.class);
							intent.setAction(feed.movie.aid);

							Bundle bu = new Bundle();
							bu.putString("star_name", feed.movie.name);
							intent.putExtras(bu);
							break;
						default:
							break;
						}

						startActivity(intent);

					}
				} catch (NullPointerException e) {
					e.printStackTrace();
				} catch (IndexOutOfBoundsException e) {
					e.printStackTrace();
				}

			}
		});

		request_netdata_init();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	/**
	 * Asks for page mPage of the list chosen by nType, one page size at a time.
	 */
	private void request_netdata_native() {
		switch (nType) {
		case 1:
			HttpRequest.sendWant2LookedCmd2Svr(this, Keys.COMMON_LIST_PAGESIZE, mPage, mUid);
			break;
		case 2:
			HttpRequest.sendLookedCmd2Svr(this, Keys.COMMON_LIST_PAGESIZE, mPage, mUid);
			break;
		case 3:
			HttpRequest.sendStarCmd2Svr(this, Keys.COMMON_LIST_PAGESIZE, mPage, mUid);
			break;
		}
	}

	/**
	 * Used both at start and by the header's refresh, so a refresh always reloads from page 1 and
	 * clears the end flag.
	 */
	private void request_netdata_init() {
		mIsEnd = false;
		showProgressDialog(R.string.loading_str);

		mPage = 1;
		request_netdata_native();
	}

	private void request_netdata_more() {
		if (mIsEnd) {
			Log.d("mIsEnd");
			AppUtil.showDialog_OK(this, R.string.is_end_str);
		} else {
			showProgressDialog(R.string.loading_str);
			// The page is raised before sending, so the handler sees mPage above 1 and appends
			// rather than replaces.
			mPage++;
			request_netdata_native();
		}
	}

	protected View getFooterView() {
		// Kept in a field because update_more_state hides or shows it after page 1.
		footer = View.inflate(this, R.layout.qy_baselist_footer, null);

		((Button) footer.findViewById(R.id.back2top)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listView.setSelection(0);
			}
		});

		((Button) footer.findViewById(R.id.more)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				request_netdata_more();
			}
		});

		return footer;

	}

	protected View getHeaderView() {
		header = View.inflate(this, R.layout.qy_refresh, null);
		View refresh_Con = header.findViewById(R.id.refresh_Con);

		refresh_Con.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				request_netdata_init();
			}
		});

		return header;

	}

	/**
	 * On page 1, fewer than 25 in total means there is no next page. On later pages the adapter is
	 * the ListView wrapper, whose count includes header and footer, hence count - 2. A ret_total
	 * of -1 (null list) counts as a full page. For example, total 60 with 50 rows loaded gives
	 * count 52, and 50 < 60 keeps paging open.
	 */
	void update_more_state(ListAdapter adapter, int total, int ret_total) {
		if (adapter == null) {
			return;
		}

		int count = adapter.getCount();

		if (-1 == ret_total) {
			ret_total = Keys.COMMON_LIST_PAGESIZE;
		}

		if (1 == mPage) {
			if (total < Keys.COMMON_LIST_PAGESIZE) {
				footer.setVisibility(View.GONE);
				mIsEnd = true;
			} else {
				footer.setVisibility(View.VISIBLE);
				mIsEnd = false;
			}
		} else if (1 < mPage) {
			if (count - 2 < total && 0 != ret_total)// 已加载数量少于total且本页非空时，代表还有下一页
			{
				mIsEnd = false;
			} else {
				mIsEnd = true;
				Log.d("count >= total || 0 == size");
				AppUtil.showDialog_OK(this, R.string.is_end_str);
			}
		}
	}

	/**
	 * A zero total keeps the previous value, so a later page without a total does not reset it.
	 */
	void setTotal(BaseItem base) {
		if (base != null && base.total != 0) {
			mTotal = base.total;
		}
	}

	void setMoreClickable(boolean canClick) {
		// Looks the more button up in the whole activity and disables it for clicks and drawing
		// alike.
		View button = findViewById(R.id.more);
		if (button != null) {
			button.setClickable(canClick);
			button.setEnabled(canClick);
		}
	}

	private void initUi_more(FeedMovieItems item) {
		if (item == null || listView == null) {
			return;
		}
		// An empty or missing page marks the end and shows the dialog without touching the
		// adapter.
		if (item.listMovies == null || 0 == item.listMovies.size()) {
			mIsEnd = true;
			Log.d("null == item.listMovies || 0 == item.listMovies.size() ");
			AppUtil.showDialog_OK(this, R.string.is_end_str);
			return;
		}
		if (movieAdapter != null) {
			movieAdapter.addList_more(item.listMovies);
			// The ListView's own adapter is the header/footer wrapper, which is why
			// update_more_state subtracts two on later pages.
			ListAdapter nadapter = listView.getAdapter();
			update_more_state(nadapter, mTotal, item.listMovies.size());
		}
	}

	private void initUi(FeedMovieItems ret) {
		if (ret != null && ret.base != null) {
			setTotal(ret.base);
		}

		if (1 < mPage) {
			initUi_more(ret);
			return;
		}

		// Page 1 replaces the whole list, and setting the adapter again moves the list back to its
		// top.
		movieAdapter.setList(ret.listMovies);
		movieAdapter.setIsMyself(isMyself);
		listView.setAdapter(movieAdapter);
		// A null list passes -1, which update_more_state treats as a full page.
		int ret_total = -1;
		if (ret.listMovies != null) {
			ret_total = ret.listMovies.size();
		}

		// On page 1 only mTotal decides: for example a total of 18 with a page size of 25 hides
		// the footer and ends paging.
		update_more_state(movieAdapter, mTotal, ret_total);
	}
}
