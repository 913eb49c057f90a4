/*
 * Parses a suggestion response into an array, one element per entry of the JSON "data" array.
 * DataParse first checks that the base code is 200. Every key of each entry is required. Any
 * exception, from a wrong code to a missing key or a non-object entry, is printed and null is
 * returned.
 */
package com.velreren.t.issue.custom;

import android.content.Context;

import com.velreren.t.data.BaseItem;
import com.velreren.t.json.DataParse;

import org.json.JSONArray;
import org.json.JSONObject;

public class IssueSuggestObject {
    public String aid;
    public String alias;
    public int cid;
    public String cname;
    public String name;
    public String nameAlias;
    public String pubDate;

    public static IssueSuggestObject[] parse(Context ctx, String strReturn) {

        try {
            BaseItem base=DataParse.getBaseItem(ctx, strReturn);
            // A code other than 200 returns null before "data" is read.
            if(base.code!=200){
                return null;
            }
            JSONObject obj=new JSONObject(strReturn);
            if (obj.getString("data")==null) {
                return null;
            }
            // getJSONArray throws when "data" is not an array, which leads to null.
            JSONArray suggestObjs = obj.getJSONArray("data");
            if (suggestObjs == null) {
                return null;
            }

            // An empty "data" array yields a zero-length array, not null.
            IssueSuggestObject[] iSuggestObj = new IssueSuggestObject[suggestObjs.length()];
            for (int i = 0; i < suggestObjs.length(); i++) {
                // A non-object element makes this cast throw, and the catch returns null for the
                // whole array.
                JSONObject jObj = (JSONObject) suggestObjs.get(i);
                iSuggestObj[i] = new IssueSuggestObject();
                iSuggestObj[i].aid = jObj.getString("aid");
                iSuggestObj[i].name = jObj.getString("name");
                iSuggestObj[i].nameAlias = jObj.getString("nameAlias");

                iSuggestObj[i].alias = jObj.getString("alias");
                // The JSON key is lower-case "pubdate".
                iSuggestObj[i].pubDate = jObj.getString("pubdate");
                iSuggestObj[i].cname = jObj.getString("cname");
                iSuggestObj[i].cid = jObj.getInt("cid");
            }
            return iSuggestObj;
        } catch (Exception e) {
            System.out.println(e);
        }

        return null;
    }
    

    
    /**
     * Named values for comparison with the cid field.
     */
    public static final int CID_MOVIE=1;
    public static final int CID_CARTOON=4;
    public static final int CID_STAR=5;
    
    @Override
    public String toString() {
        return "IssueSuggestObject [aid=" + aid + ", alias=" + alias + ", cid=" + cid + ", cname=" + cname + ", name="
                + name + ", nameAlias=" + nameAlias + ", pubDate=" + pubDate + "]";
    }

}
