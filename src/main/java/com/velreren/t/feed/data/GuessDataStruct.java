/*
 * Holds a response's status, total count and recommended-movie pairs.
 */
package com.velreren.t.feed.data;

import java.util.Vector;

public class GuessDataStruct {
	/**	 
	 * 总条目数量
	 */
	public int total;
	public int code;
	public String message;
	/**
	 * 电影数据列表
	 */
	public Vector<GuessItem> guess_vec;
}
