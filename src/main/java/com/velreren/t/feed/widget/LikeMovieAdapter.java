/*
 * Lists movies by name and poster from a vector fixed at construction. Every getView call inflates
 * a fresh row with no caching or convertView reuse, and it requests the poster under a key that
 * includes the position. getImageView hands out each registered ImageView once, removing it from
 * the map.
 */
package com.velreren.t.feed.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velreren.t.R;
import com.velreren.t.feed.data.Movie;
import com.velreren.t.net.ImageRequest;

import java.util.HashMap;
import java.util.Vector;

/**
 * 显示影片名称和海报的喜欢列表
 */
public class LikeMovieAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private Context mContext;
	private Vector<Movie> mMovieVec;
	private HashMap<String, ImageView> mImageViewCache;
	
	public LikeMovieAdapter(Context context, Vector<Movie> movieVec) {
		mContext = context;
		mInflater = LayoutInflater.from(mContext);
		mMovieVec = movieVec;
		mImageViewCache = new HashMap<String, ImageView>();
	}

	@Override
	public int getCount() {
		return mMovieVec != null ? mMovieVec.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is built each time, so scrolling back requests the poster again under the same
		// key.
		View view = mInflater.inflate(R.layout.samelikes_item, null);
		// name
		TextView movie_tv = (TextView) view.findViewById(R.id.movie_tv);
		Movie movie = mMovieVec.get(position);
		String movieName;
		if (movie != null) {
			movieName = movie.name;
			// load movie posturl
			ImageView posturlS_img = (ImageView) view.findViewById(R.id.posturlS_img);
			// Key is "aid" + aid + ":" + position, e.g. aid "12" at position 3 gives "aid12:3".
			String key = "aid" + movie.aid + ":" + position;
			mImageViewCache.put(key, posturlS_img);
			ImageRequest.sendImageCmd2Svr(mContext, movie.posturlS, -1, true, key);
		}else {
			// A null movie gets an empty name and no poster request.
			movieName = "";
		}
		movie_tv.setText(movieName);
		
		return view;
	}
	
	/**
	 * Returns the view registered under the key and removes it, so a second call with the same key
	 * returns null.
	 */
	public ImageView getImageView(String key) {
	    ImageView iv = mImageViewCache.get(key);
	    mImageViewCache.remove(key);
	    return iv;
	}
}
