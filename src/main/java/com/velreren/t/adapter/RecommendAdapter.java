/*
 * Shows recommended items as rows with a poster and a "name(cname)" title, built from the
 * qiyi_fv_listitem layout. When an item has a small poster URL, getView stores its ImageView by
 * position. It then starts a daemon thread that posts a message to imageHandler with that position
 * in the what field. onReceiveMessage runs on the handler's thread, takes the ImageView out of the
 * cache and sets the bitmap only when one is attached.
 */
package com.velreren.t.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velreren.t.R;
import com.velreren.t.data.http.RecommendItem;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public class RecommendAdapter extends BaseAdapter
{
	private Context context;
	private List<RecommendItem> m_list;
	private HashMap<Integer, ImageView> mImageViewCache;
	private HashMap<Integer, View> mViewCache;
	
	public RecommendAdapter(Context _context) 
	{
		context = _context;
		m_list = new LinkedList<RecommendItem>();
		mImageViewCache = new HashMap<Integer, ImageView>();
		mViewCache = new HashMap<Integer, View>();
	}
	
	public void reset() {
		mViewCache.clear();
		mImageViewCache.clear();
	}
	
	public int getCount()
	{
		return m_list.size();
	}

	public Object getItem(int position) 
	{
		return m_list.get(position);
	}

	public long getItemId(int position) 
	{
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent)
	{
		View view = mViewCache.get(position);
		if (null != view) {
			return view;
		}
		// With an empty list the adapter returns a plain TextView carrying a fixed message instead
		// of a row.
		if (m_list.size() == 0) {
			TextView textView = new TextView(context);
			textView.setText("您还没有想看内容!");
			view = textView;
		} else {
			RecommendItem item = m_list.get(position);
			final int pos = position;
			View rowView = View.inflate(context, R.layout.qiyi_fv_listitem, null);
			final ImageView posterImage = (ImageView) rowView.findViewById(R.id.posterImage);
			TextView itemName = (TextView)rowView.findViewById(R.id.itemName);
			// E.g. m_name "A" with m_cname "B" shows "A(B)".
			itemName.setText(item.m_name.concat("(").concat(item.m_cname).concat(")"));
			if(!item.m_posturlS.equals(""))
			{
				mImageViewCache.put(position, posterImage);
				// no bitmap is loaded; the handler receives an empty message for this position
		        Thread thread = new Thread(){
		            @Override
		            public void run() {
		               super.run();
		               Bitmap bitmap = null;
		               Message message = new Message();
		               message.obj = bitmap;
		               message.what = pos;
		               imageHandler.sendMessage(message);
		            }
		        };
		        thread.setDaemon(true);
		        thread.start();
			}
			view = rowView;
		}
		return view;
	}
	
	/**
	 * Replaces the list reference only; the caches are not cleared and observers are not notified.
	 */
	public void setList(List<RecommendItem> _list)
	{
		m_list = _list;
	}
	
    /**
     * Created with the no-argument Handler constructor, so messages run on the looper of the
     * thread that builds the adapter.
     */
    Handler imageHandler = new Handler() {
        public void handleMessage(Message msg) {
        	onReceiveMessage(msg);
        }
    };
    
    private void onReceiveMessage(Message msg) {
		ImageView imageView = mImageViewCache.get(msg.what);
		// The cache entry is removed even when no bitmap came with the message.
		mImageViewCache.remove(msg.what);
		Bitmap bitmap = (Bitmap)msg.obj;
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
		}
	}
}
