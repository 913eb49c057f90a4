/*
 * Holds one feed post, along with its Movie, its author User and, for a repost, the reposted feed
 * in rt, and moves it between Android components as a Parcelable. FeedControler uses hasScore and
 * hasImgO to decide whether to show the rating and the image. renewType recomputes type from
 * whether the feed has a repost and whether the relevant feed carries a movie. writeToParcel and
 * CREATOR must write and read the fields in the same order, so a new field has to go at the same
 * position in both.
 */
package com.velreren.t.feed.data;

import android.os.Parcel;
import android.os.Parcelable;

public class Feed implements Parcelable{
	public String fid = null;
	public String feedCnt = null;
	public long feedTimestamp = 0;
	public String feedFormatTime = null;
	public int feedCmtCount = 0;
	public int feedRtCount = 0;
	/**
	 * Consulted by getFeedAppidText only when feedAppText is blank.
	 */
	public int feedAppid = 0;
	/**
	 * 微薄来源描述
	 */
	public String feedAppText;
	/**
	 * Small image URL, loaded into list rows; feedImgO is the original-size URL that hasImgO
	 * checks and the photo browser opens.
	 */
	public String feedImgS = null;
	public String feedImgM = null;
	public String feedImgO = null;
	
	/**
	 * Not written to the Parcel and not kept in step with rt, so it is false after a round trip
	 * even when rt is set.
	 */
	public boolean hasRt = false;
	/**
	 * Starts at 0; renewType overwrites it with one of the four FeedType codes.
	 */
	public int type = 0;
	public Movie movie = null;
	public User feedUser = null;
	/**
	 * The reposted feed, or null for an original post; it is parcelled recursively through
	 * writeValue.
	 */
	public Feed rt = null;
	
	public Feed() {
	}
	
	public Feed(int type) {
		this.type = type;
	}
	
	public boolean hasScore() {
		// A score of 0 or less counts as no score.
		return this.movie != null && this.movie.score > 0;
	}
	
	public boolean hasImgO() {
		// A URL of only whitespace counts as absent.
		if((this.feedImgO != null)&&(this.feedImgO.trim().length() != 0))
			return true;
		else
			return false;
	}
	
	public int getType() {
		return this.type;
	}
	
	/**
	 * 适应新的逻辑类型 1100 1101 1110 1111 非兼容方式
	 */
	public int renewType() {
		// Once rt is set, only rt's movie decides the type and this feed's own movie is ignored.
		// Example: a repost whose original has a movie gives AF (1111), and an original post with
		// no movie gives UU (1100).
		if(this.rt==null) {
				if(this.movie==null) {
					type = FeedType.UU;
				} else 	{
					type = FeedType.AU;
				}
		} else {
				if(this.rt.movie==null) {
					type = FeedType.UF;
				} else 	{
					type = FeedType.AF;
				}
		}
		return type;
	}
	
	public void setType(int type) {
		this.type = type;
	}
	
	public Movie getMovieitem() {
		return this.movie;
	}
	
	public void setMovieitem(Movie movie) {
		this.movie = movie;
	}
	
	public User getFeeduserItem() {
		return this.feedUser;
	}
	
	public void setFeeduserItem(User feedUser) {
		this.feedUser = feedUser;
	}
	
	public String getFid() {
		return fid;
	}

	public void setFid(String fid) {
		this.fid = fid;
	}

	public String getFeedCnt() {
		return feedCnt;
	}

	public void setFeedCnt(String feedCnt) {
		this.feedCnt = feedCnt;
	}

	public long getFeedTimestamp() {
		return feedTimestamp;
	}

	public void setFeedTimestamp(long feedTimestamp) {
		this.feedTimestamp = feedTimestamp;
	}

	public String getFeedFormatTime() {
		return feedFormatTime;
	}

	public void setFeedFormatTime(String feedFormatTime) {
		this.feedFormatTime = feedFormatTime;
	}

