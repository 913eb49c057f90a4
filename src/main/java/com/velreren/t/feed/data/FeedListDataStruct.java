/*
 * Holds one page of feeds, with its paging ids and response status.
 */
package com.velreren.t.feed.data;

import java.util.Vector;

public class FeedListDataStruct {
	public int code;
	public String message;
	public int count;
	public int type;
	public String maxId;
	public String sinceId;
	public int total;
	public Vector<Feed> feed_vec;
}
