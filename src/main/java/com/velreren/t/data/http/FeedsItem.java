/*
 * Pairs a BaseItem with a FeedItem list; both start null.
 */
package com.velreren.t.data.http;

import com.velreren.t.data.BaseItem;
import com.velreren.t.data.FeedItem;

import java.util.List;

public class FeedsItem{
	public BaseItem base = null;
	public List<FeedItem> list = null;
}
