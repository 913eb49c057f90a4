package com.velreren.t.data;

public class FeedCommentItem {
	public String cid;
	public String fid;
	public String fuid;
	public String cmtCnt;
	public String cmtTimestamp;
	public String cmtFormatTime;
	public String cmtAppid;
	public String cmtType;
	public String cmtReCid;
	public String cmtSummary;
	public FeedUserItem cmtUser;
	public FeedUserItem cmtReUser;
}
