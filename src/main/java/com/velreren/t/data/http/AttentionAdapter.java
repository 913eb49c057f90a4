/*
 * Adapts a list of AttentionUserItem into rows showing avatar, name, fan count, location and a
 * gender icon. getView inflates a fresh row on every call and fills it from the item and its
 * FeedUserItem. When the item has an iconL URL, it sends an image request tagged with the row
 * position and stores that row's ImageView under the same position. getImageView maps a position
 * back to that view.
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AttentionAdapter extends BaseAdapter {
	private Context context;
	/**
	 * Keyed by row position; each getView call for an item with an icon overwrites the entry with
	 * the newest inflated view.
	 */
	private HashMap<Integer, ImageView> imageCache;
	private List<AttentionUserItem> list;
	/**
	 * Swaps the backing list without notifying, so callers must call notifyDataSetChanged; a null
	 * list makes getCount throw.
	 */
	public void setList(List<AttentionUserItem> _list){
		this.list = _list;
	}
	public List<AttentionUserItem> getUserList(){
		return this.list;
	}
	public AttentionAdapter(Context ctx){
		this.context = ctx;
		imageCache = new HashMap<Integer, ImageView>();
		list = new ArrayList<AttentionUserItem>();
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
			AttentionUserItem friendItem = list.get(position);		//get the friend item at the specified position
			friend_View = View.inflate(context, R.layout.qy_attentionitem, null);
			ImageView user_img = (ImageView)friend_View.findViewById(R.id.user_img);
			TextView userTV = (TextView)friend_View.findViewById(R.id.user_name);
			TextView fanstv = (TextView)friend_View.findViewById(R.id.user_fanscount);
			TextView addrtv = (TextView)friend_View.findViewById(R.id.user_addr);
			ImageView genderIV = (ImageView)friend_View.findViewById(R.id.user_sex_icon);
			// Only gender "1" picks the male icon, and any other value picks the female one; a
			// null gender throws NullPointerException.
			genderIV.setImageDrawable(friendItem.feedUserItem.gender.equals("1")?
					context.getResources().getDrawable(R.drawable.male1):
					context.getResources().getDrawable(R.drawable.female1));
			userTV.setText(friendItem.feedUserItem.uname);
			fanstv.setText(friendItem.fansNum);
			// Joined with no separator, e.g. "Zhejiang" and "Hangzhou" give "ZhejiangHangzhou"; a
			// null part prints as "null".
			addrtv.setText(friendItem.province + friendItem.citiy);
			if(!Function.IsEmptyString(friendItem.feedUserItem.iconL)){
				user_img = (ImageView)friend_View.findViewById(R.id.user_img);
				ImageRequest.sendImageCmd2Svr(this.context, friendItem.feedUserItem.iconL, 0, false, position);
				this.imageCache.put(position, user_img);
			}
		}
		return friend_View;
	}
	public ImageView getImageView(int pos) {
		return this.imageCache.get(pos);
	}
}
