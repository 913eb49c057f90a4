package com.velreren.t.utility;

import android.app.TabActivity;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

/**
 * TabActivity twin of BaseActivity: the same handler registration and title bar.
 */
public class BaseTabActivity extends TabActivity {
	protected Handler getHandler() {
		return null;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		BaseApplication.registerHandler(this, getHandler());
	}

	@Override
	protected void onResume() {
		super.onResume();
		BaseApplication.registerHandler(this, getHandler());
	}

	@Override
	protected void onDestroy() {
		BaseApplication.unregisterHandler(this, getHandler());
		super.onDestroy();
	}

	protected void SetTitleBar(boolean showTitle, boolean showLeft, int leftBgResId, int leftTextResId,
			View.OnClickListener leftListener, boolean showRight, int rightBgResId, int rightTextResId,
			View.OnClickListener rightListener, int titleResId) {
		BaseActivity.fillTitleBar(this, showTitle, showLeft, leftBgResId, leftTextResId, leftListener,
				showRight, rightBgResId, rightTextResId, rightListener, titleResId);
	}
}
