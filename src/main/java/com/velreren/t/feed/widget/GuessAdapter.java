/*
 * Shows recommendation rows, each saying which liked movie led to which suggested movie, with the
 * suggestion's time and poster. getView builds each row once and caches it by position, trimmed
 * the same way as FeedAdapter.reduceMemoryCost. Poster views go into the public mImageViewCache
 * under a key that is also sent with the image request, so whatever receives the image can find
 * the view.
 */
package com.velreren.t.feed.widget;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velreren.t.R;
import com.velreren.t.feed.data.GuessItem;
import com.velreren.t.net.ImageRequest;
import com.velreren.t.utility.Function;
import com.velreren.t.utils.Keys;

import java.util.HashMap;
import java.util.Vector;

public class GuessAdapter extends BaseAdapter {
	private Vector<GuessItem> mDataVec = null;
	/**
	 * Rows keyed by list position; a cached row is returned as is until reset clears it.
	 */
	private HashMap<Integer, View> mViewCache = null;
	// 缓存ImageView，在之后获取到图片后更改图片
	public HashMap<String, ImageView> mImageViewCache = new HashMap<String, ImageView>();
	private Context mContext = null;
	private LayoutInflater mInflater = null;

	public GuessAdapter(Context context) {
		mContext = context;
		mInflater = LayoutInflater.from(mContext);
		mViewCache = new HashMap<Integer, View>();
	}

	public void setData(Vector<GuessItem> guessVec) {
		mDataVec = guessVec;
	}

	/**
	 * Clears the caches and redraws at once, so rows are rebuilt from the current data.
	 */
	public void reset() {
		mViewCache.clear();
		mImageViewCache.clear();
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mDataVec != null ? mDataVec.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	/**
	 * Drops the rows FEEDLIST_CACHE_STEP positions behind and ahead only after the cache grows
	 * past FEEDLIST_CACHE_MAX_NUM entries.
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
		reduceMemoryCost(position);
		
		// Needs setData first; convertView is not reused.
		GuessItem dataItem = mDataVec.get(position);
		View view = mViewCache.get(position);
		if(view == null) {
			view = inflaterGuessItemViewBy(dataItem);
			mViewCache.put(position, view); // cache this view
		}
		return view;
	}

	private View inflaterGuessItemViewBy(GuessItem dataItem) {
		View view = mInflater.inflate(R.layout.guess_item, null);

		TextView sourceMovie_tv = (TextView) view
				.findViewById(R.id.sourceMovie_tv);
		if (dataItem != null) {
			
			// Without a source movie the line is only the lead-in phrase followed by "向你推荐".
			String actStr = "根据你喜欢 ";
			// sourceMovie_tv
			if (dataItem.sourceMovie != null) {
				actStr = actStr.concat("<font color=0x0483d0> " + dataItem.sourceMovie.name + " </font>(" + dataItem.sourceMovie.cname + ")");
			}
			actStr = actStr.concat("向你推荐");
			sourceMovie_tv.setText(Html.fromHtml(actStr));

			// guessMovie_tv
			if (dataItem.guessMovie != null) {
				TextView guessMovie_tv = (TextView) view
						.findViewById(R.id.guessMovie_tv);
				guessMovie_tv.setText(dataItem.guessMovie.name);
				
				// formatTime_tv
				TextView formatTime_tv = (TextView) view
						.findViewById(R.id.formatTime_tv);
				formatTime_tv.setText(dataItem.guessMovie.formatTime);
				
				// posturlS_img
				ImageView iv = (ImageView) view.findViewById(R.id.posturlS_img);
				if (!Function.IsEmptyString(dataItem.guessMovie.posturlS)){
					// guessMovie aid "5" and sourceMovie aid "9" give "aid59". Position is not
					// part of the key, so two rows with the same pair share a key, and the later
					// row's ImageView replaces the earlier one.
					String itemId = "aid";
					if (dataItem.guessMovie.aid != null){
						itemId = itemId.concat(dataItem.guessMovie.aid);
					}
					if (dataItem.sourceMovie != null && dataItem.sourceMovie.aid != null){
						itemId = itemId.concat(dataItem.sourceMovie.aid);
					}
					mImageViewCache.put(itemId, iv);
					ImageRequest.sendImageCmd2Svr(mContext, dataItem.guessMovie.posturlS, -1, true, itemId);
				}
			}
			
		}
		return view;
	}
	
	@Override
	public void notifyDataSetChanged() {
		// Only delegates to BaseAdapter.
		super.notifyDataSetChanged();
	}

}
