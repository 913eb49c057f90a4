/*
 * Wraps a FeedUserItem with location, relation, fan count and signature strings, all initially
 * null.
 */
package com.velreren.t.data.http;

import com.velreren.t.data.FeedUserItem;

public class AttentionUserItem {
	public FeedUserItem feedUserItem = null;
	public String province = null;
	public String citiy = null;
	public String relation = null;
	public String fansNum = null;
	public String sign = null;
}
