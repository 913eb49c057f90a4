/*
 * Turns a vector of Feed records into list rows, choosing one of four layouts by the feed's
 * renewed type and filling in names, HTML text, ratings, counts and images. getView builds each
 * row once and keeps it in a position-keyed cache, which reduceMemoryCost trims around the current
 * position. It also wires the icon and poster clicks to an OnFeedItemClickListener. Images load
 * asynchronously: each request puts the target ImageView in the public mImageViewCache under a
 * composed string id and passes the same id to ImageRequest, so the code that later receives the
 * image can find the view. Call setData before the list asks for rows, and call reset after
 * changing the data or the display flags so that cached rows are rebuilt.
 */
package com.velreren.t.feed.widget;

import android.content.Context;
import android.content.res.Resources;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.velreren.t.R;
import com.velreren.t.feed.data.Feed;
import com.velreren.t.feed.data.FeedType;
import com.velreren.t.net.ImageRequest;
import com.velreren.t.utility.Function;
import com.velreren.t.utils.GUtils;
import com.velreren.t.utils.Keys;

import java.util.HashMap;
import java.util.Vector;

public class FeedAdapter extends BaseAdapter {
	/**
	 * Held by reference, so changes the caller makes to this vector show up in getCount and
	 * getView.
	 */
	private Vector<Feed> mDataVec = null;
	/**
	 * Built rows keyed by list position; a hit returns the old row untouched, so it must be
	 * cleared whenever the item at a position changes.
	 */
	private HashMap<Integer, View> mViewCache = null;
	private Context mContext = null;
	private LayoutInflater mInflater = null;
	// 缓存ImageView，在之后获取到图片后，更改图片位图
	public HashMap<String, ImageView> mImageViewCache = null;
	/**
	 * When true, AU and AF rows hide the poster with GONE instead of loading it; this only affects
	 * rows built after the change.
	 */
	private boolean postGone = false;
	private Resources mRes;
	private boolean mHideCname; // 如果true，隐藏cname
	
	public FeedAdapter(Context context) {
		mContext = context;
		mInflater = LayoutInflater.from(mContext);
		mViewCache = new HashMap<Integer, View>();
		mImageViewCache = new HashMap<String, ImageView>();
		mRes = mContext.getResources();
		mHideCname = false;
	}
	
	private OnFeedItemClickListener mListener;
	/**
	 * Must be set before any user icon or poster is tapped, because the click handlers call it
	 * without checking for null.
	 */
	public void setlistener(OnFeedItemClickListener listener) {
		mListener = listener;
	}
	
	public void setPostGone(boolean isGone) {
		postGone = isGone;
	}
	
	public void setHideCname(boolean isHide) {
		mHideCname = isHide;
	}
	
	/**
	 * Does not clear the row cache; rows already cached for a position keep showing the previous
	 * item until reset is called.
	 */
	public void setData(Vector<Feed> feedVec) {
		mDataVec = feedVec;
	}
	
	/**
	 * Clears both caches but, unlike GuessAdapter.reset, does not call notifyDataSetChanged; the
	 * caller has to trigger the redraw.
	 */
	public void reset() {
		mViewCache.clear();
		mImageViewCache.clear();
	}
	
