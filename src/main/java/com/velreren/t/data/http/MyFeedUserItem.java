/*
 * Holds a BaseItem, user detail, counters and movies, and decodes the integer relation code.
 */
package com.velreren.t.data.http;

import com.velreren.t.data.BaseItem;
import com.velreren.t.data.FeedUserDetailItem;
import com.velreren.t.feed.data.Movie;

import java.util.Vector;

public class MyFeedUserItem {
	public BaseItem base = null;
	public FeedUserDetailItem feedUserDetailItem = null;
	public int relation;//用户之间的朋友关系
	public int atmeNum = 0;//@ 数量
	public int replyNum = 0;//回复数
	
	public Vector<Movie> movieVec = null;
	/**
	 * Codes 1 and 3 count as attention and codes 2 and 3 as fan, so 3 makes both true and 0 makes
	 * both false.
	 */
	public boolean isMyAttention(){
		return ((1 == relation) || (3 == relation));
	}
	public boolean isMyFan(){
		return ((2 == relation) || (3 == relation));
	}
}
