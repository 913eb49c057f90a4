package com.velreren.t.data;

/**
 * One row of a follow or fans list. fansNum is a String.
 */
public class AttentionUserItem {
	public FeedUserItem feedUserItem;
	public String province;
	public String citiy;
	public String relation;
	public String fansNum;
}
