/*
 * Shows the "more" menu screen, whose rows open the navigation, about, feedback and settings
 * screens or log the user out. onCreate hides both title-bar buttons, sets the title and wires
 * every row in init_logout_Listener. Logging out wipes stored preferences and cached files, clears
 * the static session fields and replaces this screen with the login screen. The back key quits the
 * whole app through AppMngt instead of closing only this screen.
 */
package com.velreren.t;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.velreren.t.app.AppMngt;
import com.velreren.t.cache.DataFile;
import com.velreren.t.cache.DeleteFilesTask;
import com.velreren.t.issue.QyAboutActivity;
import com.velreren.t.issue.QyIssueCreator;
import com.velreren.t.issue.QyNaviActivity;
import com.velreren.t.issue.QySettingActivity;
import com.velreren.t.utility.BaseActivity;
import com.velreren.t.utility.BaseApplication;

public class MoreActivity extends BaseActivity {

	Button btn_head_left = null;
	Button btn_head_right = null;
	TextView tv_title = null;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The first back press, not a key repeat, quits the app and consumes the event; every
		// other key falls through to the default handling.
		boolean result = true;
		if (keyCode == KeyEvent.KEYCODE_BACK && 0 == event.getRepeatCount()) {
			AppMngt.quit(this);
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.qiyi_more);

		// Both title-bar buttons are hidden, so this screen offers no back or action button.
		btn_head_left = (Button) findViewById(R.id.top_btn_left);
		btn_head_left.setVisibility(View.GONE);

		btn_head_right = (Button) findViewById(R.id.top_btn_right);
		btn_head_right.setVisibility(View.GONE);

		tv_title = (TextView) findViewById(R.id.title_text);
		tv_title.setText(R.string.more);

		init_logout_Listener();
	}

	void init_logout_Listener() {
		View logoff_view = findViewById(R.id.quit_layout);
		logoff_view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				log_off_user();
			}
		});

		View navi_layout = findViewById(R.id.navi_layout);
		navi_layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MoreActivity.this, QyNaviActivity.class);

				// The title is passed as a string resource id, not as text.
				intent.putExtra("str_id_title", R.string.str_navigate);
				startActivity(intent);
			}
		});

		View about_layout = findViewById(R.id.about_layout);
		about_layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MoreActivity.this, QyAboutActivity.class);
				startActivity(intent);
			}
		});

		View suggest_layout = findViewById(R.id.suggest_layout);
		suggest_layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				QyIssueCreator.issueFeedBack(MoreActivity.this);
			}
		});

		View setting_layout = findViewById(R.id.setting_layout);
		setting_layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MoreActivity.this, QySettingActivity.class);
				startActivity(intent);
			}
		});
	}

	// 清除本地保存的信息，跳转到登录页
	void log_off_user() {
		// commit writes the cleared preferences synchronously, so the login screen started below
		// already sees them empty.
		SharedPreferences sp = getSharedPreferences("QT_FILES", MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.clear();
		editor.commit();

		DeleteFilesTask task = new DeleteFilesTask();
		// The cached data directory is handed to the delete task before navigation; the in-memory
		// uid and session are cleared right after.
		task.execute(new String[] { DataFile.getDataPath() });

		BaseApplication.uid = null;
		BaseApplication.sessionid = null;

		Intent intent = new Intent();
		intent.setClass(this, LoginActivity.class);
		startActivity(intent);
		// Finishing this screen keeps back on the login screen from returning to the menu.
		finish();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
}
