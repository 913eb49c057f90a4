/*
 * Adapts SearchUserItem results into the qy_attentionitem rows that AttentionAdapter also uses,
 * showing avatar, name, fan count, location and a gender icon. Results can be set or appended.
 * getView inflates a fresh row on each call. For items with an iconL URL, it sends an image
 * request tagged with the position and records that row's ImageView for lookup through
 * getImageView.
 */
package com.velreren.t.data.http;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velreren.t.R;
import com.velreren.t.net.ImageRequest;
import com.velreren.t.utility.Function;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public class SearchUserAdapter extends BaseAdapter {
	private Context context;
	/**
	 * Keyed by position; a later getView for the same position replaces the entry.
	 */
	private HashMap<Integer, ImageView> imageCache;
	private List<SearchUserItem> list;
	
	public SearchUserAdapter(Context ctx){
		this.context = ctx;
		imageCache = new HashMap<Integer, ImageView>();
		list = new LinkedList<SearchUserItem>();
	}
	
	public void setList(List<SearchUserItem> _list){
		this.list = _list;
	}
	
	public void appendList(List<SearchUserItem> _list){
		if(_list == null || _list.size() == 0)return;
		// A non-empty list grows in place; otherwise the incoming list becomes the backing list by
		// reference. Null or empty input returns before notifying.
		if(list != null && list.size() != 0)
			list.addAll(_list);
		else
			list= _list;
		this.notifyDataSetChanged();
	}
	/**
	 * Returns the live backing list, so edits made through it change what the adapter shows once
	 * notified.
	 */
	public List<SearchUserItem> getUserList(){
		return this.list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View friend_View = null;
		if(list.size() == 0){
			TextView tv = new TextView(context);
			tv.setText("您还没有关注好友!");
			tv.setTextColor(Color.TRANSPARENT);
			friend_View = tv;
		}
		else{
			SearchUserItem friendItem = list.get(position);		//get the friend item at the specified position
			friend_View = View.inflate(context, R.layout.qy_attentionitem, null);
			ImageView user_img = (ImageView)friend_View.findViewById(R.id.user_img);
			TextView userTV = (TextView)friend_View.findViewById(R.id.user_name);
			TextView fanstv = (TextView)friend_View.findViewById(R.id.user_fanscount);
			TextView addrtv = (TextView)friend_View.findViewById(R.id.user_addr);
			ImageView genderIV = (ImageView)friend_View.findViewById(R.id.user_sex_icon);
			// Only "1" selects the male icon, and gender must be non-null.
			genderIV.setImageDrawable(friendItem.gender.equals("1")?
					context.getResources().getDrawable(R.drawable.male1):
					context.getResources().getDrawable(R.drawable.female1));
			userTV.setText(friendItem.uname);
			// Appending "" turns the int into text; TextView.setText(int) would instead look the
			// number up as a string resource ID.
			fanstv.setText(friendItem.fansNum + "");
			// No separator is added: "Zhejiang" plus "Hangzhou" shows "ZhejiangHangzhou".
			addrtv.setText(friendItem.province + friendItem.city);
			if(!Function.IsEmptyString(friendItem.iconL)){
				user_img = (ImageView)friend_View.findViewById(R.id.user_img);
				ImageRequest.sendImageCmd2Svr(this.context, friendItem.iconL, 0, false, position);
				this.imageCache.put(position, user_img);
			}
		}
		return friend_View;
	}

	public ImageView getImageView(int pos) {
		return this.imageCache.get(pos);
	}
}
