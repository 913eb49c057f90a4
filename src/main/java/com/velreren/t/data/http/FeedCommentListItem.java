/*
 * Pairs a BaseItem with a list of FeedCommentItem; both start as null.
 */
package com.velreren.t.data.http;

import com.velreren.t.data.BaseItem;
import com.velreren.t.data.FeedCommentItem;

import java.util.List;

public class FeedCommentListItem{
	public BaseItem base = null;
	public List<FeedCommentItem> list = null;
}
