package com.velreren.t.feed.data;

import java.util.Vector;

/**
 * Raw reply text of a feed list request and what JsonParser reads from it: status, the feeds of
 * the latest reply, the running count and the newest and oldest fid.
 */
public class NetJsonDataStruct {
	public String json;
	public int code;
	public String message;
	public int total;
	public boolean hasNewData;
	public Vector<Feed> feed_vec_updated;
	public int count;
	public int action;
	public String maxid;
	public String minid;
	public int type;

	public String getJson() {
		return json;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public int getType() {
		return type;
	}
}
