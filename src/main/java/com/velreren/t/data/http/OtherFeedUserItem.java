/*
 * Holds a user detail item, an integer relation starting at zero, an untyped list and a MovieItem
 * list.
 */
package com.velreren.t.data.http;

import com.velreren.t.data.FeedUserDetailItem;
import com.velreren.t.data.MovieItem;

import java.util.List;

public class OtherFeedUserItem {
	public FeedUserDetailItem feedUserDetailItem = null;
	public int relation = 0;
	public List common = null;
	public List<MovieItem> movie = null;
}
