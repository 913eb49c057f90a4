package com.velreren.t.data;

public class FeedUserItem {
	public String uid;
	public String uname;
	public String gender;
	public String domain;
	public String signature;
	public String iconXS;
	public String iconS;
	public String iconM;
	public String iconL;
}