	@Override
	public int getCount() {
		return mDataVec != null ? mDataVec.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// Items are not exposed here; getView reads mDataVec by position directly.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	/**
	 * Once more than 30 views are cached, drop the view 15 positions behind and the one 15 ahead
	 * when that position is in the data. For example, position 10 with 31 cached views skips the
	 * behind step (10 is not above 15) and removes key 25 when there are more than 25 items.
	 */
	private void reduceMemoryCost(int position) {	
		if(mViewCache.size() > Keys.FEEDLIST_CACHE_MAX_NUM) {
			if(position > Keys.FEEDLIST_CACHE_STEP) {
				mViewCache.remove(position - Keys.FEEDLIST_CACHE_STEP);
			}
			if(position + Keys.FEEDLIST_CACHE_STEP < getCount()) {
				mViewCache.remove(position + Keys.FEEDLIST_CACHE_STEP);
			}
		}
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Trimming runs first, so a row evicted here for a distant position is rebuilt later if
		// the list scrolls back to it.
		reduceMemoryCost(position);
		
		// convertView is ignored; rows are reused only through mViewCache, and mDataVec must have
		// been set or this throws.
		Feed feed = mDataVec.get(position);
		View view = mViewCache.get(position);
		if(view == null) {
			view = inflate(feed, position);
			mViewCache.put(position, view); // cache this view
			// set OnClickListener for user image and post image
			setOnClickImage(view, feed);
			
			// The row's tag holds the feed id, so handlers can identify the feed from the row view
			// alone.
			view.setTag(feed.fid);
		}
		return view;
	}
	
	/**
	 * The user icon's tag carries the Feed back to onClick_UserIcon. onClick_Poster gets a null
	 * feed, but by this point requestImageLoading_posturlS may have tagged the poster view with
	 * "aid:cid", which the listener can read from v.
	 */
	private void setOnClickImage(View view, Feed feed) {
		ImageView user_imv = (ImageView)view.findViewById(R.id.iconXS);
		if (user_imv != null) {
			user_imv.setTag(feed);
			user_imv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mListener.onClick_UserIcon(v, (Feed) v.getTag());
				}
			});
		}
		ImageView poster_imv = (ImageView)view.findViewById(R.id.posturlS_img);
		if (poster_imv != null) {
			poster_imv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mListener.onClick_Poster(v, null);
				}
			});
		}
	}
	
	// 按动态类型生成对应的视图
	public View inflate(Feed feed, int position) {
		View view;
		// UU and UF hide the poster with INVISIBLE, which keeps its space. AU and AF either drop
		// it or load it, depending on postGone. Any other type uses the AF layout and loads no
		// poster.
		switch(feed.renewType()) {
		case FeedType.UU:
			view = inflateFeedUU(feed, position);
			ImageView iv_uu = (ImageView) view.findViewById(R.id.posturlS_img);
			if (iv_uu != null)
				iv_uu.setVisibility(View.INVISIBLE);
			break;
		case FeedType.UF:
			view = inflateFeedUF(feed, position);
			ImageView iv_uf = (ImageView) view.findViewById(R.id.posturlS_img);
			if (iv_uf != null)
				iv_uf.setVisibility(View.INVISIBLE);
			break;
		case FeedType.AU:
			view = inflateFeedAU(feed, position);
			if (postGone) {
				View poster = view.findViewById(R.id.posturlS_img);
				if (poster != null)
					poster.setVisibility(View.GONE);
			} else {
				requestImageLoading_posturlS(view, feed, position);
			}
			break;
		case FeedType.AF:
			view = inflateFeedAF(feed, position);
			if (postGone) {
				View poster = view.findViewById(R.id.posturlS_img);
				if (poster != null)
					poster.setVisibility(View.GONE);
			} else {
				requestImageLoading_posturlS(view, feed, position);
			}
			break;
		default:
			view = inflateFeedAF(feed, position);
			break;
		}
		
		// The avatar is requested for every type after the layout is built, because the target
		// ImageView must already exist.
		requestImageLoading_iconXS(view, feed, position);
		
		return view;
	}
	
	/**
	 * Returns quietly when the view, feed, user or icon URL is missing.
	 */
	void requestImageLoading_iconXS(View view, Feed feed, int position) {
		if(view == null || feed == null) return;
		if(feed.feedUser == null) return;
		if(Function.IsEmptyString(feed.feedUser.iconXS))return;
		
		String iconXS = feed.feedUser.iconXS;
		String fid = feed.fid;
		String uid = feed.feedUser.uid;
		ImageView iv = (ImageView)view.findViewById(R.id.iconXS);
		if(iv != null) {
			// Appending the position keeps the same feed shown at two rows apart; fid "f1", uid
			// "u2", iconXS "a.png" at position 3 gives "f1u2a.pngpos3".
			String id = fid + uid + iconXS + "pos" + position;
			mImageViewCache.put(id, iv);
			ImageRequest.sendImageCmd2Svr(mContext, iconXS, -1, true, id);
		}
	}
	
	/*
	 * 异步从服务器请求一个imgO图片
	 */
	void requestImageLoading_imgO(ImageView feedImgO, Feed feed, int position) {
		if(feedImgO== null || feed == null) return;
		// For fid "9", a view id of 100 and position 2, the key is "fid9typevid100position2". When
		// called for a retweet, feed is feed.rt, so the retweet's fid is used.
		String key = "fid" + feed.fid + "typevid" + feedImgO.getId() + "position" + position;
		mImageViewCache.put(key, feedImgO);

		// The URL requested is feed.feedImgS, with an extra trailing true that the other image
		// requests do not pass.
		ImageRequest.sendImageCmd2Svr(mContext, feed.feedImgS, -1, true, key, true);
	}
	
	/*
	 * 异步从服务器请求poster图片
	 */
	void requestImageLoading_posturlS(View view, Feed feed, int position) {
		if(view == null || feed == null) return;
		String posturlS = null;
		String aid = null;
		String cid = null;
		String fid = feed.fid;
		// A retweeted movie's poster wins over the feed's own movie; if neither has a poster URL,
		// nothing is requested.
		if(feed.rt != null && feed.rt.movie != null && !Function.IsEmptyString(feed.rt.movie.posturlS)) {
			posturlS = feed.rt.movie.posturlS;
			aid = feed.rt.movie.aid;
			cid = feed.rt.movie.cid;
		} else if(feed.movie != null && !Function.IsEmptyString(feed.movie.posturlS)) {
			posturlS = feed.movie.posturlS;
			aid = feed.movie.aid;
			cid = feed.movie.cid;
		}
		
		if(!Function.IsEmptyString(posturlS)) {
			ImageView iv = (ImageView)view.findViewById(R.id.posturlS_img);
			if(iv != null) {
				// The tag "aid:cid" (aid "7", cid "3" gives "7:3") is what a poster click handler
				// can read back from the view.
				iv.setTag(aid + ":" + cid);
				String id = fid + aid + cid + posturlS + "pos" + position;
				mImageViewCache.put(id, iv);
				ImageRequest.sendImageCmd2Svr(mContext, posturlS, -1, true, id);
			}
		}
	}
	
	public View inflateFeedDefault(Feed feed) {
		View view = mInflater.inflate(R.layout.feed_au, null);
		return view;
	}
	
	/**
	 * Assumes feed.feedUser is non-null, since its uname is read without a check.
	 */
	public View inflateFeedAF(Feed feed, int position) {
		View view = mInflater.inflate(R.layout.feed_af, null);
		if(feed != null) {
			// uname
			TextView tv = (TextView) view.findViewById(R.id.rt_uname_tv);
			tv.setText(feed.feedUser.uname + ":");
			
			TextView tv1 = (TextView) view.findViewById(R.id.rt_feedCnt_tv);
			// The feed's own text goes into both text views; if there is a retweet, feedCnt_tv is
			// then overwritten with the retweet's text below.
			tv1.setText(Html.fromHtml(feed.feedCnt));
			TextView tv2 = (TextView) view.findViewById(R.id.feedCnt_tv);
			tv2.setText(Html.fromHtml(feed.feedCnt));
			// rt, reTweet
			if ( feed.rt != null ) {
				TextView tv3 = (TextView) view.findViewById(R.id.feedacting);
				// A missing retweet user gives the literal "null" here, but that string is never
				// shown because of the uname check below.
				String actStr = "<font color=0x0483d0> " + (feed.rt.feedUser != null ? feed.rt.feedUser.uname : null) + " </font>";
				// With the movie clause the line reads user, view-record text, movie name and
				// "(cname)"; when it is hidden or there is no movie, it is just the user followed
				// by ":".
				if(!mHideCname && feed.rt.movie != null) {
					actStr = actStr.concat(feed.rt.movie.feedViewRecordText + "<font color=0x0483d0> " + feed.rt.movie.name + " </font>" + " (" + feed.rt.movie.cname + ") ");
				} else {
					actStr = actStr.concat(":");
				}
				// A null, empty or whitespace-only retweet user name means the original was
				// deleted, so the rt_deleted_str resource is shown instead.
				if (feed.rt.feedUser !=null && feed.rt.feedUser.uname != null && feed.rt.feedUser.uname.trim().length()!=0 ) {
					tv3.setText(Html.fromHtml(actStr));
				} else {
					tv3.setText(mContext.getString(R.string.rt_deleted_str));
				}
				
				View rate_group = view.findViewById(R.id.rate_group);
				if(rate_group != null) {
					if(feed.rt.hasScore()) { // 有评分，显示ratingbar
						rate_group.setVisibility(View.VISIBLE);
						setRatingBar(view, feed.rt.movie.cid, feed.rt.movie.score);
						TextView ilike_tv = (TextView)view.findViewById(R.id.ilike_tv);
						if(ilike_tv != null){
							// The text gets score/2 in whole numbers while the bar gets score/2f,
							// so a score of 9 gives the text 4 and the bar 4.5.
							ilike_tv.setText(GUtils.getRatingText(mContext, feed.rt.movie.score/2, feed.rt.movie.cid));
						}
					} else { 
						// 没有就隐藏整个group
						rate_group.setVisibility(View.GONE);
					}
				}
				
				TextView tv4 = (TextView) view.findViewById(R.id.feedCnt_tv);
				tv4.setText(Html.fromHtml(feed.rt.feedCnt));
				
				// The image slot in the retweet body loads the retweeted feed's image, not the
				// outer feed's.
				setStubImgO((ImageView) view.findViewById(R.id.rt_feedImgO), feed.rt, position);
			} else {
				// 没有转发内容，隐藏转发区域
				View rt_body_view = view.findViewById(R.id.rt_body_view);
				if ( rt_body_view != null ) {
					rt_body_view.setVisibility(View.GONE);
				}
			}
			
			TextView tv4 = (TextView) view.findViewById(R.id.feedAppid_tv);
			// Shows the formatted time, field_delimiter, then "来自 " and the source app text.
			tv4.setText(feed.feedFormatTime+field_delimiter+"来自 "+feed.getFeedAppidText());
			TextView tv5 = (TextView) view.findViewById(R.id.feedRtCount_tv);
			// The leading space separates the count from whatever sits before it in the layout.
			tv5.setText(" " + feed.feedRtCount);
			TextView tv6 = (TextView) view.findViewById(R.id.feedCmtCount_tv);
			tv6.setText(" " + feed.feedCmtCount);
		}
		return view;
	}
	
	public View inflateFeedUF(Feed feed, int position) {
		View view = mInflater.inflate(R.layout.feed_uf, null);
		if(feed != null) {
			TextView tv = (TextView) view.findViewById(R.id.rt_uname_tv);
			// The UF layout fills the same fields as AF, but its acting line always ends in ":"
			// with no movie clause and no rating text.
			tv.setText(feed.feedUser.uname + ":");
			TextView tv1 = (TextView) view.findViewById(R.id.rt_feedCnt_tv);
			tv1.setText(Html.fromHtml(feed.feedCnt));
			
			if ( feed.rt != null ) {
				TextView tv2 = (TextView) view.findViewById(R.id.feedacting);
				String actStr = "<font color=0x0483d0> " + (feed.rt.feedUser != null ? feed.rt.feedUser.uname : null) + " </font>:";
				if (feed.rt.feedUser !=null && feed.rt.feedUser.uname != null && feed.rt.feedUser.uname.trim().length()!=0) {
					tv2.setText(Html.fromHtml(actStr));
				} else {
					tv2.setText(mContext.getString(R.string.rt_deleted_str));
				}
				
				TextView tv3 = (TextView) view.findViewById(R.id.feedCnt_tv);
				tv3.setText(Html.fromHtml(feed.rt.feedCnt));
				
				View rate_group = view.findViewById(R.id.rate_group);
				if(rate_group != null) {
					if(feed.rt.hasScore()) { // 有评分，显示ratingbar
						rate_group.setVisibility(View.VISIBLE);
						setRatingBar(view, feed.rt.movie.cid, feed.rt.movie.score);
					} else { 
						// 没有就隐藏整个group
						rate_group.setVisibility(View.GONE); 
					}
				}
				
				setStubImgO((ImageView) view.findViewById(R.id.rt_feedImgO), feed.rt, position);
			} else {
				View rt_body_view = view.findViewById(R.id.rt_body_view);
				if ( rt_body_view != null ) {
					rt_body_view.setVisibility(View.GONE);
				}
			}

			// 操作
			TextView tv3 = (TextView) view.findViewById(R.id.feedAppid_tv);
			tv3.setText(feed.feedFormatTime+field_delimiter+"来自 "+feed.getFeedAppidText());
			TextView tv4 = (TextView) view.findViewById(R.id.feedRtCount_tv);
			tv4.setText(" " + feed.feedRtCount);
			TextView tv5 = (TextView) view.findViewById(R.id.feedCmtCount_tv);
			tv5.setText(" " + feed.feedCmtCount);
		}
		return view;
	}
	
	void setRatingBarDrawable(String cid, RatingBar nRatingBar) {
		switch(Integer.parseInt(cid)) {
			default:
				break;
		}
	}
	
	/**
	 * A plain post: the author line, the post's own text and image, and the counts, with no
	 * retweet body or rating.
	 */
	public View inflateFeedUU(Feed feed, int position) {
		View view = mInflater.inflate(R.layout.feed_uu, null);
		if(feed != null) {
			TextView tv = (TextView) view.findViewById(R.id.feedacting);
			String actStr = "<font color=0x0483d0> " + feed.feedUser.uname + " </font> :";
			tv.setText(Html.fromHtml(actStr));

			TextView tv2 = (TextView) view.findViewById(R.id.feedCnt_tv);
			tv2.setText(Html.fromHtml(feed.feedCnt));
			TextView tv3 = (TextView) view.findViewById(R.id.feedAppid_tv);
			tv3.setText(feed.feedFormatTime+field_delimiter+"来自 "+feed.getFeedAppidText());
			TextView tv4 = (TextView) view.findViewById(R.id.feedRtCount_tv);
			tv4.setText(" " + feed.feedRtCount);
			TextView tv5 = (TextView) view.findViewById(R.id.feedCmtCount_tv);
			tv5.setText(" " + feed.feedCmtCount);

			setStubImgO((ImageView) view.findViewById(R.id.feedImgO), feed, position);
		}
		return view;
	}

	
	public View inflateFeedAU(Feed feed, int position) {
		View view = mInflater.inflate(R.layout.feed_au, null);
		if(feed != null) {
			
			TextView tv = (TextView) view.findViewById(R.id.feedacting);
			String actStr = "<font color=0x0483d0> " + feed.feedUser.uname + " </font>";
			// Same movie clause as in inflateFeedAF, but built from the feed's own movie and
			// ending with ":".
			if(!mHideCname && feed.movie != null) {
				actStr = actStr.concat(feed.movie.feedViewRecordText + "<font color=0x0483d0> " + feed.movie.name + " </font>" + " (" + feed.movie.cname + ") " + ":");
			} else {
				actStr = actStr.concat(":");
			}
			tv.setText(Html.fromHtml(actStr));
			
			View rate_group = view.findViewById(R.id.rate_group);
			if(rate_group != null) {
				if(feed.hasScore()) { // 有评分，显示ratingbar
					rate_group.setVisibility(View.VISIBLE);
					// The bar and the ilike text follow the same halving as in inflateFeedAF.
					setRatingBar(view, feed.movie.cid, feed.movie.score);
					TextView ilike_tv = (TextView)view.findViewById(R.id.ilike_tv);
					if(ilike_tv != null){
						ilike_tv.setText(GUtils.getRatingText(mContext, feed.movie.score/2, feed.movie.cid));
					}
				} else { // 没有就隐藏整个group
					rate_group.setVisibility(View.GONE); 
				}
			 }
			
			TextView tv2 = (TextView) view.findViewById(R.id.feedCnt_tv);
			tv2.setText(Html.fromHtml(feed.feedCnt));

			setStubImgO((ImageView) view.findViewById(R.id.feedImgO), feed, position);
			
			TextView tv3 = (TextView) view.findViewById(R.id.feedAppid_tv);
			tv3.setText(feed.feedFormatTime+field_delimiter+"来自 "+feed.getFeedAppidText());
			TextView tv4 = (TextView) view.findViewById(R.id.feedRtCount_tv);
			tv4.setText(" " + feed.feedRtCount);
			TextView tv5 = (TextView) view.findViewById(R.id.feedCmtCount_tv);
			tv5.setText(" " + feed.feedCmtCount);
		}
		return view;
	}

	/**
	 * A null view is ignored; otherwise the view is shown and loaded only when the feed has an
	 * image, and removed with GONE when it does not.
	 */
	void setStubImgO(ImageView feedImgO, Feed feed, int position) {
		if(feedImgO == null) return;
		if(feed != null && feed.hasImgO()) {
			feedImgO.setVisibility(View.VISIBLE);
			// 异步从服务器请求图片
			requestImageLoading_imgO(feedImgO, feed, position);
		}else {
			feedImgO.setVisibility(View.GONE);
		}
	}
	
	/**
	 * cid 1 to 4 uses ratingbar and cid 5 uses ratingbar1, each disabled with the other hidden.
	 * Other numbers leave both bars as inflated. An empty cid returns early, but a non-numeric one
	 * makes parseInt throw. The rating is score / 2, so 9 becomes 4.5.
	 */
	protected void setRatingBar(View view,String cid, int score) {
		RatingBar nRatingBar = (RatingBar)view.findViewById(R.id.ratingbar);
		RatingBar nRatingBar1 = (RatingBar) view.findViewById(R.id.ratingbar1);
		
		if(nRatingBar == null || nRatingBar1 == null || Function.IsEmptyString(cid))return;
		switch(Integer.parseInt(cid)) {
			case Keys.CID_TV1:
			case Keys.CID_TV2:
			case Keys.CID_TV3:
			case Keys.CID_TV4:
				nRatingBar.setRating(score / 2f);
				nRatingBar.setVisibility(View.VISIBLE);
				nRatingBar.setEnabled(false);
				nRatingBar1.setVisibility(View.GONE);
				break;
			case Keys.CID_STAR:
				nRatingBar1.setRating(score / 2f);
				nRatingBar1.setVisibility(View.VISIBLE);
				nRatingBar1.setEnabled(false);
				nRatingBar.setVisibility(View.GONE);
				break;
			default:
				break;
		}
	}
	
	/**
	 * A single space placed between the formatted time and the source text in every row.
	 */
	public static final char field_delimiter = ' ';
}
