/*
 * Lists movies as rows with poster, name and a cancel button, for a type code given at
 * construction. getView first runs reduceMemoryCost to trim the view cache around the current
 * position, then inflates qy_listenitem. For the owner (setIsMyself true), the cancel button sends
 * a cancel request carrying the movie id, nType and the row position; for anyone else it becomes a
 * disabled arrow. When a medium poster URL exists, the poster ImageView is stored by position for
 * getImageView to hand out once.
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

public class LookedMovieAdapter extends BaseAdapter {
	private Context context;
	private List<FeedMovieItem> list;
	private LayoutInflater mFactory;
	private HashMap<Integer, ImageView> mImageViewCache;
	private HashMap<Integer, View> mViewCache;
	private boolean isMyself;
	/**
	 * Passed unchanged with every cancel request.
	 */
	private int nType = 0;

	public LookedMovieAdapter(Context _context, int nType) {
		context = _context;
		mImageViewCache = new HashMap<Integer, ImageView>();
		mViewCache = new HashMap<Integer, View>();
		list = new ArrayList<FeedMovieItem>();
		this.nType = nType;
		mFactory = LayoutInflater.from(context);
	}
	
	public void reset() {
		mViewCache.clear();
		mImageViewCache.clear();
	}
	
	public void setList(List<FeedMovieItem> _list) {
		list = _list;
		reset();
    }
	
	public void addList_more(List<FeedMovieItem> _list) {
		if (null == _list || _list.size() == 0) {
			return;
		}
		list.addAll(_list);
        notifyDataSetChanged();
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

	public FeedMovieItem getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}
	
	// Memory Cache Optimization
	private void reduceMemoryCost(int position) {
		if (mViewCache.size() > 30) {
			if (position > 15) {
				mViewCache.remove(position - 15);
			}
			if (position + 15 < mViewCache.size()) {
				mViewCache.remove(position + 15);
			}
		}
	}
	
	
	public View getView(int position, View convertView, ViewGroup parent) {
		reduceMemoryCost(position);
		View view = mViewCache.get(position);
		if (null != view) {
			return view;
		}
		FeedMovieItem movieitem = list.get(position);
		view = mFactory.inflate(R.layout.qy_listenitem, null);
		
		ImageView movie_Img = (ImageView) view.findViewById(R.id.movie_img);
		TextView movie_name = (TextView)view.findViewById(R.id.movie_name);	
		movie_name.setText(movieitem.movie.name);
		
		Button btn_cancel = (Button)view.findViewById(R.id.cancle_listen);
		if (null != btn_cancel) {
			// The click handler reads the position back from this tag rather than capturing it.
			btn_cancel.setTag(position);
		}
		if (isMyself) {
			btn_cancel.setBackgroundResource(R.drawable.delete_bg);
			btn_cancel.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					int pos = (Integer) v.getTag();
					FeedMovieItem movie = getItem(pos);
					HttpRequest.sendCancelLookedCmd2Svr(context, movie.movie.aid, nType, pos);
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
		if(!Function.IsEmptyString(movieitem.movie.posturlM)){
			ImageRequest.sendImageCmd2Svr(context, movieitem.movie.posturlM, 0, false, position);
			mImageViewCache.put(position, movie_Img);
		}
		
		return view;
	}
	
	/**
	 * Removes by index and notifies; the position-keyed caches are left as they are.
	 */
	public void remove(int position) {
		list.remove(position);
		notifyDataSetChanged();
	}
	
	/**
	 * Returns and forgets the poster view for pos, so it is handed out once.
	 */
	public ImageView getImageView(int pos) {
		 ImageView iv = mImageViewCache.get(pos);
		 mImageViewCache.remove(pos);
		 return iv;
	}

}
