package com.velreren.t.data;

public class FeedMovieItem {
	public MovieItem movie;
}
