package com.velreren.t.data;

public class FeedItem {
	public String fid;
	public String feedCnt;
	public String feedTimestamp;
	public String feedFormatTime;
	public String feedCmtCount;
	public String feedRtCount;
	public String feedAppid;
	public String feedImgS;
	public String feedImgM;
	public String feedImgO;
	public FeedMovieItem movieitem;
	public FeedItem rtFeedItem;
}
