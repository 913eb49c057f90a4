/*
 * A settings screen with two on/off tones, warning and message, stored as 1 or 0 in the "QT_FILES"
 * preferences. Each row shows a checked or unchecked icon and flips its stored value on click. A
 * third row starts DeleteFilesTask on DataFile's cache path. On pause both values are copied into
 * BaseApplication.getNew and getNewSound, and HttpRequest.sendNewCmd2Svr is called when the
 * message tone is on.
 */
package com.velreren.t.issue;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velreren.t.R;
import com.velreren.t.cache.DataFile;
import com.velreren.t.cache.DeleteFilesTask;
import com.velreren.t.net.HttpRequest;
import com.velreren.t.utility.BaseActivity;
import com.velreren.t.utility.BaseApplication;

public class QySettingActivity extends BaseActivity {
	public static final String PERFERENCE_NAME = "qy_setting";
	public static final String PERFERENCE_KEY_MSG_TONE = "qy_setting_msg_tone";
	public static final String PERFERENCE_KEY_WARN_TONE = "qy_setting_warn_tone";
	/**
	 * Both tones default to 1, which means on. A missing key therefore shows as checked.
	 */
	public static final int PERFERENCE_VALUE_MSG_TONE_DEFAULT = 1;
	public static final int PERFERENCE_VALUE_WARN_TONE_DEFAULT = 1;
	public static final int PERFERENCE_VALUE_MSG_TONE = 1;
	public static final int PERFERENCE_VALUE_WARN_TONE = 1;
	public static final int PERFERENCE_VALUE_MSG_TONE_DIS = 0;
	public static final int PERFERENCE_VALUE_WARN_TONE_DIS = 0;
	protected TextView title_text;
	protected Button top_btn_left;
	protected RelativeLayout warn_tone_frame;
	protected RelativeLayout msg_tone_frame;
	protected RelativeLayout clear_cache_frame;
	protected TextView warn_tone_txt;
	protected TextView msg_tone_txt;
	protected TextView clear_cache_txt;
	protected Drawable checkDrawable;
	protected Drawable unCheckDrawable;
	/**
	 * Read and written by the row click handlers set up in onCreate.
	 */
	protected SharedPreferences prefs;
	private SharedPreferences.Editor mEditor;
	/**
	 * Opens the same "QT_FILES" file as prefs. It is opened lazily in onResume or onPause.
	 */
	private SharedPreferences mPrefs;
	@Override
	protected void onResume()
	{
		super.onResume();
		if (mPrefs == null)
		{
			mPrefs = getSharedPreferences("QT_FILES",Context.MODE_PRIVATE);
			mEditor = mPrefs.edit();	
		}
	}
	
