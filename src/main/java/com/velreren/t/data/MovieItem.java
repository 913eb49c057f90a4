package com.velreren.t.data;

public class MovieItem {
	public String aid;
	public String cid;
	public String name;
	public String cname;
	public String posturlS;
	public String posturlM;
	public String posturlL;
}
