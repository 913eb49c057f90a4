/*
 * Shows one feed post in full: the post id arrives as the launching intent's action, onCreate
 * requests the post from the server, and mHandler receives the reply, parses it into mFeed and
 * hands it to setViewContent. setViewContent fills the views according to the feed's renew type,
 * shows a forwarded post in its own frame, wires the action buttons and then requests avatar and
 * poster images, whose replies return to the same handler keyed by view id. mHasRtDeleted is set
 * while the views are filled and is read later by the forward and comment click handlers. The
 * delete button stays disabled until the loaded post is shown to belong to the signed-in user; a
 * successful delete broadcasts the feed id and closes the screen.
 */
package com.velreren.t.issue;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.velreren.t.CommentListActivity;
import com.velreren.t.QyUserDetailsActivity;
import com.velreren.t.R;
import com.velreren.t.data.BaseItem;
import com.velreren.t.debug.Log;
import com.velreren.t.feed.FeedControler;
import com.velreren.t.feed.data.Feed;
import com.velreren.t.feed.data.FeedType;
import com.velreren.t.json.DataParse;
import com.velreren.t.json.JsonParser;
import com.velreren.t.net.HttpRequest;
import com.velreren.t.net.ImageRequest;
import com.velreren.t.utility.BaseActivity;
import com.velreren.t.utility.BaseApplication;
import com.velreren.t.utility.Function;
import com.velreren.t.utils.AppUtil;
import com.velreren.t.utils.GUtils;
import com.velreren.t.utils.QyIntent;
import com.velreren.t.web.QTLinkMovementMethod;
import com.velreren.t.web.QTURLSpan;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnClickListener for the fixed header and poster views registered in setListeners;
 * buttons whose action depends on the loaded feed get their own listeners in setViewContent.
 */
public class QyFeedDetailActivity extends BaseActivity implements View.OnClickListener  {
	/**
	 * Holds this activity for the inner classes and for the hash-code match on image replies.
	 */
	private QyFeedDetailActivity mAct;
	private View feedbody_ScrollView;
	
	
protected ImageView feed_user_avtar;
	
	protected ImageView feed_poster;
	
	
	protected ImageView feed_refresh;
	protected ImageView feed_forwarding;
	protected ImageView feed_reply;
	protected ImageView feed_delete;
	
    protected TextView feed_user_name;
	protected TextView feed_content;
	private TextView feed_content_now;
	private View feed_channel;
	private TextView feed_title;
	private View feed_fyi_frame;
	protected TextView feed_fyi_title;
	protected TextView feed_fyi_content;
	
	protected TextView feed_fyi_comment;
	protected TextView feed_fyi_rt;
	protected TextView feed_rt_btn;
	protected TextView feed_comment_btn;
	protected TextView feed_app;
	
	private int mFeedType;
	private ImageView feedImgO;
	private ImageView rt_feedImgO;
	
	/**
	 * Set only from a feed detail reply and null until then, which onClick checks before opening
	 * user or movie pages.
	 */
	protected Feed mFeed;
	protected ImageView feed_fyi_poster;
	
	/**
	 * Returns without starting anything when the context is null or the id is empty. The id
	 * travels as the intent action rather than as an extra, and onCreate reads it back with
	 * getAction.
	 */
	public static void feedDetailActivityCreator(Context ctx, String fid)
	{
		if(null == ctx || Function.IsEmptyString(fid))
			return;
		
		Intent intent = new Intent(ctx, QyFeedDetailActivity.class);
		intent.setAction(fid);
		ctx.startActivity(intent);
	}
	
	/**
	 * Handles the reply to a delete request. The server message is toasted on every outcome; only
	 * code 200 broadcasts the deletion and closes the screen, so on failure the user stays here
	 * with the post still shown.
	 */
	protected void on_feeds_destroy(String returnString)
	{
		BaseItem ret = DataParse.getBaseItem(mAct, returnString);
		cancelProgressDialog();
		showToast(ret.message, Toast.LENGTH_SHORT);
		if(200 == ret.code){
			Log.d("");
			sendFeedDeletedBroadcast();
			finish();
		}
		
	}
	
	/**
	 * Tells other screens which post was deleted by its fid; nothing is sent when no feed has been
	 * loaded.
	 */
	void sendFeedDeletedBroadcast()
	{
		if(null != mFeed){
			Intent intent = new Intent("ACTION_FEED_DELETED");
			intent.putExtra("fid", mFeed.fid);
			Log.d("fid="+mFeed.fid);
			sendBroadcast(intent);
		}
		
	}
	
