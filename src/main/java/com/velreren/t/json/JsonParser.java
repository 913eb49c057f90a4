/*
 * Turns feed, user, movie and guess responses into the feed package's model objects. parserMovie,
 * parserUser and parserFeed each require one id key (aid, uid, fid) and return null without it,
 * and parserFeed recurses through movie, feedUser and a nested rt feed. The parserFeedList
 * overloads unwrap a {data:[...]} envelope down to an array and keep only feeds with a non-blank
 * fid. The struct methods read code, message and total first and stop at any code other than 200.
 * The NetJsonDataStruct overload also updates paging ids and counters on the struct passed in.
 */
package com.velreren.t.json;

import com.velreren.t.debug.Log;
import com.velreren.t.feed.data.Feed;
import com.velreren.t.feed.data.FeedListDataStruct;
import com.velreren.t.feed.data.GuessDataStruct;
import com.velreren.t.feed.data.GuessItem;
import com.velreren.t.feed.data.JsonDataType;
import com.velreren.t.feed.data.Movie;
import com.velreren.t.feed.data.NetJsonDataStruct;
import com.velreren.t.feed.data.User;
import com.velreren.t.web.HtmlFactory;

import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonParser {

	/**
	 * getString makes aid mandatory: if it is missing the whole movie is discarded and null
	 * returned, while every other key falls back to an empty string or 0.
	 */
	public static Movie parserMovie(JSONObject jsonObj) {

		if (null == jsonObj)
			return null;

		Movie movie = new Movie();
		try {
			movie.aid = jsonObj.getString("aid");
			movie.cid = jsonObj.optString("cid");
			movie.name = jsonObj.optString("name");
			movie.cname = jsonObj.optString("cname");
			movie.posturlS = jsonObj.optString("posturlS");
			movie.posturlM = jsonObj.optString("posturlM");
			movie.posturlL = jsonObj.optString("posturlL");
			movie.score = jsonObj.optInt("score");
			movie.feedViewRecord = jsonObj.optInt("feedViewRecord");
			movie.feedViewRecordText = jsonObj.optString("feedViewRecordText");
			movie.timestamp = jsonObj.optString("timestamp");
			movie.formatTime = jsonObj.optString("formatTime");

		} catch (JSONException e) {
			e.printStackTrace();
			Log.d("JSONException");
			return null;
		}

		return movie;
	}

	/**
	 * Same rule as parserMovie, with uid as the required key; all counters, including fansNum, are
	 * kept as strings.
	 */
	public static User parserUser(JSONObject jsonObj) {

		if (null == jsonObj)
			return null;

		User user = new User();
		try {
			user.uid = jsonObj.getString("uid");
			user.gender = jsonObj.optString("gender");
			user.uname = jsonObj.optString("uname");
			user.domain = jsonObj.optString("domain");
			user.signature = jsonObj.optString("signature");
			user.iconXS = jsonObj.optString("iconXS");
			user.iconS = jsonObj.optString("iconS");
			user.iconM = jsonObj.optString("iconM");
			user.iconL = jsonObj.optString("iconL");
			user.province = jsonObj.optString("province");
			user.citiy = jsonObj.optString("citiy");
			user.sign = jsonObj.optString("sign");
			user.fansNum = jsonObj.optString("fansNum");
			user.starNum = jsonObj.optString("starNum");
			user.feedNum = jsonObj.optString("feedNum");
			user.collectNum = jsonObj.optString("collectNum");
			user.wishNum = jsonObj.optString("wishNum");
			user.favorStarsNum = jsonObj.optString("favorStarsNum");
			user.subNum = jsonObj.optString("subNum");
			user.atmeNum = jsonObj.optString("atmeNum");
			user.replyNum = jsonObj.optString("replyNum");
			user.relation = jsonObj.optString("relation");
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}

		return user;
	}

	public static Feed parserFeed(JSONObject jsonObj) {

		if (null == jsonObj)
			return null;

		Feed feed = new Feed();
		try {
			// A missing fid makes the whole feed null, which parserFeedList then skips.
			feed.fid = jsonObj.getString("fid");
			feed.feedCnt = jsonObj.optString("feedCnt");
			feed.feedCnt = HtmlFactory.decodeSpecialChars(feed.feedCnt);
			feed.feedTimestamp = jsonObj.optLong("feedTimestamp");
			feed.feedFormatTime = jsonObj.optString("feedFormatTime");
			feed.feedCmtCount = jsonObj.optInt("feedCmtCount");
			feed.feedRtCount = jsonObj.optInt("feedRtCount");
			feed.feedAppid = jsonObj.optInt("feedAppid");
			feed.feedAppText = jsonObj.optString("feedAppText");
			feed.feedImgS = jsonObj.optString("feedImgS");
			feed.feedImgM = jsonObj.optString("feedImgM");
			feed.feedImgO = jsonObj.optString("feedImgO");

			// Nested objects are optional: an absent or id-less movie, user or rt yields a null
			// field without failing the outer feed. rt recurses through this method, so nesting
			// continues as deep as the JSON goes.
			feed.movie = parserMovie(jsonObj.optJSONObject("movie"));
			feed.feedUser = parserUser(jsonObj.optJSONObject("feedUser"));
			feed.rt = parserFeed(jsonObj.optJSONObject("rt"));

		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}

		return feed;
	}

	/**
	 * Returns null only for a null array. Elements that are not objects, or whose feed is null or
	 * has a blank fid (whitespace-only counts as blank), are skipped, so the result may be shorter
	 * than the array or empty.
	 */
	public static Vector<Feed> parserFeedList(JSONArray jsonArray) {
		if (jsonArray == null)
			return null;

		Vector<Feed> feed_vec = new Vector<Feed>();
		JSONObject jsonObj;
		Feed feed;

		int len = jsonArray.length();
		for (int i = 0; i < len; i++) {
			try {
				jsonObj = jsonArray.getJSONObject(i);
				feed = parserFeed(jsonObj);

				if (null == feed || null == feed.fid || 0 == feed.fid.trim().length()) {
					continue;
				}
				feed_vec.add(feed);
			} catch (JSONException e) {
				e.printStackTrace();
				continue;
			}
		}

		return feed_vec;
	}

	// json {data:[ ]}
	public static Vector<Feed> parserFeedList(String json) {
		// Null text gives null, as does text that is not an object or lacks a data array; an empty
		// data array gives an empty Vector.
		if (json == null)
			return null;

		try {
			JSONObject jsonObj = new JSONObject(json);
			JSONArray jsonArray = jsonObj.getJSONArray("data");
			return parserFeedList(jsonArray);
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}

	// json {data:[ ]}
	public static Vector<Feed> parserFeedList(JSONObject jsonObj) {
		// The object must have a data array; otherwise null is returned.
		try {
			JSONArray jsonArray = jsonObj.getJSONArray("data");
			return parserFeedList(jsonArray);
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Updates netdata in place and returns it, or returns null when its json text cannot be
	 * parsed. hasNewData ends true only for code 200 with at least one kept feed.
	 */
	public static NetJsonDataStruct parserFeedList(NetJsonDataStruct netdata) {
		if (null == netdata)
			return null;

		try {
			JSONObject jsonObj = new JSONObject(netdata.json);

			netdata.code = jsonObj.optInt("code");
			netdata.message = jsonObj.optString("message");
			netdata.total = jsonObj.optInt("total");

			if (200 != netdata.code) {
				netdata.hasNewData = false;
				return netdata;
			}

			netdata.feed_vec_updated = parserFeedList(jsonObj);

			if (null == netdata.feed_vec_updated || 0 == netdata.feed_vec_updated.size()) {
				netdata.hasNewData = false;
				return netdata;
			}

			int len = netdata.feed_vec_updated.size();

			// count grows by the number of feeds kept in each call on the same struct, e.g. by 20
			// for a page of 20 feeds.
			netdata.count += len;

			// The first kept feed supplies maxid and the last supplies minid. For kept fids 30,
			// 20, 10, ACTION_INIT sets maxid 30 and minid 10, ACTION_REFRESH sets only maxid 30,
			// ACTION_MORE sets only minid 10, and any other action sets both.
			Feed maxfeed = netdata.feed_vec_updated.get(0);
			Feed minfeed = netdata.feed_vec_updated.get(len - 1);

			switch (netdata.action) {
			case JsonDataType.ACTION_INIT: {
				if (null != maxfeed)
					netdata.maxid = maxfeed.fid;
				if (null != minfeed)
					netdata.minid = minfeed.fid;
			}
				break;
			case JsonDataType.ACTION_REFRESH:
				if (null != maxfeed)
					netdata.maxid = maxfeed.fid;
				break;
			case JsonDataType.ACTION_MORE:
				if (null != minfeed)
					netdata.minid = minfeed.fid;
				break;
			default: {
				if (null != maxfeed)
					netdata.maxid = maxfeed.fid;
				if (null != minfeed)
					netdata.minid = minfeed.fid;
			}
				break;
			}

			netdata.hasNewData = true;

		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}

		return netdata;
	}

	/**
	 * Invalid JSON gives null. A non-200 code or a missing data array returns the struct with only
	 * code, message and total set by this method.
	 */
	public static GuessDataStruct parserGuessListStruct(String json) {

		JSONObject jsonObj;
		try {
			jsonObj = new JSONObject(json);
		} catch (JSONException e) {
			e.printStackTrace();
			Log.d("JSONException");
			return null;
		}

		GuessDataStruct netdata = new GuessDataStruct();

		netdata.code = jsonObj.optInt("code");
		netdata.message = jsonObj.optString("message");
		netdata.total = jsonObj.optInt("total");

		if (200 != netdata.code) {
			return netdata;
		}

		JSONArray jsonArray;

		try {
			jsonArray = jsonObj.getJSONArray("data");
		} catch (JSONException e) {
			e.printStackTrace();
			Log.d("JSONException");
			return netdata;
		}

		Vector<GuessItem> guess_vec = new Vector<GuessItem>();

		int len = jsonArray.length();
		for (int i = 0; i < len; i++) {
			JSONObject guessJsonObj;
			try {
				guessJsonObj = jsonArray.getJSONObject(i);
			} catch (JSONException e) {
				e.printStackTrace();
				Log.d("JSONException");
				// A non-object element stops the loop, so only guesses before it are kept.
				break;
			}

			JSONObject guessMovieJsonObj = guessJsonObj.optJSONObject("guessMovie");
			JSONObject sourceMovieJsonObj = guessJsonObj.optJSONObject("sourceMovie");

			GuessItem guessItem = new GuessItem();

			guessItem.guessMovie = parserMovie(guessMovieJsonObj);
			guessItem.sourceMovie = parserMovie(sourceMovieJsonObj);

			// An item is kept when at least one of its two movies parsed with an aid.
			if (null != guessItem.guessMovie || null != guessItem.sourceMovie) {
				guess_vec.add(guessItem);
			}
		}

		netdata.guess_vec = guess_vec;

		return netdata;

	}

	/**
	 * Follows parserGuessListStruct: null for invalid JSON, header fields only for a non-200 code
	 * or missing data, otherwise feed_vec from the array overload with blank-fid feeds dropped.
	 */
	public static FeedListDataStruct parserFeedListStruct(String json) {
		JSONObject jsonObj;

		try {
			jsonObj = new JSONObject(json);
		} catch (JSONException e) {
			e.printStackTrace();
			Log.d("JSONException");
			return null;
		}

		FeedListDataStruct netdata = new FeedListDataStruct();

		netdata.code = jsonObj.optInt("code");
		netdata.message = jsonObj.optString("message");
		netdata.total = jsonObj.optInt("total");

		if (200 != netdata.code) {
			return netdata;
		}

		JSONArray jsonArray = null;

		try {
			jsonArray = jsonObj.getJSONArray("data");
		} catch (JSONException e) {
			e.printStackTrace();
			Log.d("JSONException");
			return netdata;
		}

		netdata.feed_vec = parserFeedList(jsonArray);

		return netdata;
	}
}
