/*
 * Adapts a list of followed users into list-view rows, each showing avatar, gender icon, name, fan
 * count and location. getView builds each row from the qy_attentionitem layout. When a user has a
 * large icon URL, it sends an image request tagged with the row position and stores the row's
 * ImageView under that same position. getImageView later hands that ImageView out once, keyed by
 * the position. setList swaps in a new list and clears both caches, while addList_more appends to
 * the list and notifies observers.
 */
package com.velreren.t.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velreren.t.R;
import com.velreren.t.data.AttentionUserItem;
import com.velreren.t.net.ImageRequest;
import com.velreren.t.utility.Function;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AttentionAdapter extends BaseAdapter {
	private Context context;
	/**
	 * After setList this is the caller's own list object, so addList_more appends into that same
	 * object.
	 */
	private List<AttentionUserItem> list;
	private LayoutInflater mFactory;
	private HashMap<Integer, View> viewCache;
	private HashMap<Integer, ImageView> imageCache;

	public AttentionAdapter(Context ctx) {
		context = ctx;
		viewCache = new HashMap<Integer, View>();
		imageCache = new HashMap<Integer, ImageView>();
		list = new ArrayList<AttentionUserItem>();
		mFactory = LayoutInflater.from(context);
	}
	
	/**
	 * Clears the caches but does not call notifyDataSetChanged.
	 */
	public void setList(List<AttentionUserItem> _list) {
		list = _list;
		reset();
    }
	
	public void addList_more(List<AttentionUserItem> _list) {
		if (null == _list || _list.size() == 0) {
			return;
		}
		list.addAll(_list);
        notifyDataSetChanged();
	}
	
	public void reset() {
    	imageCache.clear();
    	viewCache.clear();
    }
	
	public List<AttentionUserItem> getUserList() {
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

	public View getView(int position, View convertView, ViewGroup parent) {
		View view = viewCache.get(position);
		if (null != view) {
			return view;
		}
		AttentionUserItem friendItem = list.get(position);
		View friend_View = mFactory.inflate(R.layout.qy_attentionitem, null);
		ImageView userImg = (ImageView) friend_View.findViewById(R.id.user_img);
		TextView friend_Name = (TextView)friend_View.findViewById(R.id.user_name);
		TextView fan_Count = (TextView)friend_View.findViewById(R.id.user_fanscount);
		TextView address = (TextView)friend_View.findViewById(R.id.user_addr);
		
		//gender
		ImageView userSexIcon = (ImageView) friend_View.findViewById(R.id.user_sex_icon);
		// Gender "1" picks the male icon; any other value, including an empty string, picks the
		// female one.
		userSexIcon.setImageDrawable(friendItem.feedUserItem.gender.equals("1")?
				context.getResources().getDrawable(R.drawable.male1)
			:context.getResources().getDrawable(R.drawable.female1));
		
		friend_Name.setText(friendItem.feedUserItem.uname);	
		fan_Count.setText(friendItem.fansNum);		
		// Province and city are joined with no separator.
		address.setText(friendItem.province + friendItem.citiy);	
		
		//头像
		if(!Function.IsEmptyString(friendItem.feedUserItem.iconL)){
			ImageView posterImage = (ImageView) friend_View.findViewById(R.id.user_img);
			ImageRequest.sendImageCmd2Svr(context, friendItem.feedUserItem.iconL, 0, false, position);
			imageCache.put(position, posterImage);
		}
		
		return friend_View;
	}
	
	/**
	 * Returns the ImageView stored for pos and removes it, so a second call for the same position
	 * returns null until getView registers one again.
	 */
	public ImageView getImageView(int pos) {
		 ImageView iv = imageCache.get(pos);
		 imageCache.remove(pos);
		 return iv;
	}
}
