/*
 * Android view helpers: one maps a rating and a category id to a label from a string-array
 * resource, and one recycles a bitmap only if it exists and is not already recycled.
 */
package com.velreren.t.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;

import com.velreren.t.R;

public class GUtils {

	public static int getRatingTextStrId(int rate, String cid) {

		return 0;
	}

	public static String getRatingText(Context mContext, int rate, String cid) {
		if (mContext == null)
			return "";

		Resources res = mContext.getResources();
		String[] str_arr = null;
		int cidt = 0;
		try {
			// A null or non-numeric cid leaves cidt at 0, so it falls to the default array.
			cidt = Integer.parseInt(cid);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		switch (cidt) {
		case Keys.CID_STAR:
			str_arr = res.getStringArray(R.array.grate_star);
			break;
		default:
			str_arr = res.getStringArray(R.array.grate_tv);
			break;
		}

		if (str_arr == null || str_arr.length == 0)
			return "";

		int str_arr_len = str_arr.length;
		String mRateText = "";

		// rate is one-based and clamped at the top: with a 5-entry array, rate 0 gives an empty
		// string, 3 gives index 2 and 9 gives the last entry.
		if (rate < 1) {
			mRateText = "";
		} else if (rate > str_arr_len) {
			mRateText = str_arr[str_arr_len - 1];
		} else {
			mRateText = str_arr[rate - 1];
		}

		return mRateText;
	}

	public static void recycleBitmap(Bitmap bitmap) {
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
		}
	}

}
