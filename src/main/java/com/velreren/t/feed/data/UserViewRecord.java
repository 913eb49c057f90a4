package com.velreren.t.feed.data;

/**
 * Per-user flags for one movie. The score is kept as a string.
 */
public class UserViewRecord {
	/**
	 *  信息
	 */
	public String message = null;
	/**
	 * 打分数据
	 */
	public String score = null;
	/**
	 *  isview ---> F(0：1：已看 2：看过)
	 */
	public boolean isView = false;
	/**
	 * isLike ---> A
	 */
	public boolean isLike = false;
	/**
	 *  isSub ---> O
	 */
	public boolean isSub = false;
	
	public boolean isWish = false;
}
