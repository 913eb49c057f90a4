/*
 * Adapts a list of RecommendItem into poster rows, optionally numbered as a ranking. The list can
 * be replaced, appended to or extended. getView inflates a row, shows m_name with m_cname in
 * brackets, and requests the poster tagged with the position. It also stores the row's ImageView
 * under that position for getImageView.
 */
package com.velreren.t.data.http;

import android.content.Context;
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

public class RecommendAdapter extends BaseAdapter {
	private Context context;
	private List<RecommendItem> m_list;
	private HashMap<Integer, ImageView> m_imageCache;
	private boolean mIsRank;

	public RecommendAdapter(Context _context) {
		this.context = _context;
		this.m_list = new LinkedList<RecommendItem>();
		this.m_imageCache = new HashMap<Integer, ImageView>();
	}
	
	/**
	 * Returns its argument unchanged, so it can be used inline in a condition.
	 */
	public boolean setAsRank(boolean isRank) {
		mIsRank = isRank;
		return isRank;
	}

	@Override
	public int getCount() {
		return this.m_list.size();
	}

	@Override
	public Object getItem(int position) {
		return this.m_list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView = null;
		if (m_list.size() == 0) {
			//empty
			TextView tv = new TextView(context);
			tv.setText("您还没有想看内容!");
			rowView = tv;
		} else {
			RecommendItem item = m_list.get(position);

			rowView = View.inflate(context, R.layout.qiyi_fv_listitem_rank, null);

			TextView tv_num = (TextView) rowView.findViewById(R.id.rank_tv);
			// Rank is position plus one, so row 0 shows "1"; the null check lets a layout without
			// rank_tv skip numbering.
			if (mIsRank && tv_num != null) {
				tv_num.setText("" + (position + 1));
			}

			ImageView movie_img = (ImageView) rowView.findViewById(R.id.posterImage);

			TextView itemName = (TextView) rowView.findViewById(R.id.itemName);
			// String.concat throws on null, so m_name and m_cname must be set; e.g. "Avatar" and
			// "Movie" give "Avatar(Movie)".
			itemName.setText(item.m_name.concat("(").concat(item.m_cname).concat(")"));//使用方法，字符串连接
			
			//request the poster
			if (!Function.IsEmptyString(item.m_posturlL)) {
				ImageRequest.sendImageCmd2Svr(this.context, item.m_posturlL, 0,
						false, position);
				this.m_imageCache.put(position, movie_img);
			}
		}
		
		return rowView;
	}

	public void setList(List<RecommendItem> _list) {
		this.m_list = _list;
	}
	
	public void appendList(List<RecommendItem> _list){
		if(_list == null || _list.size() == 0)return;
		// A non-empty current list grows in place. An empty or null one is replaced by the
		// incoming list itself, which the adapter then shares.
		if(m_list != null && m_list.size() != 0)
			m_list.addAll(_list);
		else
			m_list= _list;
		this.notifyDataSetChanged();
	}

	public void addList_more(List<RecommendItem> _list){
		if(_list == null || _list.size() == 0)return;
		// Unlike appendList, this always adds into m_list, which must be non-null and modifiable.
		m_list.addAll(_list);
		this.notifyDataSetChanged();
	}
	public ImageView getImageView(int pos) {
		return this.m_imageCache.get(pos);
	}
}
