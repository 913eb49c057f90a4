/*
 * Plain data holder for a topic: a BaseItem, identifiers, counts kept as strings that need parsing
 * before arithmetic, a subscription flag, a summary, an author name and three poster URL strings.
 */
package com.velreren.t.data.http;

import com.velreren.t.data.BaseItem;

public class TopicDetailItem{
	public BaseItem base;
	public String aid;
	public String cid;
	public String cname;
	public String name;
	public String feedNum;
	public String subNum;
	public boolean isSub;	//false means not subscribed, true means subscribed
	public String summary;
	public String author_uname;
	public String posturlS;
	public String posturlM;
	public String posturlL;
}
