/*
 * Turns a list of feed comments into rows showing avatar, time, content and a coloured author
 * line. getView inflates qy_commentitem. When isMyself is set, it shows a summary line whose
 * prefix depends on the comment type; otherwise that line is hidden. Tapping the avatar opens the
 * commenter's detail screen. When the commenter has a small icon URL, getView stores the avatar
 * ImageView under the row position and then sends an image request carrying that position, and
 * getImageView hands the view out once. setIsMyself and setUid feed the choices made inside
 * getView.
 */
package com.velreren.t.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velreren.t.QyUserDetailsActivity;
import com.velreren.t.R;
import com.velreren.t.data.FeedCommentItem;
import com.velreren.t.debug.Log;
import com.velreren.t.net.ImageRequest;
import com.velreren.t.utility.Function;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public class CommentAdapter extends BaseAdapter {
	Context context;
	List<FeedCommentItem> conmmentList;
	private LayoutInflater mFactory;
	private HashMap<Integer, ImageView> imageCache ;
	private HashMap<Integer, View> viewCache;
	/**
	 * Set by setIsMyself; it controls the summary line and whether replies aimed at mUid name
	 * their target.
	 */
	private boolean isMyself;
	private String mUid;
	
	public CommentAdapter(Context _context) {
		context = _context;
		conmmentList = new LinkedList<FeedCommentItem>();
		imageCache = new HashMap<Integer, ImageView>();
		viewCache = new HashMap<Integer, View>();
		mFactory = LayoutInflater.from(context);
	}
	
	/**
	 * Keeps the caller's list reference and clears the caches without notifying observers.
	 */
	public void setCommentList(List<FeedCommentItem> _conmmentList) {
		conmmentList = _conmmentList;
		reset();
	}
	
	public void addCommentList_more(List<FeedCommentItem> _conmmentList) {
		if (null == _conmmentList || _conmmentList.size() == 0) {
			return;
		}
		conmmentList.addAll(_conmmentList);
        notifyDataSetChanged();
	}
	
	public void reset() {
    	imageCache.clear();
    	viewCache.clear();
    }
	
	public void setUid(String uid)  {
		mUid = uid;
	}
	
	public void setIsMyself(boolean _isMyself) {
		isMyself = _isMyself;
	}
	
	public List<FeedCommentItem> getUserList() {
        return conmmentList;
    }

	public int getCount() {
		return conmmentList.size();
	}

	public Object getItem(int position) {
		return conmmentList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View view = viewCache.get(position);
		if (null != view) {
			return view;
		}
		final FeedCommentItem conmmentItem = conmmentList.get(position);	
		View conmmentView = mFactory.inflate(R.layout.qy_commentitem, null);
		
		View reply_uid_view = conmmentView.findViewById(R.id.reply_uid_view);
		if (null != reply_uid_view) {
			if (isMyself) {
				reply_uid_view.setVisibility(View.VISIBLE);
				if (null != conmmentItem) {
					TextView conmmentSummary = (TextView)conmmentView.findViewById(R.id.conmment_Summary);
					
					//0 表示最新回复
					//1 表示用户回复的转发微博内容
					int type = 0;
					// A missing or non-numeric cmtType leaves type at 0, so it gets the
					// reply_comment prefix.
					try {
						type = Integer.parseInt(conmmentItem.cmtType);
					} catch (NumberFormatException e) {
						e.printStackTrace();
					}
					switch (type) {
					case 0:
						conmmentSummary.setText(context.getString(R.string.reply_comment) + conmmentItem.cmtSummary);
						break;
					case 1:
						conmmentSummary.setText(context.getString(R.string.reply_mycmt_str) + conmmentItem.cmtSummary);
						break;
					// Any other number also uses the reply_comment prefix, the same as 0.
					default:
						conmmentSummary.setText(context.getString(R.string.reply_comment) + conmmentItem.cmtSummary);
						break;
					}
				}
				
			} else {
				reply_uid_view.setVisibility(View.GONE);
			}
		}
		
		//头像
		ImageView userImg = (ImageView) conmmentView.findViewById(R.id.conmmentUser_Img);
		
		// The listener reads cmtUser when the avatar is clicked, not when the row is built; without
		// a user the click does nothing.
		userImg.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (null != conmmentItem.cmtUser)
					QyUserDetailsActivity.creator(context, conmmentItem.cmtUser.uid, conmmentItem.cmtUser.uname);
			}
		});
		
		if (null != conmmentItem.cmtUser) {
			if(!Function.IsEmptyString(conmmentItem.cmtUser.iconXS)){
				// The ImageView is registered before the request goes out, under the same position
				// the request carries.
				imageCache.put(position, userImg);
				ImageRequest.sendImageCmd2Svr(context, conmmentItem.cmtUser.iconXS, -1, true, position);
				Log.d("hash="+context.hashCode());
			}
		}
		
		TextView conmmentUserName = (TextView)conmmentView.findViewById(R.id.conmment_Username);
		TextView conmmentTime = (TextView)conmmentView.findViewById(R.id.conmment_Time);
		TextView conmmentContent = (TextView)conmmentView.findViewById(R.id.conmment_Content);
		
		conmmentTime.setText(conmmentItem.cmtFormatTime);
		
		conmmentContent.setText(conmmentItem.cmtCnt);
		
		// A comment without a user object shows a blank name.
		String uname = null != conmmentItem.cmtUser ? conmmentItem.cmtUser.uname : "";
		String act = "<font color=0x0483d0> "
			+ uname + " </font>";
		// The reply target is appended only when it has a non-blank name.
		if (null != conmmentItem.cmtReUser && null != conmmentItem.cmtReUser.uname
				&& conmmentItem.cmtReUser.uname.trim().length() != 0) {
			// Short-circuit: when isMyself is false the target uid is never read. When viewing
			// one's own comments, a reply whose target uid equals mUid (ignoring case) keeps only
			// the commenter's name; e.g. isMyself true, mUid "42" and target uid "42" show just
			// the author.
			if (!isMyself || !conmmentItem.cmtReUser.uid.equalsIgnoreCase(mUid)) {
				act = "<font color=0x0483d0> "
					+ uname + " </font>"
					+ context.getString(R.string.reply_somebody_str)
					+ "<font color=0x0483d0> "
					+ conmmentItem.cmtReUser.uname + " </font>"; 
			}
		}
		// Html.fromHtml turns the font tags into coloured spans; the trailing colon follows both
		// name forms.
		conmmentUserName.setText(Html.fromHtml(act + ":"));
		return conmmentView;
	}
	
	/**
	 * Hands out the avatar view for pos once; the entry is removed, so a repeat call yields null.
	 */
	public ImageView getImageView(int pos) {
		 ImageView iv = imageCache.get(pos);
		 imageCache.remove(pos);
		 return iv;
	}

}
