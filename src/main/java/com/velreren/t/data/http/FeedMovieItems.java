/*
 * Pairs a BaseItem with a list of FeedMovieItem; both start as null.
 */
package com.velreren.t.data.http;

import com.velreren.t.data.BaseItem;
import com.velreren.t.data.FeedMovieItem;

import java.util.List;

public class FeedMovieItems{
	public BaseItem base = null;
	public List<FeedMovieItem> listMovies = null;
}
