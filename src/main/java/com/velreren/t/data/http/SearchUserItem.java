/*
 * One row for SearchUserAdapter; fansNum is an int, unlike the String count in AttentionUserItem.
 */
package com.velreren.t.data.http;

public class SearchUserItem{
	public String uid;
	public String gender;
	public String domain;
	public String uname;//昵称
	public String province;
	public String city;
	public int fansNum;
	public String signature;
	public String iconXS;
	public String iconS;
	public String iconM;
	public String iconL;
}
