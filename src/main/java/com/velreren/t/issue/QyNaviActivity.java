/*
 * Shows a page whose title is the string resource id in the "str_id_title" extra, or
 * R.string.str_about when that id is missing or zero. The top-left button and the back key close
 * the page.
 */
package com.velreren.t.issue;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.velreren.t.R;
import com.velreren.t.utility.BaseActivity;

public class QyNaviActivity extends BaseActivity {
	protected TextView title_text;
	protected Button top_btn_left;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.qy_navi);
		findView();
		if (title_text != null){
			// Zero is the default and means no title was given.
			int strId_title = getIntent().getIntExtra("str_id_title",0);
			if (strId_title != 0){
				title_text.setText(strId_title);
			}else{
				title_text.setText(R.string.str_about);
			}
		}
		if (top_btn_left != null){
			top_btn_left.setText(R.string.top_back);
			top_btn_left.setVisibility(View.VISIBLE);
			top_btn_left.setBackgroundResource(R.drawable.top_btn_back_bg);
			top_btn_left.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					finish();
				}
			});
		}
	}	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The activity finishes here, and the event still goes to the superclass so its own back
		// handling also runs.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
	protected void findView(){
		title_text = (TextView) findViewById(R.id.title_text);
		top_btn_left = (Button) findViewById(R.id.top_btn_left);
	}
}
