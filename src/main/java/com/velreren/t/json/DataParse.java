/*
 * Converts org.json values from server responses into the app's data items. getBaseItem reads the
 * status envelope (code, message, total) from raw response text. The other methods turn JSONObject
 * or JSONArray values that the caller has already extracted into items. Nested user objects go
 * through getFeedUserItem and movie objects through getFeedMovieItem. On an exception inside the
 * loop, the list methods log it and return only the items added before the failure.
 */
package com.velreren.t.json;

import android.content.Context;

import com.velreren.t.R;
import com.velreren.t.data.AttentionUserItem;
import com.velreren.t.data.BaseItem;
import com.velreren.t.data.FeedCommentItem;
import com.velreren.t.data.FeedItem;
import com.velreren.t.data.FeedMovieItem;
import com.velreren.t.data.FeedUserDetailItem;
import com.velreren.t.data.FeedUserItem;
import com.velreren.t.data.MovieItem;
import com.velreren.t.utility.Function;
import com.velreren.t.utility.log.PrintLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DataParse {

	/**
	 * Returns a status item for a raw response. Empty text or unparseable JSON yields code -1 with
	 * the localized network-error message; otherwise code and total default to 0 when absent, so
	 * {"code":200,"total":5} gives 200 and 5.
	 */
	public static BaseItem getBaseItem(Context ctx, String strReturn) {
		BaseItem ret = new BaseItem();
		if (Function.IsEmptyString(strReturn)) {
			ret.code = -1;
			ret.message = ctx.getString(R.string.net_error);
			return ret;
		}
		try {
			JSONObject data = new JSONObject(strReturn);
			String message = data.optString("message");
			if (message != null) {
				ret.message = message;
			} else {
				ret.message = ctx.getString(R.string.net_error);
			}
			ret.code = data.optInt("code");
			ret.total = data.optInt("total");
		} catch (JSONException e) {
			ret.code = -1;
			ret.message = ctx.getString(R.string.net_error);
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * Returns null for a null object, which callers pass in when a nested user key such as
	 * cmtReUser is absent. Every field is a string, and missing keys read as empty strings.
	 */
	public static FeedUserItem getFeedUserItem(Context ctx, JSONObject data) {
		if (data == null) {
			return null;
		}
		FeedUserItem ret = new FeedUserItem();
		ret.uid = data.optString("uid");
		ret.uname = data.optString("uname");
		ret.gender = data.optString("gender");
		ret.domain = data.optString("domain");
		ret.signature = data.optString("signature");
		ret.iconXS = data.optString("iconXS");
		ret.iconS = data.optString("iconS");
		ret.iconM = data.optString("iconM");
		ret.iconL = data.optString("iconL");
		return ret;
	}

	/**
	 * Builds the basic user part from the same object via getFeedUserItem, then adds location and
	 * counter fields. Counts are parsed as ints and default to 0 when absent or not numeric.
	 */
	public static FeedUserDetailItem getFeedUserDetailItem(Context ctx,
			JSONObject data) {
		FeedUserDetailItem ret = new FeedUserDetailItem();
		ret.feedUserItem = getFeedUserItem(ctx, data);
		ret.province = data.optString("province");
		ret.citiy = data.optString("citiy");
		ret.sign = data.optString("sign");
		ret.city = data.optString("city");
		ret.fansNum = data.optInt("fansNum");
		ret.starNum = data.optInt("starNum");
		ret.feedNum = data.optInt("feedNum");
		ret.collectNum = data.optInt("collectNum");
		ret.wishNum = data.optInt("wishNum");
		ret.favorStarsNum = data.optInt("favorStarsNum");
		ret.subNum = data.optInt("subNum");
		return ret;
	}

	/**
	 * Each array element becomes one attention item whose user part comes from getFeedUserItem;
	 * unlike the detail parser, fansNum stays a string. Any exception, including one from a null
	 * array, ends parsing and returns the items collected so far, possibly an empty list.
	 */
	public static List<AttentionUserItem> getAttentionList(Context ctx,
			JSONArray data) {
		List<AttentionUserItem> list = new ArrayList<AttentionUserItem>();
		try {
			int totalCount = data.length();
			for (int i = 0; i < totalCount; i++) {
				AttentionUserItem friendItem = new AttentionUserItem();
				JSONObject userrObj = data.optJSONObject(i);
				friendItem.feedUserItem = getFeedUserItem(ctx, userrObj);
				friendItem.province = userrObj.optString("province");
				friendItem.citiy = userrObj.optString("citiy");
				friendItem.relation = userrObj.optString("relation");
				friendItem.fansNum = userrObj.optString("fansNum");
				list.add(friendItem);
			}
		} catch (Exception e) {
			PrintLog.printLog(e.getMessage());
		}
		return list;
	}

	/**
	 * Always returns a MovieItem; if data is null the resulting exception is logged and the item
	 * keeps its default field values.
	 */
	public static MovieItem getFeedMovieItem(Context ctx, JSONObject data) {
		MovieItem ret = new MovieItem();

		try {
			ret.aid = data.optString("aid");
			ret.cid = data.optString("cid");
			ret.name = data.optString("name");
			ret.cname = data.optString("cname");
			ret.posturlS = data.optString("posturlS");
			ret.posturlM = data.optString("posturlM");
			ret.posturlL = data.optString("posturlL");

		} catch (Exception e) {
			PrintLog.printLog(e.getMessage());
		}
		return ret;
	}

	/**
	 * Wraps each array element in a FeedMovieItem. getJSONObject throws for a non-object element,
	 * which stops the loop and returns only the earlier items.
	 */
	public static List<FeedMovieItem> getMovieList(Context ctx, JSONArray data) {
		List<FeedMovieItem> list = new ArrayList<FeedMovieItem>();
		try {
			FeedMovieItem movieitem;
			int totalcout = data.length();
			for (int i = 0; i < totalcout; i++) {
				JSONObject userrObj = data.getJSONObject(i);
				movieitem = new FeedMovieItem();
				movieitem.movie = getFeedMovieItem(ctx, userrObj);
				list.add(movieitem);
			}
		} catch (JSONException e) {
			PrintLog.printLog(e.getMessage());
		}
		return list;
	}

	/**
	 * Feed fields stay as raw strings here. The movie key is required: getJSONObject throws when
	 * it is missing, so that feed and all later ones are left out of the result.
	 */
	public static List<FeedItem> getFeedItemList(Context ctx, JSONArray data) {
		List<FeedItem> list = new ArrayList<FeedItem>();
		try {
			FeedItem item;
			int totalcout = data.length();
			for (int i = 0; i < totalcout; i++) {
				JSONObject userrObj = data.getJSONObject(i);
				item = new FeedItem();
				item.fid = userrObj.optString("fid");
				item.feedCnt = userrObj.optString("feedCnt");
				item.feedTimestamp = userrObj.optString("feedTimestamp");
				item.feedFormatTime = userrObj.optString("feedFormatTime");
				item.feedCmtCount = userrObj.optString("feedCmtCount");
				item.feedRtCount = userrObj.optString("feedRtCount");
				item.feedAppid = userrObj.optString("feedAppid");
				item.feedImgS = userrObj.optString("feedImgS");
				item.feedImgM = userrObj.optString("feedImgM");
				item.feedImgO = userrObj.optString("feedImgO");

				item.movieitem = new FeedMovieItem();
				item.movieitem.movie = getFeedMovieItem(ctx,
						userrObj.getJSONObject("movie"));

				// rtFeedItem is always an empty FeedItem; no nested feed is read from the element.
				item.rtFeedItem = new FeedItem();
				list.add(item);
			}
		} catch (JSONException e) {
			PrintLog.printLog(e.getMessage());
		}
		return list;
	}

	/**
	 * The author and replied-to user are optional, and a missing cmtUser or cmtReUser leaves that
	 * field null via getFeedUserItem. Any exception ends the loop with the comments collected so
	 * far.
	 */
	public static List<FeedCommentItem> getFeedCommentItem(Context ctx,
			JSONArray data) {
		List<FeedCommentItem> list = new ArrayList<FeedCommentItem>();
		try {
			FeedCommentItem commentItem;

			int totalCount = data.length();
			for (int i = 0; i < totalCount; i++) {
				commentItem = new FeedCommentItem();
				JSONObject conmment = data.optJSONObject(i);

				commentItem.cid = conmment.optString("cid");
				commentItem.fid = conmment.optString("fid");
				commentItem.fuid = conmment.optString("fuid");
				commentItem.cmtCnt = conmment.optString("cmtCnt");
				commentItem.cmtTimestamp = conmment.optString("cmtTimestamp");
				commentItem.cmtFormatTime = conmment.optString("cmtFormatTime");
				commentItem.cmtAppid = conmment.optString("cmtAppid");
				commentItem.cmtType = conmment.optString("cmtType");
				commentItem.cmtReCid = conmment.optString("cmtReCid");
				commentItem.cmtSummary = conmment.optString("cmtSummary");
				JSONObject cmtUserObj = conmment.optJSONObject("cmtUser");
				commentItem.cmtUser = getFeedUserItem(ctx, cmtUserObj);
				JSONObject cmtReUserObj = conmment.optJSONObject("cmtReUser");
				commentItem.cmtReUser = getFeedUserItem(ctx, cmtReUserObj);

				list.add(commentItem);
			}

		} catch (Exception e) {
			PrintLog.printLog(e.getMessage());
		}
		return list;
	}

}
