/*
 * Converts JSON response strings from the server into the app's item objects. Most methods first
 * let DataParse.getBaseItem fill a base status field. Only when its code is 200 do they parse the
 * string again and map the "data" member (an object or an array) into fields, often through
 * DataParse or JsonParser helpers. The search and recommendation parsers read "code" and "message"
 * themselves, and the detail parsers map "data" with no status check. Every method catches its own
 * parse errors, so callers get a partly filled object, a short list or null instead of an
 * exception. The login parser also stores uid and sessionid in BaseApplication static fields and
 * in the QT_FILES preferences.
 */
package com.velreren.t.json;

import android.content.Context;
import android.content.SharedPreferences;

import com.velreren.t.StarDetailItem;
import com.velreren.t.TVDetailItem;
import com.velreren.t.data.BaseItem;
import com.velreren.t.data.SummaryDetailItem;
import com.velreren.t.data.http.AttentionFeedUserItem;
import com.velreren.t.data.http.BaseListResult;
import com.velreren.t.data.http.FeedCommentListItem;
import com.velreren.t.data.http.FeedMovieItems;
import com.velreren.t.data.http.FeedsItem;
import com.velreren.t.data.http.LoginItem;
import com.velreren.t.data.http.MyFeedUserItem;
import com.velreren.t.data.http.NewMsgItem;
import com.velreren.t.data.http.RecommendItem;
import com.velreren.t.data.http.SearchUserItem;
import com.velreren.t.data.http.TopicDetailItem;
import com.velreren.t.feed.data.Movie;
import com.velreren.t.utility.BaseApplication;
import com.velreren.t.utility.log.PrintLog;

import java.util.LinkedList;
import java.util.List;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 数据解析类
 * 
 */
public class Parse {
	
	/**
	 * 方法<b>功能</b>：数据解析，返回LoginItem对象<br>
	 * @param ctx
	 * @param strReturn
	 * @return
	 */
	public static LoginItem getLoginItem(Context ctx, String strReturn){
		// The private QT_FILES preferences file is opened up front so that uid and sessionid can
		// be written out as soon as each is read.
		SharedPreferences uidsh = ctx.getSharedPreferences("QT_FILES", Context.MODE_PRIVATE);
		LoginItem loginItem = new LoginItem();
		try {
			BaseItem baseItem = DataParse.getBaseItem(ctx, strReturn);
			loginItem.base = baseItem;
			// Only a 200 status carries login data; for any other code the returned item holds
			// only base.
			if(200 == loginItem.base.code){
				// The string is parsed a second time to reach "data"; if that member is missing,
				// getJSONObject throws JSONException, which the catch below absorbs.
				JSONObject obj = new JSONObject(strReturn);
				JSONObject data = obj.getJSONObject("data");
				
				if(null != data){
					// getString throws when uid is absent, and that also skips the sessionid step,
					// because both sit in the same try.
					String uid = data.getString("uid");
					if(null != uid){
						loginItem.uid = uid;
						// The uid goes to three places: the returned item, the static
						// BaseApplication field, and preferences, where commit writes
						// synchronously on the calling thread.
						BaseApplication.uid = uid;
						uidsh.edit().putString("ACCOUNT_UID", uid).commit();
					}
					String sessionid = data.getString("sessionid");
					if(null != sessionid){
						loginItem.sessionid = sessionid;
						BaseApplication.sessionid = sessionid;
						// The session id is stored the same three ways as uid, under the
						// ACCOUNT_SESSIONID key.
						uidsh.edit().putString("ACCOUNT_SESSIONID", sessionid).commit();
					}
				}
			}
		} catch (JSONException e) {
			// The item is still returned, carrying whatever fields were set before the exception.
			e.printStackTrace();
		}
		return loginItem;
	}
	
