package com.velreren.t.utility;

import android.content.Context;
import android.widget.TextView;

import com.velreren.t.data.BaseItem;

public final class Function {
	/**
	 * True for null or "". Blank text is not empty.
	 */
	public static boolean IsEmptyString(String s) {
		return s == null || s.length() == 0;
	}

	/**
	 * True only for a non-null reply whose code is 200.
	 */
	public static boolean IsHttpSuccess(BaseItem item) {
		return item != null && item.code == 200;
	}

	/**
	 * Fills value into the format string strResId and shows it; does nothing for a null view.
	 */
	public static void setTextValue(Context ctx, TextView tv, int strResId, String value) {
		if (tv == null) {
			return;
		}
		tv.setText(String.format(ctx.getString(strResId), value));
	}
}