	@Override
	protected void onPause()
	{
		super.onPause();
		// Repeats the lazy open so onPause works even if onResume has not set mPrefs.
		if (mPrefs == null)
		{
			mPrefs = getSharedPreferences("QT_FILES",Context.MODE_PRIVATE);
			mEditor = mPrefs.edit();	
		}
		// The rows commit through their own editors, so this editor holds no edits made in this
		// class.
		mEditor.commit();
		// Reads the value the toggles committed. Any value other than 0 counts as on and triggers
		// the request.
		BaseApplication.getNew = mPrefs.getInt(PERFERENCE_KEY_MSG_TONE, PERFERENCE_VALUE_MSG_TONE_DEFAULT);
		if(BaseApplication.getNew != 0)
		{
			HttpRequest.sendNewCmd2Svr(this);
		}
	
		BaseApplication.getNewSound = mPrefs.getInt(PERFERENCE_KEY_WARN_TONE, PERFERENCE_VALUE_WARN_TONE_DEFAULT);
	}
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.qy_setting);
		checkDrawable = getResources().getDrawable(R.drawable.checked);
		unCheckDrawable = getResources().getDrawable(R.drawable.unchecked);
		prefs = getSharedPreferences("QT_FILES",Context.MODE_PRIVATE);

		findView();
		if (top_btn_left != null){
			top_btn_left.setVisibility(View.VISIBLE);
			top_btn_left.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					finish();
				}
			});
		}
		if (title_text != null){
			title_text.setVisibility(View.VISIBLE);
			title_text.setText(R.string.setting_title);
		}
		if (warn_tone_frame != null){
			// The icon reflects the stored value at creation time.
			if (PERFERENCE_VALUE_WARN_TONE == prefs.getInt(PERFERENCE_KEY_WARN_TONE,PERFERENCE_VALUE_WARN_TONE_DEFAULT)){
				warn_tone_txt.setCompoundDrawablesWithIntrinsicBounds(null, null, checkDrawable, null);
			}else{
				warn_tone_txt.setCompoundDrawablesWithIntrinsicBounds(null, null, unCheckDrawable, null);
			}
			warn_tone_frame.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					SharedPreferences.Editor editor = prefs.edit();
					// The stored value is re-read at click time, not tracked in a field, so icon
					// and storage stay in step. For example, a stored 1 writes 0 and shows
					// unchecked.
					if (PERFERENCE_VALUE_WARN_TONE == prefs.getInt(PERFERENCE_KEY_WARN_TONE,PERFERENCE_VALUE_WARN_TONE_DEFAULT)){
						warn_tone_txt.setCompoundDrawablesWithIntrinsicBounds(null, null, unCheckDrawable, null);
						editor.putInt(PERFERENCE_KEY_WARN_TONE, QySettingActivity.PERFERENCE_VALUE_WARN_TONE_DIS);
						editor.commit();
					}else{
						warn_tone_txt.setCompoundDrawablesWithIntrinsicBounds(null, null, checkDrawable, null);
						editor.putInt(PERFERENCE_KEY_WARN_TONE, QySettingActivity.PERFERENCE_VALUE_WARN_TONE);
						editor.commit();
					}
				}
			});
		}
		if (msg_tone_frame != null){
			if (PERFERENCE_VALUE_MSG_TONE == prefs.getInt(PERFERENCE_KEY_MSG_TONE,PERFERENCE_VALUE_MSG_TONE_DEFAULT)){
				msg_tone_txt.setCompoundDrawablesWithIntrinsicBounds(null, null, checkDrawable, null);
			}else{
				msg_tone_txt.setCompoundDrawablesWithIntrinsicBounds(null, null, unCheckDrawable, null);
			}
			msg_tone_frame.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					SharedPreferences.Editor editor = prefs.edit();
					// Same flip as the warning tone, applied to the message-tone key.
					if (PERFERENCE_VALUE_MSG_TONE == prefs.getInt(PERFERENCE_KEY_MSG_TONE,PERFERENCE_VALUE_MSG_TONE_DEFAULT)){
						msg_tone_txt.setCompoundDrawablesWithIntrinsicBounds(null, null, unCheckDrawable, null);
						editor.putInt(PERFERENCE_KEY_MSG_TONE, QySettingActivity.PERFERENCE_VALUE_MSG_TONE_DIS);
						editor.commit();
					}else{
						msg_tone_txt.setCompoundDrawablesWithIntrinsicBounds(null, null, checkDrawable, null);
						editor.putInt(PERFERENCE_KEY_MSG_TONE, QySettingActivity.PERFERENCE_VALUE_MSG_TONE);
						editor.commit();
					}
				}
			});
		}
		if (clear_cache_frame != null){
			clear_cache_frame.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// The toast appears before the delete task is started.
					Toast.makeText(QySettingActivity.this, "正在清除...", Toast.LENGTH_LONG).show();
					DeleteFilesTask task = new DeleteFilesTask();
					task.execute(DataFile.getCachePath());
				}
			});
		}
	}
	/**
	 * Styles the back button here, and onCreate then makes it visible and wires finish to it.
	 */
	protected void findView() {
		warn_tone_frame = (RelativeLayout) findViewById(R.id.warn_tone_frame);
		msg_tone_frame = (RelativeLayout) findViewById(R.id.msg_tone_frame);
		clear_cache_frame = (RelativeLayout) findViewById(R.id.clear_cache_frame);
		warn_tone_txt = (TextView) findViewById(R.id.warn_tone_txt);
		msg_tone_txt = (TextView) findViewById(R.id.msg_tone_txt);
		clear_cache_txt = (TextView) findViewById(R.id.clear_cache_txt);
		top_btn_left = (Button) findViewById(R.id.top_btn_left);
		if (top_btn_left != null){
			top_btn_left.setBackgroundResource(R.drawable.btn_back_selector);
			top_btn_left.setText(R.string.back_str);
		}
		title_text = (TextView) findViewById(R.id.title_text);
	}
}
