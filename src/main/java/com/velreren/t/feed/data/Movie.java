/*
 * Serializable record of a movie or show: ids, names, poster URLs in three sizes, an integer score
 * and the user's viewing record, with plain getters and setters. Feed parcels it through Java
 * serialization, so every field here must stay serializable.
 */
package com.velreren.t.feed.data;

import java.io.Serializable;

public class Movie implements Serializable{
	/**
	 * Changing this value makes instances serialized under the old value fail to deserialize.
	 */
	public static final long serialVersionUID = 1L;
	/** 电影/剧集/动漫/综艺/娱乐*/
	public String aid = null;
	/**
	 * FeedControler.setRatingBar parses this as an integer to pick a rating bar, so it must hold
	 * only digits whenever score is positive.
	 */
	public String cid = null;
	public String name = null;
	public String cname = null;
	/** 剧照海报*/
	public String posturlS = null;
	public String posturlM = null;
	public String posturlL = null;

	/**
	 * Shown halved as a star rating; only values above 0 count as a score for Feed.hasScore.
	 */
	public int score = 0;

	public int feedViewRecord = 0;
	/**
	 * 0:未播，1:已播，2：评论
	 */

	public String feedViewRecordText = null;
	public String getName() {
		return name;
	}
	public String timestamp = null;
	public String formatTime = null;
	public void setName(String name) {
		this.name = name;
	}
	public String getAid() {
		return aid;
	}
	public void setAid(String aid) {
		this.aid = aid;
	}
	public String getCid() {
		return cid;
	}
	public void setCid(String cid) {
		this.cid = cid;
	}
	public String getCname() {
		return cname;
	}
	public void setCname(String cname) {
		this.cname = cname;
	}
	public String getPosturlS() {
		return posturlS;
	}
	public void setPosturlS(String posturlS) {
		this.posturlS = posturlS;
	}
	public String getPosturlM() {
		return posturlM;
	}
	public void setPosturlM(String posturlM) {
		this.posturlM = posturlM;
	}
	public String getPosturlL() {
		return posturlL;
	}
	public void setPosturlL(String posturlL) {
		this.posturlL = posturlL;
	}
	public int getScore() {
		return score;
	}
	public void setScore(int score) {
		this.score = score;
	}
	public int getFeedViewRecord() {
		return feedViewRecord;
	}
	public void setFeedViewRecord(int feedViewRecord) {
		this.feedViewRecord = feedViewRecord;
	}
	public String getFeedViewRecordText() {
		return feedViewRecordText;
	}
	public void setFeedViewRecordText(String feedViewRecordText) {
		this.feedViewRecordText = feedViewRecordText;
	}
}
