/*
 * Callbacks for taps on a feed row's user icon and poster image.
 */
package com.velreren.t.feed.widget;

import android.view.View;

import com.velreren.t.feed.data.Feed;

public interface OnFeedItemClickListener {
	public void onClick_UserIcon(View view, Feed feed);
	public void onClick_Poster(View view, Feed feed);
}
