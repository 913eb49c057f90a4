package com.velreren.t.utility;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.velreren.t.R;

/**
 * Base of the app's screens. The handler from getHandler() is registered in
 * BaseApplication.handlerMap under the class name in onCreate and onResume, so server replies
 * reach the screen; it is removed in onDestroy if it is still the registered one.
 */
public class BaseActivity extends Activity {
	private static DisplayMetrics sMetrics;
	private ProgressDialog mProgressDialog;

	/**
	 * The handler that receives this screen's server replies; null for none.
	 */
	protected Handler getHandler() {
		return null;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sMetrics = getResources().getDisplayMetrics();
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

	public static DisplayMetrics getDisplayMetrics() {
		return sMetrics != null ? sMetrics : Resources.getSystem().getDisplayMetrics();
	}

	/**
	 * The top-most parent of act, or act itself when it is not embedded.
	 */
	public static Activity getTopActivity(Activity act) {
		while (act.getParent() != null) {
			act = act.getParent();
		}
		return act;
	}

	/**
	 * Shows one progress dialog, or changes the message of the one already showing. An embedded
	 * activity's dialog is built on its top-most parent, because a child window cannot host it.
	 */
	protected void showProgressDialog(int strResId) {
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.setMessage(getString(strResId));
			return;
		}
		mProgressDialog = new ProgressDialog(getTopActivity(this));
		mProgressDialog.setMessage(getString(strResId));
		mProgressDialog.show();
	}

	/**
	 * Closes the progress dialog; does nothing when none is showing.
	 */
	protected void cancelProgressDialog() {
		if (mProgressDialog == null) {
			return;
		}
		try {
			mProgressDialog.dismiss();
		} catch (Exception e) {
			// the window is already gone while the activity finishes
		}
		mProgressDialog = null;
	}

	/**
	 * Null or empty text shows nothing.
	 */
	protected void showToast(String text, int duration) {
		if (Function.IsEmptyString(text)) {
			return;
		}
		Toast.makeText(this, text, duration).show();
	}

	/**
	 * Puts a downloaded picture into the view; a null view or picture changes nothing.
	 */
	protected void SetPic(Drawable d, ImageView iv, boolean isUserIcon) {
		if (d == null || iv == null) {
			return;
		}
		iv.setImageDrawable(d);
	}

	protected void SetPic(Drawable d, ImageView iv) {
		SetPic(d, iv, false);
	}

	/**
	 * Fills the title bar (top_btn_left, title_text, top_btn_right). A hidden button is GONE. A
	 * background, text or title of -1 is left as the layout has it.
	 */
	protected void SetTitleBar(boolean showTitle, boolean showLeft, int leftBgResId, int leftTextResId,
			View.OnClickListener leftListener, boolean showRight, int rightBgResId, int rightTextResId,
			View.OnClickListener rightListener, int titleResId) {
		fillTitleBar(this, showTitle, showLeft, leftBgResId, leftTextResId, leftListener, showRight,
				rightBgResId, rightTextResId, rightListener, titleResId);
	}

	static void fillTitleBar(Activity act, boolean showTitle, boolean showLeft, int leftBgResId,
			int leftTextResId, View.OnClickListener leftListener, boolean showRight, int rightBgResId,
			int rightTextResId, View.OnClickListener rightListener, int titleResId) {
		fillButton((TextView) act.findViewById(R.id.top_btn_left), showLeft, leftBgResId, leftTextResId,
				leftListener);
		fillButton((TextView) act.findViewById(R.id.top_btn_right), showRight, rightBgResId, rightTextResId,
				rightListener);
		TextView title = (TextView) act.findViewById(R.id.title_text);
		if (title != null) {
			title.setVisibility(showTitle ? View.VISIBLE : View.GONE);
			if (titleResId != -1) {
				title.setText(titleResId);
			}
		}
	}

	private static void fillButton(TextView btn, boolean show, int bgResId, int textResId,
			View.OnClickListener listener) {
		if (btn == null) {
			return;
		}
		btn.setVisibility(show ? View.VISIBLE : View.GONE);
		if (bgResId != -1) {
			btn.setBackgroundResource(bgResId);
		}
		if (textResId != -1) {
			btn.setText(textResId);
		}
		btn.setOnClickListener(listener);
	}

	/**
	 * Caps the input at maxLength characters. clearView is shown only while there is text and
	 * empties the field when clicked; actionView is enabled only while there is text.
	 */
	protected void setEditTextWatcher(final EditText et, int maxLength, final View clearView,
			final View actionView) {
		et.setFilters(new InputFilter[] { new InputFilter.LengthFilter(maxLength) });
		if (clearView != null) {
			clearView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					et.setText("");
				}
			});
		}
		et.addTextChangedListener(new TextWatcher() {
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			public void afterTextChanged(Editable s) {
				showByText(s.length() > 0, clearView, actionView);
			}
		});
		showByText(et.length() > 0, clearView, actionView);
	}

	private static void showByText(boolean hasText, View clearView, View actionView) {
		if (clearView != null) {
			clearView.setVisibility(hasText ? View.VISIBLE : View.INVISIBLE);
		}
		if (actionView != null) {
			actionView.setEnabled(hasText);
			actionView.setClickable(hasText);
		}
	}

	/**
	 * Called after a load finishes; the screens have no separate loading view to hide.
	 */
	protected void unloding() {
	}
}
