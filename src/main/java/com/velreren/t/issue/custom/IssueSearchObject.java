/*
 * Holds one search hit's ids, names, score and three poster URLs, with optional response code,
 * message, total and the user's view record. The JSON constructor and parse(String) read fixed
 * keys with getters that throw when a key is absent. parse(Context, String) reads the outer
 * envelope and mostly tolerant opt lookups, and attaches a UserViewRecord when one is present.
 * Create_Issue_Type defaults to a constant from IQyIssueCmd.
 */
package com.velreren.t.issue.custom;

import android.content.Context;

import com.velreren.t.feed.data.UserViewRecord;
import com.velreren.t.issue.IQyIssueCmd;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IssueSearchObject implements IQyIssueCmd {
    public int Create_Issue_Type = ISSUE_TYPE_SHARE_STH;
    
    public int code;
    public String message;
    public int total;
    
    public String feedCnt;
    public String fid;
    public String recid;
    public String reuid;
    public String title;
    public String aid;
    public int cid;
    public String name;
    public String cName;
    public String score;
    public String posturlS;
    public String posturlM;
    public String posturlL;
    public UserViewRecord userViewRecord;
    public String feedRootId;
    
    public IssueSearchObject() {
    }
    
    public IssueSearchObject(JSONObject obj) {
        // Keys are read in order and a missing one throws into the catch. Fields assigned before
        // the failing key keep their values, and the rest stay null or 0.
        try {
            this.aid = obj.getString("aid");
            this.name = obj.getString("name");
            this.cName = obj.getString("cname");
            this.score = obj.getString("score");
            
            this.posturlS = obj.getString("posturlS");
            this.posturlM = obj.getString("posturlM");
            this.posturlL = obj.getString("posturlL");
            this.cid = obj.getInt("cid");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * 根据关键字搜索视频资料的json
     * @param strReturn
     * @return
     */
    public static IssueSearchObject parse(String strReturn) {
        try {
            JSONObject obj = new JSONObject(strReturn);
            // A missing "data" key makes this throw, and the outer catch returns null.
            if (obj.getString("data") == null) {
                return null;
            }
            
            JSONObject dataObj = null;
            if (obj.get("data") instanceof JSONArray) {
                JSONArray data = obj.getJSONArray("data");
                // Only the first element of an array is used; an empty array throws here, so the
                // result is null.
                dataObj = data.getJSONObject(0);
            } else if (obj.get("data") instanceof JSONObject) {
                dataObj = obj.getJSONObject("data");
            } else {
                // Any other type of "data", such as a string or number, ends in a null result.
                dataObj = null;
            }
            if (dataObj == null) {
                return null;
            }
            
            // Every key is required here: unlike the constructor, one missing key discards the
            // whole object and returns null.
            IssueSearchObject searchObj = new IssueSearchObject();
            searchObj.aid = dataObj.getString("aid");
            searchObj.name = dataObj.getString("name");
            searchObj.cName = dataObj.getString("cname");
            searchObj.score = dataObj.getString("score");
            
            searchObj.posturlS = dataObj.getString("posturlS");
            searchObj.posturlM = dataObj.getString("posturlM");
            searchObj.posturlL = dataObj.getString("posturlL");
            searchObj.cid = dataObj.getInt("cid");
            
            return searchObj;
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        return null;
    }
    
    public static IssueSearchObject parse(Context ctx, String strReturn) {
        // A null context or a null or blank string returns null before any parsing; ctx is used
        // only for this check.
        if (ctx == null || strReturn == null || strReturn.trim().length() == 0) {
            return null;
        }
        
        try {
            JSONObject obj = new JSONObject(strReturn);
            
            IssueSearchObject searchObj = new IssueSearchObject();
            // opt lookups fall back to 0 or "" when a key is missing, so code, message and total
            // never fail the parse.
            searchObj.code = obj.optInt("code");
            searchObj.message = obj.optString("message");
            searchObj.total = obj.optInt("total");
            // optJSONObject yields null when "data" is absent or not an object. In that case the
            // envelope fields are still returned and every data field stays null or 0.
            JSONObject dataObj = obj.optJSONObject("data");
            if (dataObj != null) {
                searchObj.aid = dataObj.optString("aid");
                searchObj.cid = dataObj.optInt("cid");
                searchObj.name = dataObj.optString("name");
                // cname is the one required key in this method: if it is missing, the
                // JSONException ends the parse and null is returned.
                searchObj.cName = dataObj.getString("cname");
                searchObj.score = dataObj.optString("score");
                
                searchObj.posturlS = dataObj.optString("posturlS");
                searchObj.posturlM = dataObj.optString("posturlM");
                searchObj.posturlL = dataObj.optString("posturlL");
                
                // The record is attached only when present, otherwise userViewRecord stays null.
                // Its missing booleans default to false.
                JSONObject userViewRecord_obj = dataObj.optJSONObject("userViewRecord");
                if (userViewRecord_obj != null) {
                    UserViewRecord viewRecord = new UserViewRecord();
                    viewRecord.isSub = userViewRecord_obj.optBoolean("isSub");
                    viewRecord.isWish = userViewRecord_obj.optBoolean("isWish");
                    viewRecord.isView = userViewRecord_obj.optBoolean("isView");
                    viewRecord.isLike = userViewRecord_obj.optBoolean("isLike");
                    viewRecord.score = userViewRecord_obj.optString("score");
                    viewRecord.message = userViewRecord_obj.optString("message");
                    
                    searchObj.userViewRecord = viewRecord;
                }
            }
            return searchObj;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        
        return null;
    }
    
}
