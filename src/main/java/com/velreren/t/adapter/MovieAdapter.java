/*
 * Lists movies as rows with a large poster, the name and a cancel button. getView inflates
 * qy_listenitem. For the owner, the button sends a cancel request with the movie id and row
 * position; for anyone else it turns into a disabled arrow. When a large poster URL exists,
 * getView sends an image request tagged with the position and stores the poster ImageView under
 * that position, and getImageView hands it out once.
 */
package com.velreren.t.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.velreren.t.R;
import com.velreren.t.data.FeedMovieItem;
import com.velreren.t.net.HttpRequest;
import com.velreren.t.net.ImageRequest;
import com.velreren.t.utility.Function;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MovieAdapter extends BaseAdapter{
	private Context context;
	private List<FeedMovieItem> list;
	private LayoutInflater mFactory;
	private HashMap<Integer, ImageView> mImageViewCache;
	private HashMap<Integer, View> mViewCache;
	private boolean isMyself;

	public MovieAdapter(Context _context) {
		context = _context;
		mImageViewCache = new HashMap<Integer, ImageView>();
		mViewCache = new HashMap<Integer, View>();
		list = new ArrayList<FeedMovieItem>();
		mFactory = LayoutInflater.from(context);
	}
	
	public void addList_more(List<FeedMovieItem> _list) {
		if (null == _list || _list.size() == 0) {
			return;
		}
		list.addAll(_list);
        notifyDataSetChanged();
	}
	
	/**
	 * Keeps the caller's list reference and clears the caches without notifying observers;
	 * addList_more then appends into that same list.
	 */
	public void setList(List<FeedMovieItem> _list) {
		list = _list;
		reset();
    }
	
	public void reset() {
    	mViewCache.clear();
    	mImageViewCache.clear();
    }
	
	public void setIsMyself(boolean _isMyself) {
		isMyself = _isMyself;
	}
	
	public List<FeedMovieItem> getUserList() {
        return list;
    }

	public int getCount() {
		return list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}
	
	/**
	 * Removes by index and notifies; cached views and ImageViews stay under their old positions.
	 */
	public void removeItem(int position) {
		list.remove(position);
		notifyDataSetChanged();
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View view = mViewCache.get(position);
		if (null != view) {
			return view;
		}
		View rowView = mFactory.inflate(R.layout.qy_listenitem, null);
		
		final FeedMovieItem movieitem = list.get(position);
		// The listener captures the position the row was built for, so a click cancels whatever
		// item sits at that index when tapped.
		final int pos = position;
		
		ImageView movie_Img = (ImageView) rowView.findViewById(R.id.movie_img);
		TextView movie_name = (TextView)rowView.findViewById(R.id.movie_name);	
		movie_name.setText(movieitem.movie.name);
		
		Button btn_cancel = (Button)rowView.findViewById(R.id.cancle_listen);
		// The owner's button keeps the layout's own look; only a click listener is added.
		if (isMyself) {
			btn_cancel.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					FeedMovieItem movie = (FeedMovieItem) getItem(pos);
					HttpRequest.sendCancelListenCmd2Svr(context, movie.movie.aid, pos);
				}
			});
		} else {
			btn_cancel.setText("");
			btn_cancel.setBackgroundColor(Color.TRANSPARENT);
			btn_cancel.setCompoundDrawablesWithIntrinsicBounds(0, 0,R.drawable.arrow_selector, 0);
		  	btn_cancel.setClickable(false);
		  	btn_cancel.setEnabled(false);
		}
		
		//海报
		if(!Function.IsEmptyString(movieitem.movie.posturlL)){
			ImageRequest.sendImageCmd2Svr(context, movieitem.movie.posturlL, 0, false, position);
			mImageViewCache.put(position, movie_Img);
		}
		
		return rowView;
	}
	
	/**
	 * Removes the entry as it returns it, so a second call for the same pos gives null.
	 */
	public ImageView getImageView(int pos) {
		 ImageView iv = mImageViewCache.get(pos);
		 mImageViewCache.remove(pos);
		 return iv;
	}
}
