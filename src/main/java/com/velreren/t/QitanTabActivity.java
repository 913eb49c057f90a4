package com.velreren.t;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.velreren.t.act.HomeTabAct;
import com.velreren.t.app.AppMngt;
import com.velreren.t.data.http.NewMsgItem;
import com.velreren.t.json.Parse;
import com.velreren.t.msg.NewMsg;
import com.velreren.t.net.HttpRequest;
import com.velreren.t.utility.BaseApplication;
import com.velreren.t.utility.BaseTabActivity;
import com.velreren.t.utility.Function;

/**
 * Main screen after login: five bottom tabs (home, movies, my, search, more). The home tab shows
 * a badge while NewMsg.hasNew_home(), the my tab while the unread poll reports comments, fans or
 * mentions.
 */
public class QitanTabActivity extends BaseTabActivity {
	private View home_new;
	private View my_new;

	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			Bundle data = msg.getData();
			if (data == null || data.getInt("HTTP_CMD_DETAIL") != 1012) {
				return;
			}
			NewMsgItem ret = Parse.getNewMsgReturn(QitanTabActivity.this, data.getString("HTTP_RETURN"));
			if (Function.IsHttpSuccess(ret.base)) {
				boolean hasNew = ret.comment > 0 || ret.attention > 0 || ret.atme > 0;
				my_new.setVisibility(hasNew ? View.VISIBLE : View.GONE);
			}
		}
	};

	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			home_new.setVisibility(NewMsg.hasNew_home() ? View.VISIBLE : View.GONE);
		}
	};

	@Override
	protected Handler getHandler() {
		return mHandler;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.maintab);
		NewMsg.init();
		registerReceiver(mReceiver, new IntentFilter(NewMsg.ACTION_UPDATE_HOME_NEWS));

		// The tab order is fixed: home, movies, my, search, more.
		home_new = addTab("home", R.string.home, R.drawable.icon_tab_home, HomeTabAct.class);
		addTab("movies", R.string.movies, R.drawable.icon_tab_movies, QyFvBrowserActivity.class);
		my_new = addTab("my", R.string.my, R.drawable.icon_tab_mytalk, MyQitanActivity.class);
		addTab("search", R.string.search, R.drawable.icon_tab_search, QySearchActivity.class);
		addTab("more", R.string.more, R.drawable.icon_tab_more, MoreActivity.class);

		if (BaseApplication.getNew != 0) {
			HttpRequest.sendNewCmd2Svr(this);
		}
	}

	/**
	 * Adds one tab with its icon and label, and returns its badge view.
	 */
	private View addTab(String tag, int labelResId, int iconResId, Class<?> cls) {
		TabHost tabHost = getTabHost();
		View indicator = LayoutInflater.from(this).inflate(R.layout.bottom_tab_item, getTabWidget(), false);
		((ImageView) indicator.findViewById(R.id.main_tab_image)).setImageResource(iconResId);
		((TextView) indicator.findViewById(R.id.main_tab_text)).setText(labelResId);
		tabHost.addTab(tabHost.newTabSpec(tag).setIndicator(indicator).setContent(new Intent(this, cls)));
		return indicator.findViewById(R.id.main_tab_new);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			AppMngt.quit(this);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(mReceiver);
		super.onDestroy();
	}
}
