/*
 * Keeps process-wide new-content flags and string constants for actions and message types; init
 * clears every flag, and hasNew_home reports whether any of the first three is set.
 */
package com.velreren.t.msg;

public class NewMsg {
	public static final String ACTION_UPDATE_HOME_NEWS = "update_home_news";
	public static final String ACTION_REFRESH_FAVOR = "refresh_favor";
	public static final String ACTION_REFRESH_TOPIC = "refresh_topic";
	public static final String ACTION_REFRESH_CARE = "refresh_care";
	public static final String TYPE_REC = "5";
	public static final String TYPE_COMMENT = "2";
	public static final String TYPE_FANS = "4";
	public static final String TYPE_ATME = "6";

	public static boolean[] hasNew_arry = new boolean[4]; // 0:here, 1:care,
															// 2:fans, 3:atme

	public static void init() {
		for (int i = 0; i < hasNew_arry.length; ++i)
			hasNew_arry[i] = false;
	}

	public static boolean hasNew_home() {
		// Index 3 (atme) does not count toward the home indicator.
		return hasNew_arry[0] || hasNew_arry[1] || hasNew_arry[2];
	}
}
