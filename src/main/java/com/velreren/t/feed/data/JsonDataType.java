/*
 * Integer codes for which list a request loads, and for whether the request is a first load, a
 * refresh or a load of more items.
 */
package com.velreren.t.feed.data;

public class JsonDataType {
	// Connect Type
	public static final int MY_CARES = 1;
	public static final int MY_TOPICS = 2;
	public static final int GUESS_FAVORS = 3;
	public static final int CARA_DETAILS = 4;
	public static final int ACTION_INIT = 1001; // 本地第一次下载（刷新）
	public static final int ACTION_REFRESH = 1002; // 下拉刷新
	public static final int ACTION_MORE = 1003;
}
