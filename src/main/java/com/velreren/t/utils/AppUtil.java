package com.velreren.t.utils;

import android.app.Activity;
import android.app.AlertDialog;

import com.velreren.t.R;

public class AppUtil {
	public static void showDialog_OK(Activity act, int msgResId) {
		showDialog_OK(act, act.getString(msgResId));
	}

	/**
	 * An information dialog whose OK button only closes it. An embedded activity's dialog is built
	 * on its top-most parent, because a child window cannot host it.
	 */
	public static void showDialog_OK(Activity act, String msg) {
		while (act.getParent() != null) {
			act = act.getParent();
		}
		new AlertDialog.Builder(act).setMessage(msg)
				.setPositiveButton(R.string.dialog_button_ok, null).show();
	}
}