	public int getFeedCmtCount() {
		return feedCmtCount;
	}

	public void setFeedCmtCount(int feedCmtCount) {
		this.feedCmtCount = feedCmtCount;
	}

	public int getFeedRtCount() {
		return feedRtCount;
	}

	public void setFeedRtCount(int feedRtCount) {
		this.feedRtCount = feedRtCount;
	}

	public String getFeedAppidText() {
		// A non-blank feedAppText wins. Otherwise feedAppid 2 picks the Android-client label, and
		// every other value, 1 included, gives the web label.
		String ret = "";
		if(this.feedAppText != null && this.feedAppText.trim().length()!=0)
		{
			ret = this.feedAppText;
		}
		else
		{
			switch (feedAppid) {
			case 1:
				ret = "Web网页";
				break;
			case 2:
				ret = "android客户端";
				break;
				default:
					ret = "Web网页";
					break;
			}
		}
		return ret;
	}

	public void setFeedAppid(int feedAppid) {
		this.feedAppid = feedAppid;
	}

	public String getFeedImgS() {
		return feedImgS;
	}

	public void setFeedImgS(String feedImgS) {
		this.feedImgS = feedImgS;
	}

	public String getFeedImgM() {
		return feedImgM;
	}

	public void setFeedImgM(String feedImgM) {
		this.feedImgM = feedImgM;
	}

	public String getFeedImgO() {
		return feedImgO;
	}

	public void setFeedImgO(String feedImgO) {
		this.feedImgO = feedImgO;
	}

	public boolean isHasRt() {
		return hasRt;
	}

	public void setHasRt(boolean hasRt) {
		this.hasRt = hasRt;
	}

	public Feed getRtFeedItem() {
		return rt;
	}

	public void setRtFeedItem(Feed rtFeedItem) {
		this.rt = rtFeedItem;
	}

	@Override
	public int describeContents() {
		// 0 tells Android that the parcel holds no file descriptors.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.fid);
		dest.writeString(this.feedCnt);
		dest.writeLong(this.feedTimestamp);
		dest.writeString(this.feedFormatTime);
		dest.writeInt(this.feedCmtCount);
		dest.writeInt(this.feedRtCount);
		dest.writeInt(this.feedAppid);
		dest.writeString(this.feedImgS);
		dest.writeString(this.feedImgM);
		dest.writeString(this.feedImgO);
		dest.writeInt(this.type);
		// rt is written through this same method, so a chain of reposts nests recursively. Movie
		// and feedUser go in as Serializables.
		dest.writeValue(this.feedUser);
		dest.writeValue(this.movie);
		dest.writeValue(this.rt);
	}
	public static final  Creator<Feed> CREATOR = new Creator<Feed>()
	{
		@Override
		public Feed createFromParcel(Parcel source) {
			// Reads must mirror writeToParcel's order exactly, or every following field is
			// shifted; hasRt and feedAppText keep their defaults here.
			Feed feedItem = new Feed();
			feedItem.fid = source.readString();
			feedItem.feedCnt = source.readString();
			feedItem.feedTimestamp = source.readLong();
			feedItem.feedFormatTime = source.readString();
			feedItem.feedCmtCount = source.readInt();
			feedItem.feedRtCount = source.readInt();
			feedItem.feedAppid = source.readInt();
			feedItem.feedImgS = source.readString();
			feedItem.feedImgM = source.readString();
			feedItem.feedImgO = source.readString();
			feedItem.type = source.readInt();
			// A null written by writeValue reads back as null, so a feed with no user, movie or
			// repost survives the round trip.
			feedItem.feedUser = (User)source.readValue(Feed.class.getClassLoader());
			feedItem.movie = (Movie)source.readValue(Movie.class.getClassLoader());
			feedItem.rt = (Feed)source.readValue(Feed.class.getClassLoader());
			return feedItem;
		}
		@Override
		public Feed[] newArray(int size) {
			return new Feed[size];
		}
	};
}
