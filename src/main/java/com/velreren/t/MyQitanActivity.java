package com.velreren.t;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.velreren.t.act.MentionMeAct;
import com.velreren.t.app.AppMngt;
import com.velreren.t.data.http.NewMsgItem;
import com.velreren.t.json.Parse;
import com.velreren.t.msg.NewMsg;
import com.velreren.t.net.HttpRequest;
import com.velreren.t.utility.BaseActivity;
import com.velreren.t.utility.BaseApplication;
import com.velreren.t.utility.Function;

/**
 * The "my" tab: the own profile, and mentions, replies and fans with the unread counts the poll
 * reports. Opening a row resets its count.
 */
public class MyQitanActivity extends BaseActivity implements View.OnClickListener {
	private TextView refer_me_count, reply_me_count, fans_count;
	private View atme_new, answerme_new, fans_new;

	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			Bundle data = msg.getData();
			if (data == null || data.getInt("HTTP_CMD_DETAIL") != 1012) {
				return;
			}
			NewMsgItem ret = Parse.getNewMsgReturn(MyQitanActivity.this, data.getString("HTTP_RETURN"));
			if (Function.IsHttpSuccess(ret.base)) {
				showCount(refer_me_count, atme_new, ret.atme);
				showCount(reply_me_count, answerme_new, ret.comment);
				showCount(fans_count, fans_new, ret.attention);
			}
		}
	};

	@Override
	protected Handler getHandler() {
		return mHandler;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.myqitan);
		SetTitleBar(true, false, -1, -1, null, false, -1, -1, null, R.string.my);
		refer_me_count = (TextView) findViewById(R.id.refer_me_count);
		reply_me_count = (TextView) findViewById(R.id.reply_me_count);
		fans_count = (TextView) findViewById(R.id.fans_count);
		atme_new = findViewById(R.id.atme_new);
		answerme_new = findViewById(R.id.answerme_new);
		fans_new = findViewById(R.id.fans_new);
		findViewById(R.id.user_name).setOnClickListener(this);
		findViewById(R.id.atmeCon).setOnClickListener(this);
		findViewById(R.id.answermeCon).setOnClickListener(this);
		findViewById(R.id.fansCon).setOnClickListener(this);
	}

	private void showCount(TextView tv, View badge, int count) {
		Function.setTextValue(this, tv, R.string.myqitan_count, count + "");
		badge.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.user_name:
			QyUserDetailsActivity.creator(this, BaseApplication.uid, null);
			break;
		case R.id.atmeCon:
			HttpRequest.sendResetUnreadNewsCmd2Svr(this, NewMsg.TYPE_ATME);
			showCount(refer_me_count, atme_new, 0);
			startActivity(new Intent(this, MentionMeAct.class));
			break;
		case R.id.answermeCon:
			HttpRequest.sendResetUnreadNewsCmd2Svr(this, NewMsg.TYPE_COMMENT);
			showCount(reply_me_count, answerme_new, 0);
			startActivity(new Intent(this, CommentListActivity.class).setAction("MyQitanActivity"));
			break;
		case R.id.fansCon:
			HttpRequest.sendResetUnreadNewsCmd2Svr(this, NewMsg.TYPE_FANS);
			showCount(fans_count, fans_new, 0);
			startActivity(new Intent(this, AttentionActivity.class).putExtra("ACTIVITY_TYPE", 4));
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			AppMngt.quit(this);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
