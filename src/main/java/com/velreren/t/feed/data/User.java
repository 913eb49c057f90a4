/*
 * Serializable profile of a feed author: identity, gender code, icon URLs in four sizes, region,
 * signature, relation and counts, all kept as strings, with plain getters and setters. Feed
 * parcels it through Java serialization alongside each post, so every field here must stay
 * serializable. getGenderText is the only derived value: it parses gender as an integer and maps 1
 * and 0 to text, returning an empty string for anything else. Because the counts are strings,
 * callers that need numbers have to parse them and handle null or non-numeric values themselves.
 */
package com.velreren.t.feed.data;

import java.io.Serializable;

public class User implements Serializable{
	/**
	 * Changing this value makes instances serialized under the old value fail to deserialize.
	 */
	public static final long serialVersionUID = 1L;
	/**
	 * Kept as a string, so no numeric parsing or range check happens here.
	 */
	public String uid = null;
	public String gender = null;
	public String uname = null;
	public String domain = null;
	public String signature = null;
	public String iconXS = null;
	public String iconS = null;
	public String iconM = null;
	public String iconL = null;
	/**
	 * 地区——省
	 */
	public String province = null;
	/**
	 * 地区——市
	 */
	public String citiy = null;
	public String sign = null;
	/**
	 * 粉丝数目
	 */
	public String fansNum = null;
	/**
	 * 订阅数目
	 */
	public String starNum = null;
	/**
	 * 微薄数目
	 */
	public String feedNum = null;
	/**
	 * 片单数目
	 */
	public String collectNum = null;
	/**
	 * 想看列表
	 */
	public String wishNum = null;
	
	/**
	 * 明星喜爱的数量
	 */
	public String favorStarsNum = null;
	/**
	 * 相互关注
	 */
	public String subNum = null;
	/**
	 * 被@的数量
	 */
	public String atmeNum = null;
	/**
	 * 回复数量
	 */
	public String replyNum = null;

	/**
	 * 添加关系 1:未关注，2：别人关注我，3：我关注别人，4：互相关注
	 */
	public String relation = null;
	
	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getGender() {
		return gender;
	}
	
	public String getGenderText() {
		// Starts at -1 so that a failed parse falls through the switch and returns the empty
		// string.
		int gender_int = -1;
		try {
			// A null gender also throws NumberFormatException here, because parseInt(null) does;
			// the stack trace is printed and -1 is kept, so nothing propagates to the caller.
			gender_int = Integer.parseInt(gender);
		} catch(NumberFormatException e) {
			e.printStackTrace();
		}
		String retStr = "";
		// Example: "1" gives the male label, "0" the female label, and "2", "abc" or null give "".
		switch (gender_int) {
		case 1:
			retStr = "男";
			break;
		case 0:
			retStr = "女";
			break;
		}
		return retStr;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public String getUname() {
		return uname;
	}

	public void setUname(String uname) {
		this.uname = uname;
	}

	public String getDomain() {
		return domain;
	}

	public void setDomain(String domain) {
		this.domain = domain;
	}

	public String getIconXS() {
		return iconXS;
	}

	public void setIconXS(String iconXS) {
		this.iconXS = iconXS;
	}

	public String getIconS() {
		return iconS;
	}

	public void setIconS(String iconS) {
		this.iconS = iconS;
	}

	public String getIconM() {
		return iconM;
	}

	public void setIconM(String iconM) {
		this.iconM = iconM;
	}

	public String getIconL() {
		return iconL;
	}

	public void setIconL(String iconL) {
		this.iconL = iconL;
	}

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public String getCitiy() {
		return citiy;
	}

	public void setCitiy(String citiy) {
		this.citiy = citiy;
	}

	public String getSign() {
		return sign;
	}

	public void setSign(String sign) {
		this.sign = sign;
	}

	public String getFansNum() {
		return fansNum;
	}

	public void setFansNum(String fansNum) {
		this.fansNum = fansNum;
	}

	public String getStarNum() {
		return starNum;
	}

	public void setStarNum(String starNum) {
		this.starNum = starNum;
	}

	public String getFeedNum() {
		return feedNum;
	}

	public void setFeedNum(String feedNum) {
		this.feedNum = feedNum;
	}

	public String getCollectNum() {
		return collectNum;
	}

	public void setCollectNum(String collectNum) {
		this.collectNum = collectNum;
	}

	public String getWishNum() {
		return wishNum;
	}

	public void setWishNum(String wishNum) {
		this.wishNum = wishNum;
	}

	public String getFavorStarsNum() {
		return favorStarsNum;
	}

	public void setFavorStarsNum(String favorStarsNum) {
		this.favorStarsNum = favorStarsNum;
	}

	public String getSubNum() {
		return subNum;
	}

	public void setSubNum(String subNum) {
		this.subNum = subNum;
	}

	public String getAtmeNum() {
		return atmeNum;
	}

	public void setAtmeNum(String atmeNum) {
		this.atmeNum = atmeNum;
	}

	public String getReplyNum() {
		return replyNum;
	}

	public void setReplyNum(String replyNum) {
		this.replyNum = replyNum;
	}

	public String getSignature() {
		return signature;
	}

	public void setSignature(String signature) {
		this.signature = signature;
	}

	public String getRelation() {
		return relation;
	}

	public void setRelation(String relation) {
		this.relation = relation;
	}

}
