/*
 * Binds one Feed's photo and score onto the views of a list row. setStubImgO shows the image view
 * only when the feed has a non-blank original-size image URL. It stores that URL in the view's tag
 * and attaches a click listener that reads the tag back and hands it to
 * QyIssuePhotoBrowser.callPhotoBrowser. It then asks ImageRequest to load the small image, keyed
 * by the view id and the feed id. setRatingBar hides the whole rating group unless the movie has a
 * positive score; otherwise it picks one of two RatingBars by the movie's cid and shows the score
 * halved as a read-only rating.
 */
package com.velreren.t.feed;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;

import com.velreren.t.R;
import com.velreren.t.feed.data.Feed;
import com.velreren.t.issue.QyIssuePhotoBrowser;
import com.velreren.t.net.ImageRequest;
import com.velreren.t.utility.Function;
import com.velreren.t.utils.Keys;

public class FeedControler {
	public static void setOnClickImgO(ImageView feedImgO, final Context context)
	{
		feedImgO.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The URL is the tag set in setStubImgO, so the tag has to be set before the user
				// can click; an unset tag passes null to the photo browser.
				String url = (String)v.getTag();
				QyIssuePhotoBrowser.callPhotoBrowser(context, url);
			}
		});
	}
	
	public static void setStubImgO(Context context, ImageView feedImgO, Feed curFeed)
	{
		if(feedImgO == null || curFeed == null) 
		{
			return;
		}
		if(curFeed.hasImgO()) 
		{
			feedImgO.setVisibility(View.VISIBLE);
			feedImgO.setTag(curFeed.feedImgO);
			FeedControler.setOnClickImgO(feedImgO, context);
			// Only the small image goes into the view; the original-size URL stays in the tag for
			// the photo browser.
			ImageRequest.sendImageCmd2Svr(context, curFeed.feedImgS, feedImgO.getId(), false, curFeed.fid, true);
		}
		else
		{
			feedImgO.setVisibility(View.GONE);
		}
	}
	public static void setRatingBar(View rate_group, Feed curFeed)
	{
		if(rate_group==null) return;
		// A null feed, a feed without a movie, or a score of 0 or less all hide the group, so no
		// stale rating stays visible on a reused row.
		if(curFeed==null||!curFeed.hasScore())
		{
			rate_group.setVisibility(View.GONE);
			return;
		}
		rate_group.setVisibility(View.VISIBLE);
		String cid = curFeed.movie.cid;
		int score = curFeed.movie.score;
		RatingBar nRatingBar = (RatingBar)rate_group.findViewById(R.id.ratingbar);
		RatingBar nRatingBar1 = (RatingBar)rate_group.findViewById(R.id.ratingbar1);
		if(nRatingBar==null||nRatingBar1==null||Function.IsEmptyString(cid)) return;
		// cid must be a decimal integer string, or parseInt throws NumberFormatException; a cid
		// matching no case leaves both bars as they were while the group stays visible.
		switch(Integer.parseInt(cid)){
		// Example: a score of 7 shows as 3.5 stars in the first bar, which is disabled so the user
		// cannot change it.
		case Keys.CID_TV1:
			 // score除以2 
			 nRatingBar.setRating(score / 2f);
			 nRatingBar.setVisibility(View.VISIBLE);
			 nRatingBar.setEnabled(false);
			 nRatingBar1.setVisibility(View.GONE);
			break;
		case Keys.CID_TV2:
			 // score除以2 
			 nRatingBar.setRating(score / 2f);
			 nRatingBar.setVisibility(View.VISIBLE);
			 nRatingBar.setEnabled(false);
			 nRatingBar1.setVisibility(View.GONE);
			break;
		case Keys.CID_TV3:
			// score除以2 
			nRatingBar.setRating(score / 2f);
			nRatingBar.setVisibility(View.VISIBLE);
			nRatingBar.setEnabled(false);
			nRatingBar1.setVisibility(View.GONE);
			break;
		case Keys.CID_TV4:
			 // score除以2 
			 nRatingBar.setRating(score / 2f);
			 nRatingBar.setVisibility(View.VISIBLE);
			 nRatingBar.setEnabled(false);
			 nRatingBar1.setVisibility(View.GONE);
			break;
		// The star cid uses the second bar instead and hides the first.
		case Keys.CID_STAR:
			// score除以2 
			nRatingBar1.setRating(score / 2f);
			nRatingBar1.setVisibility(View.VISIBLE);
			nRatingBar1.setEnabled(false);
			nRatingBar.setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}
}
