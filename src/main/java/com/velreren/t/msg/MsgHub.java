/*
 * Holds one public action string constant naming a deleted feed.
 */
package com.velreren.t.msg;

public class MsgHub {
	public static final String ACTION_FEED_DELETED = "ACTION_FEED_DELETED"; // feed
																			// is
																			// deleted.
}