	/**
	 * 方法<b>功能</b>：数据解析，返回MyFeedUserItem对象<br>
	 * @param ctx
	 * @param strReturn
	 * @return
	 */
	public static MyFeedUserItem getMyFeedUserReturn(Context ctx,String strReturn){
		MyFeedUserItem item = new MyFeedUserItem();
		
		try {
			BaseItem baseItem = DataParse.getBaseItem(ctx,strReturn);
			item.base = baseItem;
			
			if(200 == item.base.code){
				JSONObject obj = new JSONObject(strReturn);
				JSONObject data = obj.getJSONObject("data");
				
				if(null != data){
					// The user detail fields come from the same data object as the counters read
					// below.
					item.feedUserDetailItem = DataParse.getFeedUserDetailItem(ctx,data);
					// optInt gives 0 when a key is missing or not numeric, so absent counters read
					// as zero.
					item.atmeNum = data.optInt("atmeNum");
					item.replyNum = data.optInt("replyNum");
					item.relation = data.optInt("relation");
					
					// "common" and its "movie" array are both optional; if either is missing,
					// movieVec keeps the value MyFeedUserItem starts with.
					JSONObject common = data.optJSONObject("common");
					if(null != common){
						JSONArray moviesArray = common.optJSONArray("movie");
						if(null != moviesArray){
							int len = moviesArray.length();
							Vector<Movie> vector = new Vector<Movie>();
							for(int i =0;i < len;i++){
								JSONObject movieObj = moviesArray.optJSONObject(i);
								// Each entry goes through JsonParser.parserMovie; optJSONObject
								// yields null for an entry that is not an object, and that null is
								// passed on as is.
								Movie movie = JsonParser.parserMovie(movieObj);
								
								vector.add(movie);
							}
							
							// An empty movie array leaves movieVec untouched rather than setting
							// an empty Vector.
							if(vector.size() > 0){
								item.movieVec = vector;
							}
						}
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return item;
	}
	
	/**
	 * 方法<b>功能</b>：数据解析，返回NewMsgItem对象<br>
	 * @param ctx
	 * @param strReturn
	 * @return
	 */
	public static NewMsgItem getNewMsgReturn(Context ctx,String strReturn){
		NewMsgItem newMsgItem = new NewMsgItem();
		
		try {
			BaseItem baseItem = DataParse.getBaseItem(ctx,strReturn);
			newMsgItem.base = baseItem;
			
			if(200 == newMsgItem.base.code){
				JSONObject obj = new JSONObject(strReturn);
				JSONObject data = obj.getJSONObject("data");
				
				if(null != data){
					// Each of the seven unread-message counters defaults to 0 when its key is
					// absent.
					newMsgItem.comment = data.optInt("comment");
					newMsgItem.attention = data.optInt("attention");
					newMsgItem.feed = data.optInt("feed");
					newMsgItem.msg = data.optInt("msg");
					newMsgItem.atme = data.optInt("atme");
					newMsgItem.rec = data.optInt("rec");
					newMsgItem.sub = data.optInt("sub");
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return newMsgItem;
	}
	
	public static List<RecommendItem> getRecommentItem(Context ctx,String strReturn){
		return null;
	}
	
	/**
	 * 方法<b>功能</b>：数据解析，已关注的用户列表<br>
	 * @param ctx
	 * @param strReturn
	 * @return
	 */
	public static AttentionFeedUserItem getAttentionFeedUserItem(Context ctx,String strReturn){
		AttentionFeedUserItem item = new AttentionFeedUserItem();
		
		try {
			BaseItem baseItem = DataParse.getBaseItem(ctx,strReturn);
			item.base = baseItem;
			
			if(200 == item.base.code){
				JSONObject obj = new JSONObject(strReturn);
				// Here "data" must be an array; getJSONArray throws if it is missing or is an
				// object, and the item then keeps only base.
				JSONArray data = obj.getJSONArray("data");
				
				if(null != data){
					// DataParse.getAttentionList builds the list of followed users from the array
					// entries.
					item.listAttention = DataParse.getAttentionList(ctx,data);
				}
			}
		} catch (JSONException e) {
			PrintLog.printLog(e.getMessage());
		}
		
		return item;
	}
	
	/**
	 * 方法<b>功能</b>：数据解析，返回推荐影片列表<br>
	 * @param ctx
	 * @param strReturn
	 * @return
	 */
	public static FeedMovieItems getFeedMovieItem(Context ctx,String strReturn){
		FeedMovieItems movieItems = new FeedMovieItems();
		
		try {
			movieItems.base = DataParse.getBaseItem(ctx,strReturn);
			
			if(200 == movieItems.base.code){
				JSONObject obj = new JSONObject(strReturn);
				JSONArray data = obj.getJSONArray("data");
				
				if(null != data){
					// The array entries are mapped by DataParse.getMovieList.
					movieItems.listMovies = DataParse.getMovieList(ctx,data);
				}
			}
		} catch (JSONException e) {
			PrintLog.printLog(e.getMessage());
		}
		
		return movieItems;
	}
	
	/**
	 * 方法<b>功能</b>：数据解析，返回FeedsItem对象<br>
	 * @param ctx
	 * @param strReturn
	 * @return
	 */
	public static FeedsItem getFeedsItem(Context ctx, String strReturn){
		
		FeedsItem feedsItem = new FeedsItem();
		
		try {
			feedsItem.base = DataParse.getBaseItem(ctx,strReturn);
			
			if(200 == feedsItem.base.code){
				JSONObject obj = new JSONObject(strReturn);
				JSONArray data = obj.getJSONArray("data");
				
				if(null != data){
					// The feed entries are mapped by DataParse.getFeedItemList; on a JSON error
					// only the message is logged.
					feedsItem.list = DataParse.getFeedItemList(ctx,data);
				}
			}
		} catch (JSONException e) {
			PrintLog.printLog(e.getMessage());
		}
		
		return feedsItem;
	}
	
	/**
	 * Reads code and message straight from the root object instead of through
	 * DataParse.getBaseItem. For example, {"code":404,"message":"x"} returns code 404 and message
	 * "x" with itemList unset.
	 */
	public static BaseListResult<RecommendItem> getSearchFilmResult(Context ctx,String json){
		RecommendItem item = new RecommendItem();
		List<RecommendItem> itemList = new LinkedList<RecommendItem>();
		BaseListResult<RecommendItem> dataModle = new BaseListResult<RecommendItem>();
		try {
			JSONObject jObj = new JSONObject(json);
			// getString throws when "message" is missing, so such a response returns before code
			// is read and keeps the default code.
			String message = jObj.getString("message");
			if(null != message){
				dataModle.message = message;
			}
				
			int code = jObj.getInt("code");
			dataModle.code = code;
			if(200 != code){
				return dataModle;
			}
			
			JSONArray data = jObj.getJSONArray("data");
			if(null == data){
				return dataModle;
			}
			
			// Every field is read with getString. If one entry lacks a key, say posturlL, the
			// catch returns dataModle without itemList, and the entries already parsed are
			// dropped.
			for(int i=0;i<data.length();i++){
				item = new RecommendItem();
				JSONObject jsonO = data.getJSONObject(i);
				
				String m_aid = jsonO.getString("aid");
				String m_cid = jsonO.getString("cid");
				String m_name = jsonO.getString("name");
				String m_cname = jsonO.getString("cname");
				String m_posturlS = jsonO.getString("posturlS");
				String m_posturlM = jsonO.getString("posturlM");
				String m_posturlL = jsonO.getString("posturlL");
				
				item.m_aid = m_aid;
				item.m_cid = m_cid;
				item.m_name = m_name;
				item.m_cname = m_cname;
				item.m_posturlS = m_posturlS;
				item.m_posturlM = m_posturlM;
				item.m_posturlL = m_posturlL;
				
				itemList.add(item);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			return dataModle;
		}
		
		// itemList is set only after every entry succeeds; an empty "data" array gives an empty
		// list.
		dataModle.itemList = itemList;
		return dataModle;
	}
	
	/**
	 * Follows the same steps as getSearchFilmResult, except that entry fields are read with
	 * optString.
	 */
	public static BaseListResult<RecommendItem> getRecommentData(Context ctx,String json){
		RecommendItem item = new RecommendItem();
		List<RecommendItem> itemList = new LinkedList<RecommendItem>();
		BaseListResult<RecommendItem> dataModle = new BaseListResult<RecommendItem>();
		try {
			JSONObject jObj = new JSONObject(json);
			String message = jObj.getString("message");
			if(null != message){
				dataModle.message = message;
			}
				
			int code = jObj.getInt("code");
			dataModle.code = code;
			if(200 != code){
				return dataModle;
			}
			
			JSONArray data = jObj.getJSONArray("data");
			if(null == data){
				return dataModle;
			}
			
			for(int i=0;i<data.length();i++){
				item = new RecommendItem();
				JSONObject jsonO = data.getJSONObject(i);
				
				// optString turns a missing key into an empty string, so one incomplete entry no
				// longer discards the whole list.
				String m_aid = jsonO.optString("aid");
				String m_cid = jsonO.optString("cid");
				String m_name = jsonO.optString("name");
				String m_cname = jsonO.optString("cname");
				String m_posturlS = jsonO.optString("posturlS");
				String m_posturlM = jsonO.optString("posturlM");
				String m_posturlL = jsonO.optString("posturlL");
				
				item.m_aid = m_aid;
				item.m_cid = m_cid;
				item.m_name = m_name;
				item.m_cname = m_cname;
				item.m_posturlS = m_posturlS;
				item.m_posturlM = m_posturlM;
				item.m_posturlL = m_posturlL;
				
				itemList.add(item);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			return dataModle;
		}
		
		dataModle.itemList = itemList;
		return dataModle;
	}
	
	/**
	 * Follows the same code and message handling as the film search, but builds SearchUserItem
	 * entries.
	 */
	public static BaseListResult<SearchUserItem> getSearchUserResult(Context ctx,String json){
		List<SearchUserItem> itemList = new LinkedList<SearchUserItem>();
		BaseListResult<SearchUserItem> result = new BaseListResult<SearchUserItem>();
		try {
			JSONObject jsonObj = new JSONObject(json);
			String message = jsonObj.getString("message");
			if(null != message){
				result.message = message;
			}
			
			int code = jsonObj.getInt("code");
			result.code = code;
			if(200 != code){
				return result;
			}
			
			JSONArray data = jsonObj.getJSONArray("data");
			if(null == data){
				return result;
			}
			
			for(int i=0;i<data.length();i++){
				SearchUserItem item = new SearchUserItem();
				
				JSONObject jObj = data.getJSONObject(i);
				
				// All string fields use optString, so a missing key becomes an empty string rather
				// than an error.
				item.uid = jObj.optString("uid");
				item.gender = jObj.optString("gender");
				item.uname = jObj.optString("uname");
				item.domain = jObj.optString("domain");
				item.signature = jObj.optString("signature");
				
				item.iconS = jObj.optString("iconS");
				item.iconM = jObj.optString("iconM");
				item.iconL = jObj.optString("iconL");
				item.iconXS = jObj.optString("iconXS");
				
				item.province = jObj.optString("province");
				item.city = jObj.optString("city");
				// fansNum is 0 when absent or not numeric.
				item.fansNum = jObj.optInt("fansNum");
				
				itemList.add(item);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			return result;
		}
		result.itemList = itemList;
		return result;
	}
	
	/** 电视剧详情 */
	public static TVDetailItem getTVDetailItem(Context ctx,String json){
		TVDetailItem item = new TVDetailItem();
		try {
			// No status check is made here; "data" is mapped straight away, and a missing "data"
			// throws and leaves an empty item.
			JSONObject jObj = new JSONObject(json);
			JSONObject data = jObj.getJSONObject("data");
			if(null != data){

				item.aid = data.optString("aid");
				item.score = data.optString("score");
				item.name = data.optString("name");
				item.cName = data.optString("cname");
				item.posturlS = data.optString("posturlS");
				item.posturlM = data.optString("posturlM");
				item.posturlL = data.optString("posturlL");
				item.playurl = data.optString("playurl");
				item.viewNum = data.optString("viewNum");
				item.subNum = data.optString("subNum");
				item.wishNum = data.optString("wishNum");
				// The five list fields use getJSONArray. If any of them is missing, the exception
				// ends parsing, so pubdate, summary, the view flags and reCmdMovie stay unset.
				item.director = TVDetailItem.jsonArray2String(data.getJSONArray("director"));
				item.cast = TVDetailItem.jsonArray2String(data.getJSONArray("cast"));
				item.cate = TVDetailItem.jsonArray2String(data.getJSONArray("cate"));
				item.country = TVDetailItem.jsonArray2String(data.getJSONArray("country"));
				item.language = TVDetailItem.jsonArray2String(data.getJSONArray("language"));
				item.pubdate = data.optString("pubdate");
				item.summary = data.optString("summary");
				// The view flags are read only when userViewRecord is present; otherwise they keep
				// their defaults.
				JSONObject userViewRecord = data.optJSONObject("userViewRecord");
				if(null != userViewRecord){
					item.isSub = userViewRecord.optBoolean("isSub");
					item.isWish = userViewRecord.optBoolean("isWish");
					item.isView = userViewRecord.optBoolean("isView");
				}
				// The related movies are nested under recommended.movie, and both levels are
				// required.
				item.reCmdMovie = TVDetailItem.jsonArray2List(
					data.getJSONObject("recommended").getJSONArray("movie")
				);
			}
		} catch (Exception e) {
			// The error goes to standard error, and the partly filled item is still returned.
			System.err.println(e);
		}
		return item;
	}
	
	/** 电影简介 */
	public static SummaryDetailItem getSummaryDetailItem(Context ctx,String json){
		SummaryDetailItem item = new SummaryDetailItem();
		try {
			JSONObject jObj = new JSONObject(json);
			
			// code and message use opt accessors, so a response without them still parses.
			item.code = jObj.optInt("code");
			item.message = jObj.optString("message");

			JSONObject data = jObj.optJSONObject("data");
			if(null != data){
				item.dataDesc = data.optString("dataDesc");
			}
		} catch (JSONException e) {
			e.printStackTrace();
			// Only a JSON error from the constructor can land here, since the opt calls do not
			// throw; this method then returns null, not a partial item.
			item = null;
		}
		
		return item;
	}
	
	/** 电影明星详情 */
	public static StarDetailItem getStarDetailItem(Context ctx,String json){
		StarDetailItem item = new StarDetailItem();
		
		try {
			JSONObject jObj = new JSONObject(json);
			JSONObject data = jObj.getJSONObject("data");
			if(null != data){
				item.aid = data.getString(item.aid);
				item.name = data.optString(item.name);
				item.cName = data.optString(item.cName);
				// optString never returns null, so equals cannot throw; "0" maps to 女 and every
				// other value, including an empty string, maps to 男.
				if(data.optString(item.starGender).equals("0")){
					item.starGender = "女";
				}else{
					item.starGender = "男";
				}
				item.starSign = data.optString(item.starSign);
				item.starBirthday = data.optString(item.starBirthday);
				item.starCountry = TVDetailItem.jsonArray2String(data.getJSONArray(item.starCountry));
				item.starHobby = data.optString(item.starHobby);
				item.summary = data.optString("summary");
				// The counts are read as ints and stored as strings, so a missing count becomes
				// "0".
				item.likeNum = String.valueOf(data.optInt("likeNum"));
				item.subNum = String.valueOf(data.optInt("subNum"));
				JSONObject userViewRecord = data.optJSONObject("userViewRecord");
				if(null != userViewRecord){
					item.isLike = userViewRecord.optBoolean("isLike");
					item.isSub = userViewRecord.optBoolean("isSub");
				}
				
				item.score = data.optString(item.score);
				item.starFromerName = data.optString(item.starFromerName);
				item.starHeight = data.optString(item.starHeight);
				item.starJob = TVDetailItem.jsonArray2String(data.getJSONArray(item.starJob));
				item.posturlS = data.optString(item.posturlS);
				item.posturlM = data.optString(item.posturlM);
				item.posturlL = data.optString(item.posturlL);
				
				item.reCmdMovie = TVDetailItem.jsonArray2List(
					data.getJSONObject("recommended").getJSONArray("movie")
				);
			}
		} catch (Exception e) {
			// Any exception, including from the required arrays or recommended.movie, leaves a
			// partly filled item.
			e.printStackTrace();
		}
		
		return item;
	}
	
	public static TVDetailItem getCreateSub(Context ctx,String strReturn){
		// Only base is filled; the same object comes back whatever the status, and exceptions are
		// ignored.
		TVDetailItem tvDetailItem = new TVDetailItem();
		
		try {
			BaseItem baseItem = DataParse.getBaseItem(ctx,strReturn);
			tvDetailItem.base = baseItem;
			
			int code = tvDetailItem.base.code;
			if(200 == code){
				return tvDetailItem;
			}
		} catch (Exception e) {
		}
		
		return tvDetailItem;
	}
	
	public static TVDetailItem[] getTVDetailItems(Context ctx,String strReturn){
		
		try {
			BaseItem baseItem = DataParse.getBaseItem(ctx,strReturn);
			
			// A 0 code and any other code that is not 200 both make the method return null.
			int code = baseItem.code;
			if(0 == code){
				return null;
			}else if(200 != code){
				return null;
			}
			
			JSONObject mainObj = new JSONObject(strReturn);
			JSONArray array = null;
			try {
				// The inner catch turns a missing or non-array "data" into null, which then gives
				// a null return.
				array = mainObj.getJSONArray("data");	
			} catch (Exception e) {
			}
			
			if(null != array){
				// The result array has exactly one slot per "data" entry.
				TVDetailItem[] items = new TVDetailItem[array.length()];
				for(int i=0;i<array.length();i++){
					// An entry that is not an object throws ClassCastException; the outer catch
					// handles it, and the method returns null.
					JSONObject jObj = (JSONObject) array.get(i);
					items[i] = new TVDetailItem();
					// aid and name are required; a missing one throws, and the whole result
					// becomes null.
					items[i].aid = jObj.getString("aid");
					items[i].name= jObj.getString("name");
				}
				return items;
			}
		} catch (Exception e) {
			System.out.println(e);
		}
		return null;
	}
	
	public static TVDetailItem getSearchTVItem(Context ctx,String strReturn){
		TVDetailItem item = new TVDetailItem();
		try {
			// The status is kept on the item before the data is read, so a failed parse still
			// reports it.
			BaseItem baseItem = DataParse.getBaseItem(ctx,strReturn);
			item.base = baseItem;
			
			if(200 == baseItem.code){
				JSONObject obj = new JSONObject(strReturn);
				JSONObject data = null;
				try {
					data = obj.getJSONObject("data");
				} catch (Exception e) {
				}
				
				if(null != data){
					// The raw data object is kept on the item alongside the fields taken from it.
					item.data = data;
					item.aid = String.valueOf(data.getInt(item.aid));
					item.name = data.getString(item.name);
					item.cName = data.getString(item.cName);
				}
			}
		} catch (Exception e) {
			// The exception is printed, and the item keeps base plus any fields set before the
			// failure.
			e.printStackTrace();
		}
		
		return item;
	}
	
	public static BaseItem getCreateFeedItem(Context ctx,String strReturn){
		BaseItem baseItem = null;
		try {
			// Only the status is parsed here; the result is null if getBaseItem throws.
			baseItem = DataParse.getBaseItem(ctx,strReturn);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return baseItem;
	}
	
	public static BaseItem getCreateListenItem(Context ctx,String strReturn){
		BaseItem baseItem = null;
		
		try {
			// Parses only the status, as getCreateFeedItem does; null comes back on an exception.
			baseItem = DataParse.getBaseItem(ctx,strReturn);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return baseItem;
	}
	
	/**
	 * Collects the entries under data.recommended.movie. Entries are added as they parse, so an
	 * error keeps the earlier ones; with three movies where the second lacks "cid", the list holds
	 * one item.
	 */
	public static List<RecommendItem> getStarFilmItem(Context ctx,String json){
		List<RecommendItem> list = new LinkedList<RecommendItem>();
		
		try {
			JSONObject root = new JSONObject(json);
			JSONObject data = root.getJSONObject("data");
			if(null != data){
				JSONObject reCmd = data.getJSONObject("recommended");
				JSONArray movies = reCmd.getJSONArray("movie");
				RecommendItem item = null;
				
				for(int i=0;i<movies.length();i++){
					item = new RecommendItem();
					JSONObject movieObj = movies.getJSONObject(i);
					
					// All seven fields are read with getString, so each one is required.
					item.m_aid = movieObj.getString("aid");
					item.m_cid = movieObj.getString("cid");
					item.m_cname = movieObj.getString("cname");
					item.m_name = movieObj.getString("name");
					item.m_posturlS = movieObj.getString("posturlS");
					item.m_posturlM = movieObj.getString("posturlM");
					item.m_posturlL = movieObj.getString("posturlL");
					
					list.add(item);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return list;
	}
	
	/**
	 * 方法<b>功能</b>：数据解析，返回FeedCommentListItem对象<br>
	 * @param ctx
	 * @param strReturn
	 * @return
	 */
	public static FeedCommentListItem getFeedCommentListItem(Context ctx,String strReturn){
		FeedCommentListItem item = new FeedCommentListItem();
		
		try {
			item.base = DataParse.getBaseItem(ctx,strReturn);
			
			if(200 == item.base.code){
				JSONObject obj = new JSONObject(strReturn);
				// The comments come as an array under "data"; a missing or non-array value keeps
				// only base.
				JSONArray data = obj.getJSONArray("data");
				
				if(null != data){
					// DataParse.getFeedCommentItem builds the comment list from the array.
					item.list = DataParse.getFeedCommentItem(ctx,data);
				}
			}
		} catch (JSONException e) {
			PrintLog.printLog(e.getMessage());
		}
		return item;
	}
	
/**
 * Status-gated like the other base parsers; the topic fields, author name and subscription flag
 * all come from the "data" object.
 */
public static TopicDetailItem getTopicDetailtItem(Context ctx,String strReturn){
		TopicDetailItem item = new TopicDetailItem();
		
		try {
			item.base = DataParse.getBaseItem(ctx,strReturn);
			
			if(200 == item.base.code){
				JSONObject obj = new JSONObject(strReturn);
				JSONObject data = obj.getJSONObject("data");
				
				if(null != data){
					item.aid = data.optString("aid");
					item.cid = data.optString("cid");
					item.cname = data.optString("cname");
					item.name = data.optString("name");
					item.posturlS = data.optString("posturlS");
					item.posturlM = data.optString("posturlM");
					item.posturlL = data.optString("posturlL");
					// feedNum and subNum are kept as strings, and each is empty when absent.
					item.feedNum = data.optString("feedNum");
					item.subNum = data.optString("subNum");
					
					JSONObject user = data.optJSONObject("author");
					if(null != user){
						// Only the author's uname is taken, and only when "author" is present.
						item.author_uname = user.optString("uname");
					}
					
					JSONObject userViewRecord = data.optJSONObject("userViewRecord");
					if(null != userViewRecord){
						// isSub keeps its default when userViewRecord is missing.
						item.isSub = userViewRecord.optBoolean("isSub");
					}
				}
			}
		} catch (JSONException e) {
			PrintLog.printLog(e.getMessage());
		}
		
		return item;
	}
}
