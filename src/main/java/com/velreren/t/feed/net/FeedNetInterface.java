/*
 * Declares the feed network operations: three request starters returning long, a
 * JSON-to-FeedListDataStruct parser, and a Message callback.
 */
package com.velreren.t.feed.net;

import android.os.Message;

import com.velreren.t.feed.data.FeedListDataStruct;

public interface FeedNetInterface {
	public long request_netdata_init();
	public long request_netdata_refresh();
	public long request_netdata_more();
	public FeedListDataStruct parserNetJson(String json);
	public void on_netdata_callback(Message jsonMsg);
}
