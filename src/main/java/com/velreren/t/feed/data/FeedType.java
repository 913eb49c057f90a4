package com.velreren.t.feed.data;

public class FeedType {
	/**
	 * U, F, A, O and S are bit flags combined with OR. U is zero and adds no bit, and SOAF is 15.
	 * The 1100 to 1111 values below are plain decimal numbers, not flags.
	 */
	public static final int U = 0;    //uid
	public static final int F = 1;
	public static final int A = 1<<1;
	public static final int O = 1<<2; //topicid
	public static final int S = 1<<3; //skey
	
	public static final int DEFAULT = 1000;
	/** 
	 * 个人基本个人信息页微薄列表URl
	 */	
	public static final int NA = 0;
	
	/**
	 * 
	 * 此Feed是别人转发他人，且此转发人是登录人关注，绑定该电影
	 * 可绑定电影类型 --- Feed列表
	 * 1111 显示 转发人头像(绑定)，微薄来源，电影关系，原文
	 */
	public static final int AF = 1111;
	/**
	 * 此Feed为别人的转发他人的数据--Feed没有绑定其他任何数据
	 * 可绑定电影类型 --- 微薄详情
	 * 1110 显示 转发人头像(绑定)，微薄来源，电影关系
	 */
	public static final int AU = 1110;
	/**
	 * 此Feed是用户自己转发他人，绑定该电影
	 * 可绑定电影类型 --- 微薄转发列表
	 * 1101 转发人头像(绑定)，微薄来源，原文(Feed绑定)
	 */
	public static final int UF = 1101;
	/**
	 * 用户自己的微薄，没有绑定任何数据
	 * 通用 --- 微薄发表列表
	 * 1100 转发人头像(绑定)，微薄来源
	 */
	public static final int UU = 1100;
	/**
	 * 特指，别人发布的电影微薄，登录人已回复
	 * 可绑定电影类型 --- 热门微薄列表
	 */
	public static final int SOAF = F|A|O|S;
	
	/**
	 * Keys from 2000 to 3000 lie outside every type value above. The KEY_CHANNEL constants fall
	 * inside this range.
	 */
	public static final int KEY_BEGIN = 2000;
	
	/**
	 * 频道AID
	 */
	public static final int KEY_CHANNEL_AID = 2001;
	/**
	 * 频道cid
	 */
	public static final int KEY_CHANNEL_CID = 2002;
	
	
	public static final int KEY_END = 3000;
}
