/*
 * Shows the full feed detail layout and closes the screen when its left button is tapped; it loads
 * no data.
 */
package com.velreren.t.act;

import android.os.Bundle;
import android.view.View;

import com.velreren.t.R;
import com.velreren.t.utility.BaseActivity;

public class FeedDetailAct extends BaseActivity {

	private FeedDetailAct mAct;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mAct = this;
		setContentView(R.layout.feed_detail_full);
		setListeners();
	}

	void setListeners(){
		View left_btn = findViewById(R.id.left_btn);
		left_btn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// mAct is set to this activity in onCreate before setListeners runs.
				mAct.finish();
			}
		});
	}
}
