package com.velreren.t.data;

public class FeedUserDetailItem {
	public FeedUserItem feedUserItem;
	public String province;
	public String citiy;
	public String sign;
	public String city;
	public int fansNum;
	public int starNum;
	public int feedNum;
	public int collectNum;
	public int wishNum;
	public int favorStarsNum;
	public int subNum;
}
