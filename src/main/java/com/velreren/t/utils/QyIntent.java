/*
 * Opens the details screen for an item. It checks that aid is a numeric string, then picks the
 * target activity from the numeric category id. It starts that activity with aid as both the "aid"
 * extra and the intent action.
 */
package com.velreren.t.utils;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.velreren.t.QyStarDetailsActivity;
import com.velreren.t.QyTopicDetail;
import com.velreren.t.QyTvDetailsActivity;

public class QyIntent {
	public static void goDetails(Context mContext, String aid, String cid) {
		int icid = Keys.CID_TV;
		// A null, blank or non-numeric aid shows a toast and starts nothing.
		if (aid == null || aid.trim().length() == 0) {
			Toast.makeText(mContext, "该频道没有详情", Toast.LENGTH_SHORT).show();
			return;
		}
		try {
			Integer.parseInt(aid);
		} catch (NumberFormatException e) {
			e.printStackTrace();
			Toast.makeText(mContext, "该频道没有详情", Toast.LENGTH_SHORT).show();
			return;
		}
		try {
			// Integer.parseInt throws NumberFormatException for null as well, so a null cid also
			// keeps icid at CID_TV.
			icid = Integer.parseInt(cid);
		} catch (NumberFormatException e) {
			// an unparsable cid falls back to CID_TV
		}
		Intent intent = new Intent();
		// Unknown ids and ids 0 to 4 all open the TV details screen; 5 opens star details and 6
		// opens the topic details screen.
		switch (icid) {
		case Keys.CID_TV:
		default:
			intent.putExtra("aid", aid);
			intent.setAction(aid);
			intent.setClass(mContext, QyTvDetailsActivity.class);
			break;
		case Keys.CID_TV1:
		case Keys.CID_TV2:
		case Keys.CID_TV3:
		case Keys.CID_TV4:
			intent.putExtra("aid", aid);
			intent.setAction(aid);
			intent.setClass(mContext, QyTvDetailsActivity.class);
			break;
		case Keys.CID_STAR:
			intent.putExtra("aid", aid);// 明星详情类型
			intent.setAction(aid);
			intent.setClass(mContext, QyStarDetailsActivity.class);
			break;
		case Keys.CID_TOPIC:
			intent.putExtra("aid", aid);// 话题类型详情
			intent.setAction(aid);
			intent.setClass(mContext, QyTopicDetail.class);
			break;
		}

		mContext.startActivity(intent);
	}
}
