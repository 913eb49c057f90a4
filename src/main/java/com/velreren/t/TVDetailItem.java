/*
 * Public data holder for one TV title's details, plus two static helpers that turn a JSON array
 * into plain Java values. Text fields start empty, except the poster and play URLs, which start
 * with placeholder text. reCmdMovie, data and base start null, and toString returns the name.
 */
package com.velreren.t;

import com.velreren.t.data.BaseItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public class TVDetailItem {
		public String aid      = "";
		public String name     = "";
		public String cName    = "";
		public String score    = "";
		
		public String viewNum  = "";
		public String subNum   = "";
		public String wishNum  = "";
		public String director ="";
		public String cast     = "";
		public String cate     = "";
		public String country  = "";
		
		public String language = "";
		public String pubdate  = "";
		public String summary  = "";
		
		public boolean isView = false;
		public boolean isSub = false;
		public boolean isWish = false;
	
		public String posturlS = "posturlS";
		public String posturlM = "posturlM";			
		public String posturlL = "posturlL";
		
		public String playurl  = "playurl";
		
		public ArrayList<HashMap<String, String>> reCmdMovie;
		public JSONObject data;
		public BaseItem base;
		
		@Override 
		public String toString(){
           return name;
		}
		/**
		 * Turns an array of JSON objects into a list with one map per object, each value read with
		 * getString. At the first element that is not an object, or has a value that cannot be
		 * read, the loop stops and the maps built so far are returned. A null array gives an empty
		 * list.
		 */
		public static ArrayList<HashMap<String,String>> jsonArray2List(JSONArray data){
			String key;
			ArrayList<HashMap<String,String>>list=new ArrayList<HashMap<String,String>>();
			try {
				for(int i=0;i<data.length();i++)
				{
					HashMap<String,String> tempMap=new HashMap<String,String>();
					try{
						JSONObject jObj = data.getJSONObject(i);
						Iterator<String> iterator = jObj.keys();
						while(iterator.hasNext()){
							key = iterator.next();
							tempMap.put(key, jObj.getString(key));
						}
					list.add(tempMap);
					}catch (Exception e) {
						break;
					}
			
				}
			} catch (Exception e) {
			}
			return list;
		}
		/**
		 * Joins the array's elements with "/", so ["a","b","c"] gives "a/b/c". If an element
		 * cannot be read as a string, the error is printed and the text built so far is returned.
		 */
		public static String jsonArray2String(JSONArray data){
			StringBuffer temp=new StringBuffer();

				try {
					for(int i=0;i<data.length();i++){
						temp.append(data.getString(i));
						if(i!=data.length()-1)
							temp.append("/");
					}
				} catch (Exception e) {
					System.out.println(e);
				}

			return temp.toString();
		}
}
