/*
 * An about screen that inflates its layout, sets the title from an optional string resource id in
 * the launching intent, and turns the left top button into a back button. Both the button and the
 * first back key press close the activity.
 */
package com.velreren.t.issue;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.velreren.t.R;
import com.velreren.t.utility.BaseActivity;

public class QyAboutActivity extends BaseActivity  {

	protected TextView title_text;
	protected Button top_btn_left;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.qy_about);
		// Runs after setContentView so the lookups find views in the inflated layout; otherwise
		// both fields stay null and the setup below is skipped.
		findView();

		if(title_text!=null){
			// A missing extra yields 0, which selects the default about title; for example, a
			// value of R.string.str_about and no extra give the same title.
			int strId_title = getIntent().getIntExtra("str_id_title", 0);
			if(strId_title!=0){
				title_text.setText(strId_title);
			}else{
				title_text.setText(R.string.str_about);
			}
		}
		if(top_btn_left!=null){
			top_btn_left.setText(R.string.top_back);
			top_btn_left.setVisibility(View.VISIBLE);
			top_btn_left.setBackgroundResource(R.drawable.top_btn_back_bg);
			top_btn_left.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
		}
   }

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				// Only the first press finishes, so a held back key that generates repeat events
				// does not act again.
				if(event.getRepeatCount() == 0){
					finish();
				}
				break;
		}
		// The event still goes on to the base class after finish, so its default back handling
		// runs too.
		return super.onKeyDown(keyCode, event);

	}

	protected  void findView() {
		title_text = (TextView) findViewById(R.id.title_text);
		top_btn_left = (Button) findViewById(R.id.top_btn_left);


	}
	
}
