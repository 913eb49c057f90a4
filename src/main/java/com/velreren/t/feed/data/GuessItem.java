/*
 * Pairs a recommended Movie with the user's liked Movie behind it.
 */
package com.velreren.t.feed.data;

public class GuessItem {
	/** 
	 * 用户喜欢过的电影，知否在待选列表被选中
	 */
	public Movie sourceMovie = null;
	/**
	 * 被推荐的电影数据
	 */
	public Movie guessMovie = null;
}