	/**
	 * Supplies the base class with mHandler.
	 */
	@Override
	protected Handler getHandler() {
		return mHandler;
	}
	/**
	 * Replies are identified by the bundle keys HTTP (request type) and HTTP_CMD_DETAIL (sub
	 * type): type 1000 carries text replies, 1030 for delete and 1106 for feed detail, and type
	 * 3000 carries images. Any other type returns at once. Because a return inside the try still
	 * runs the finally block, the progress dialog is dismissed on every path.
	 */
	protected Handler mHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg) {
			
			// A null message never reaches the try block, so the dialog is dismissed here instead.
			if(null == msg)
			{
				cancelProgressDialog();
				return;
			}
			try
			{
				Bundle bundle = msg.getData();
				
				if (null == bundle) return;
				
				int request_type = bundle.getInt("HTTP");
				int request_sub_type = bundle.getInt("HTTP_CMD_DETAIL");
				switch (request_type)
				{
					case 1000:
					{
						if (1030 == request_sub_type)
						{
							String returnString = bundle.getString("HTTP_RETURN");

								on_feeds_destroy (returnString);
						}
						else if (1106 == request_sub_type)
						{
							String returnString = bundle.getString("HTTP_RETURN");
							JSONObject json = null;
							JSONObject data = null;
							String message = null;
							int code = 0;
							// If the constructor throws, json stays null; if only getJSONObject
							// throws, json, message and code are already set and data stays null.
							// The block below tells these two cases apart.
							try {
								json= new JSONObject (returnString);
								message = json.optString ("message");
								code = json.optInt("code");
								data = json.getJSONObject ("data");
							} catch (JSONException e) {
								e.printStackTrace();
							}
							// No data object: a parsed reply means the post is gone or refused,
							// shown in a dialog as the server message or the default deleted text;
							// a reply that could not be parsed is treated as a network error.
							if (data == null)
							{
							   if(json != null) {

							       if (message != null && message.trim ().length () != 0) {
								       AppUtil.showDialog_OK (mAct, message);
								       return;
							       }
							       AppUtil.showDialog_OK (mAct, R.string.feed_deleted_str);
							       return;
						       }
								//net error
								showToast(getString(R.string.net_error), 0);
								return;
							}
							// A non-200 code that still carries a data object is toasted, and the
							// feed is parsed and displayed anyway.
							if(200 != code) {

							       showToast (message, Toast.LENGTH_SHORT);

						    }
							// mFeed is replaced even when parsing returns null, which leaves the
							// views unchanged but clears the stored feed.
							mFeed = JsonParser.parserFeed (data);
							if (mFeed != null)
								setViewContent (mFeed);
						}
						break;
					}
					// Image replies leave the switch and reach the view lookup below; text replies
					// reach it too after their break, and act there only if they carry a matching
					// hash code and view id.
					case 3000:
						break;
					default:
						return;
				}

				// image replies only apply to this activity and to the view that requested them
				int hashcode = bundle.getInt("CONTEXT_HASHCODE");
				if(hashcode != mAct.hashCode())
					return;
				int resId = bundle.getInt("HTTP_IMAGE_RESID");
				// Each id names the view that asked for the image, so a reply is drawn only into
				// that view; an unknown id is ignored.
				switch (resId)
				{
				    // The two feed images are set directly and only when both the drawable and the
				    // view exist; the avatar and posters go through SetPic, the avatar with true
				    // and the posters with false.
				    case R.id.feedImgO:
				    {
				    	Drawable drawable = (Drawable) msg.obj;
				    	if(null != drawable && null != feedImgO)
				    	{
				    		feedImgO.setImageDrawable(drawable);
				    	}
				    		
				    		break;
				    }
				    case R.id.rt_feedImgO:
				    {
				    	Drawable drawable_rt = (Drawable) msg.obj;
				    	if(null != drawable_rt && null != rt_feedImgO)
				    	{
				    		rt_feedImgO.setImageDrawable(drawable_rt);
				    	}
				    		
				    	break;
				    }
				    case R.id.feed_user_avtar:
				    {
				    	Drawable drawable = (Drawable) msg.obj;
				    	SetPic(drawable, feed_user_avtar, true);
				    	break;
				    }
				    case R.id.feed_poster:
				    {
				    	Drawable drawable_post = (Drawable) msg.obj;
				    	SetPic(drawable_post, feed_poster, false);
				    	break;
				    }
				    case R.id.feed_fyi_poster:
				    {
				    	Drawable drawable_fyi_poster = (Drawable) msg.obj;
				    	SetPic(drawable_fyi_poster, feed_fyi_poster, false);
				    	break;
				    }
				}
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			finally 
			{
				cancelProgressDialog();
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		mAct = this;
		setContentView(R.layout.qy_feed_detail);
		
		findView();
		
		SetTitleBar(true, true, R.drawable.top_btn_back_bg, R.string.top_back, 
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				}, 
				false, -1, -1, null, R.string.feeddetail_str);
		
		// The feed id is read from the intent action that feedDetailActivityCreator set.
		Intent intent = getIntent();
	
		String fid = null;
		if(intent != null){
			fid = intent.getAction();
		}
		
		// Both branches show the loading dialog and send a detail request; without an id a fixed
		// id is requested instead. The handler's finally block dismisses the dialog when the reply
		// arrives.
		if(intent != null && !Function.IsEmptyString(fid)){
			showProgressDialog(R.string.loading_str);
		    HttpRequest.sendFeedDetailCmd2Svr(this, fid);
		}else {
			showProgressDialog(R.string.loading_str);
			HttpRequest.sendFeedDetailCmd2Svr(this, "1105124958271");
		}

		setListeners();
		
        // Delete starts disabled; setViewContent enables it only for the post's own author.
        feed_delete.setEnabled (false);
        feed_delete.setClickable (false);
	}
	
	protected void findView() {
		feedbody_ScrollView = findViewById(R.id.feedbody_ScrollView);
		feed_user_avtar = (ImageView) findViewById (R.id.feed_user_avtar);
		feed_fyi_poster = (ImageView) findViewById (R.id.feed_fyi_poster);
		feed_poster = (ImageView) findViewById (R.id.feed_poster);
		
		feed_refresh = (ImageView) findViewById (R.id.feed_refresh);
		feed_forwarding = (ImageView) findViewById (R.id.feed_forwarding);
		feed_reply = (ImageView) findViewById (R.id.feed_reply);
		feed_delete = (ImageView) findViewById (R.id.feed_delete);
		
		
		feed_user_name = (TextView) findViewById(R.id.feed_user_name);
		feed_content = (TextView) findViewById(R.id.feed_content);
		feed_content_now = (TextView) findViewById(R.id.feed_content_now);
		feed_channel = findViewById(R.id.feed_channel);
		// feed_content and the forwarded frame start hidden; setViewContent shows whichever the
		// feed's renew type calls for.
		this.feed_content.setVisibility (View.GONE);
		feed_title = (TextView) findViewById(R.id.feed_title);
		
		feed_fyi_frame = findViewById(R.id.feed_fyi_frame);
		this.feed_fyi_frame.setVisibility (View.GONE);
		feed_fyi_title = (TextView) findViewById(R.id.feed_fyi_title);
		feed_fyi_content = (TextView) findViewById(R.id.feed_fyi_content);
		feed_fyi_rt = (TextView) findViewById(R.id.feed_fyi_rt);
		feed_fyi_comment = (TextView) findViewById(R.id.feed_fyi_comment);
		
		feed_rt_btn = (TextView) findViewById(R.id.feed_rt_btn);
		feed_comment_btn = (TextView) findViewById(R.id.feed_comment_btn);
		
		feed_app = (TextView) findViewById(R.id.feed_app);
		feedImgO = (ImageView) findViewById(R.id.feedImgO);
		rt_feedImgO = (ImageView) findViewById(R.id.rt_feedImgO);
		
	    
	}
	
	protected void setViewContent(final Feed feed) 
	{

		if(null == feed) return;
		if(null != feedbody_ScrollView)
			feedbody_ScrollView.setVisibility(View.VISIBLE);
		
		FeedControler.setRatingBar(findViewById(R.id.rate_group), feed);
		FeedControler.setRatingBar(findViewById(R.id.rt_rate_group), feed.rt);
		if(feed.hasScore()) {
			TextView ilike_tv = (TextView) findViewById(R.id.ilike_tv);
			 if(null != ilike_tv)
			 {
				 // The rating text gets half of movie.score, so a score of 8 is passed as 4.
				 String text = GUtils.getRatingText(this, feed.movie.score/2, feed.movie.cid);
				 ilike_tv.setText(text);
			 }
		}
		if(feed.rt != null && feed.rt.hasScore ()) {
			TextView rt_ilike_tv = (TextView) findViewById (R.id.rt_ilike_tv);
			if (null != rt_ilike_tv) {
				String rt_text = GUtils.getRatingText(this, feed.rt.movie.score/2, feed.rt.movie.cid);
				rt_ilike_tv.setText(rt_text);
			}
		}
		// UU and AU show only the post's own text, AU in feed_content_now instead of feed_content;
		// UF and AF also show the forwarded frame with the forwarded post's text. Any other type
		// leaves visibility as it was before.
		int feedRenewType = feed.renewType();
		switch (feedRenewType)
		{
		     case FeedType.UU:
		     {
		    	 this.feed_content_now.setVisibility (View.GONE);
				 this.feed_content.setVisibility (View.VISIBLE);
					this.feed_fyi_frame.setVisibility (View.GONE);
					if(null != feed_content)
					{
						String source = QTURLSpan.textAutoLink(feed.feedCnt);
						feed_content.setText(Html.fromHtml(source));
					}
			     break;
		     }
		     case FeedType.UF:
		     {
		    	 this.feed_content_now.setVisibility (View.GONE);
		    	 this.feed_content.setVisibility (View.VISIBLE);
		    	 this.feed_fyi_frame.setVisibility (View.VISIBLE);
		    	 if(null != feed_content)
					{
    	    			String source = QTURLSpan.textAutoLink(feed.feedCnt);
						feed_content.setText(Html.fromHtml(source));
					}
					if(null != feed_fyi_content)
					{
						String source = QTURLSpan.textAutoLink(feed.rt.feedCnt);
    	    			// Joining the Spanned result with a string yields a plain String, so this
    	    			// text keeps no link spans, and five tab characters are appended to its
    	    			// end.
    	    			String result = Html.fromHtml(source)+"\t\t\t\t\t";

						feed_fyi_content.setText(result);
					}
					// UF hides the forwarded poster while AF shows it.
					if(null != feed_fyi_poster)
					{
						feed_fyi_poster.setVisibility(View.GONE);
					}
			     break;
		     }
		     case FeedType.AU:
		     {
		    	 this.feed_content_now.setVisibility (View.VISIBLE);
		    	 this.feed_content.setVisibility (View.GONE);
					this.feed_fyi_frame.setVisibility (View.GONE);
					if(null != feed_content_now)
					{
						String source = QTURLSpan.textAutoLink(feed.feedCnt);
						feed_content_now.setText(Html.fromHtml(source));
					}
			     break;
		     }
		     case FeedType.AF:
		     {
		    	 this.feed_content_now.setVisibility (View.GONE);
		    	 this.feed_content.setVisibility (View.VISIBLE);
		    	 this.feed_fyi_frame.setVisibility (View.VISIBLE);
				      if(null != feed_content)
					{
    	    			String source = QTURLSpan.textAutoLink(feed.feedCnt);
						feed_content.setText(Html.fromHtml(source));
					}
					if(null != feed_fyi_content)
					{
						String source = QTURLSpan.textAutoLink(feed.rt.feedCnt);
						feed_fyi_content.setText(Html.fromHtml(source));
					}
					if(null != feed_fyi_poster)
					{
						feed_fyi_poster.setVisibility(View.VISIBLE);
					}
			     break;
		     }
		}
		
		 // feedImgO and rt_feedImgO are handed to FeedControler here, and the handler can later
		 // replace their drawables when replies tagged with their ids arrive.
		 FeedControler.setStubImgO(mAct, feedImgO, feed);
		 FeedControler.setStubImgO(mAct, rt_feedImgO, feed.rt);
		 if (feed.movie != null)
			 feed_channel.setVisibility(View.VISIBLE);
		 else
			 feed_channel.setVisibility (View.GONE); 
		 
		 if(null != feed_user_name)
				feed_user_name.setText(feed.feedUser.uname);
			// Only the author of the loaded post may delete it; both the stored uid and the
			// author's uid must be present and equal, otherwise delete stays disabled. This runs
			// on every reload, so the button follows the latest reply.
			if(feed != null && feed.feedUser != null && BaseApplication.uid != null && BaseApplication.uid.equals(feed.feedUser.uid))
			{
				feed_delete.setEnabled (true);
				feed_delete.setClickable (true);
			}else{
		        feed_delete.setEnabled (false);
		        feed_delete.setClickable (false);	
			}
			
			TextView feed_app_tv = (TextView) findViewById(R.id.feed_app_tv);
			// Joins the formatted time, the fixed text and the app name into one line.
			feed_app_tv.setText(feed.feedFormatTime + " 来自 "+feed.getFeedAppidText());
			
			
			if(feed_rt_btn != null)
			{
				feed_rt_btn.setText(String.valueOf(feed.feedRtCount));
				feed_rt_btn.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// mHasRtDeleted is read when the button is tapped, not when the listener
						// is made, so it sees the value set further down in this method.
						if(mHasRtDeleted)
						{
							
				              	showToast(getString(R.string.rt_deleted_fw_failed_str), Toast.LENGTH_SHORT);
						}else{
							QyIssueCreator.issueFyiTrend(QyFeedDetailActivity.this, feed);
						}
					}
				});
			}
			
			if(feed_comment_btn != null)
			{
				feed_comment_btn.setText(String.valueOf(feed.feedCmtCount));
				feed_comment_btn.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						String uname = null;
						if(feed.feedUser != null){
							uname = feed.feedUser.uname;
						}
						CommentListActivity.creator(QyFeedDetailActivity.this, feed.fid, feed.feedUser.uid, uname, false);
					}
				});
			}
			if((null != feed_fyi_rt) && (null != feed.rt))
			{
				// feed_fyi_rt shows the forwarded post's comment count and opens its comments,
				// while feed_fyi_comment shows its forward count and forwards it.
				feed_fyi_rt.setText(String.valueOf(feed.rt.feedCmtCount));
				feed_fyi_rt.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if(mHasRtDeleted)
						{
				              	showToast(getString(R.string.rt_deleted_str), Toast.LENGTH_SHORT);
						}else{					
							CommentListActivity.creator(QyFeedDetailActivity.this, feed.rt.fid, feed.rt.feedUser.uid, null, false);
						}
					}
				});
			}
			if((null != feed_fyi_comment) && (null != feed.rt))
			{
				feed_fyi_comment.setText(String.valueOf(feed.rt.feedRtCount));
				feed_fyi_comment.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if(mHasRtDeleted)
						{
				              	showToast(getString(R.string.rt_deleted_str), Toast.LENGTH_SHORT);
						}else{
						QyIssueCreator.issueFyiTrend(QyFeedDetailActivity.this, feed.rt);
						}
					}
				});
			}
			// mFeed is the same object as feed here, because the handler stores the parsed feed in
			// mFeed before calling this method.
			if(null != mFeed.movie)
			{
				TextView tv = (TextView)findViewById(R.id.feed_title);
				String actStr = "";
				if(null != feed.movie)
				{
					// With record text R, name N and category C, the title becomes R, then N in
					// the given font color, then (C).
					actStr = actStr.concat(feed.movie.feedViewRecordText + "<font color=0x0483d0> "+ feed.movie.name
							+" </font> ("+ feed.movie.cname + ") ");	
				}
	         tv.setText(Html.fromHtml(actStr));
			}
			
			if(null != mFeed.rt)
			{
				TextView tv = (TextView)findViewById(R.id.feed_fyi_title);
				String uname = "";
				if(null != feed.rt.feedUser)
					uname = feed.rt.feedUser.uname;
				String actStr = "<font color=0x0483d0> "+ uname+" </font>" ;
				if(null != feed.rt.movie)
				{
					actStr = actStr.concat(feed.rt.movie.feedViewRecordText +"<font color=0x0483d0> "+ feed.rt.movie.name
							+" </font> ("+ feed.rt.movie.cname + ") ");
				}
				// A forwarded post whose author or author name is missing or blank counts as
				// deleted: the title shows the deleted text, its counters are hidden, and forward
				// and comment taps show a toast instead. When feed.rt is null the flag keeps its
				// previous value.
				if(null == feed.rt.feedUser || null == feed.rt.feedUser.uname || feed.rt.feedUser.uname.trim().length() == 0)
				{
				      tv.setText (getString (R.string.rt_deleted_str));
				      mHasRtDeleted = true;
				}else{
					mHasRtDeleted = false;
				      tv.setText (Html.fromHtml(actStr+":"));
				}
				if(mHasRtDeleted)
				{
					if(null != feed_fyi_rt)
						feed_fyi_rt.setVisibility(View.INVISIBLE);
					if(null != feed_fyi_comment)
						feed_fyi_comment.setVisibility(View.INVISIBLE);
				}
			}
			//feed_user_avtar
			if(null != feed.feedUser)
				ImageRequest.sendImageCmd2Svr(this, feed.feedUser.iconM, R.id.feed_user_avtar);
			if(null != feed.rt && null != feed.rt.movie)
				ImageRequest.sendImageCmd2Svr(this, feed.rt.movie.posturlM, R.id.feed_fyi_poster);
			if(feed != null && feed.movie != null)
				ImageRequest.sendImageCmd2Svr(this, feed.movie.posturlM, R.id.feed_poster);
			// Refresh sends the same detail request again, and the reply rebuilds the screen
			// through the handler.
			if(null != feed_refresh)
			    feed_refresh.setOnClickListener (new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					showProgressDialog(R.string.loading_str);
					HttpRequest.sendFeedDetailCmd2Svr(QyFeedDetailActivity.this, feed.fid);
				}
			});
		    if(null != feed_forwarding)
				feed_forwarding.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if(mHasRtDeleted)
						{
				              	showToast(getString(R.string.rt_deleted_fw_failed_str), Toast.LENGTH_SHORT);
						}else{	
						QyIssueCreator.issueFyiTrend(QyFeedDetailActivity.this, feed);
						}
					}
				});
			
			if(null != feed_reply)
				feed_reply.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// The post's fid serves both as the thread and as the item replied to; the
						// author uid stays empty when feedUser is null.
						String recid = feed.fid;
						String reuid = "";
						if(null != feed.feedUser)
							reuid = feed.feedUser.uid;
						QyIssueCreator.issueReplyComment(QyFeedDetailActivity.this, feed.fid, recid, reuid);	
					}
				});
			if(null != feed_delete)
				feed_delete.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// The delete reply arrives as sub type 1030 and is handled in
						// on_feeds_destroy.
						showProgressDialog(R.string.deleting_str);
						HttpRequest.sendFeedsDestroyCmd2Svr(mAct, feed.fid);
					}
				});
		 
	 	
	}

	/**
	 * True when the loaded forwarded post has lost its author; false before any feed is shown.
	 */
	private boolean mHasRtDeleted;
    /**
     * Must run after findView because it registers on views found there; onCreate calls it once.
     */
    void setListeners()
    {
    	View arrow_iv = findViewById(R.id.arrow_iv);
    	arrow_iv.setOnClickListener(this);
    	View avtar = findViewById(R.id.feed_user_avtar);
    	avtar.setOnClickListener(this);
    	View feed_header_frame = findViewById(R.id.feed_header_frame);
    	feed_header_frame.setOnClickListener(this);
    	feed_poster.setOnClickListener(this);
    	feed_fyi_poster.setOnClickListener(this);
    	setLink();
    }
    /**
     * Lets links in the three text views respond to taps.
     */
    private void setLink()
    {
    	QTLinkMovementMethod.setLink(feed_content_now);
    	QTLinkMovementMethod.setLink(feed_content);
    	QTLinkMovementMethod.setLink(feed_fyi_content);
    }

	/**
	 * Header frame, avatar and arrow all open the author's profile, and do nothing until a feed
	 * with an author is loaded. Poster taps open the movie details; a missing feed or movie raises
	 * NullPointerException, which is caught so the tap does nothing.
	 */
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.feed_header_frame:
			if(null == mFeed || null == mFeed.feedUser) return;
			QyUserDetailsActivity.creator(this, mFeed.feedUser.uid, mFeed.feedUser.uname);
			break;
		case R.id.feed_user_avtar:
			if(null == mFeed || null == mFeed.feedUser) return;
			QyUserDetailsActivity.creator(this, mFeed.feedUser.uid, mFeed.feedUser.uname);
			break;
		case R.id.arrow_iv:
			if(null == mFeed || null == mFeed.feedUser) return;
			QyUserDetailsActivity.creator(this, mFeed.feedUser.uid, mFeed.feedUser.uname);
			break;
		case R.id.feed_poster:
		{	try{
			QyIntent.goDetails(this, mFeed.movie.aid, mFeed.movie.cid);
			}catch(NullPointerException e){
				e.printStackTrace();
			}
			break;
		}
		case R.id.feed_fyi_poster:
		{	try{
			QyIntent.goDetails(this, mFeed.rt.movie.aid, mFeed.rt.movie.cid);
			}catch(NullPointerException e){
				e.printStackTrace();
			}
			break;
		}
		}
	}
}
