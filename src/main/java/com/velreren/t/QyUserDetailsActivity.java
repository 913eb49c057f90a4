/*
 * Shows one user's profile. The screen is opened with a uid and name in an intent bundle, requests
 * that user's details on create, and fills the layout when the reply reaches mHandler. mHandler
 * routes each message by its "HTTP" code: image results go to the view whose id came back, and
 * detail replies are parsed into a MyFeedUserItem that drives InitUi and init_likes. isMyself is
 * set from the intent before any view setup, and it decides which sections appear: the mention and
 * reply counters for the signed-in user, or the attention checkbox and the shared-likes strip for
 * anyone else.
 */
package com.velreren.t;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velreren.t.act.LikesAct;
import com.velreren.t.act.MentionMeAct;
import com.velreren.t.act.TrendsAct;
import com.velreren.t.data.BaseItem;
import com.velreren.t.data.http.MyFeedUserItem;
import com.velreren.t.debug.Log;
import com.velreren.t.feed.data.Movie;
import com.velreren.t.json.DataParse;
import com.velreren.t.json.Parse;
import com.velreren.t.msg.NewMsg;
import com.velreren.t.net.HttpRequest;
import com.velreren.t.net.ImageRequest;
import com.velreren.t.utility.BaseActivity;
import com.velreren.t.utility.BaseApplication;
import com.velreren.t.utility.Function;
import com.velreren.t.utility.log.PrintLog;
import com.velreren.t.utils.QyIntent;

import java.util.Vector;

public class QyUserDetailsActivity extends BaseActivity implements
		OnClickListener,OnCheckedChangeListener{	

	private Activity mActivity;
	private QyUserDetailsActivity mAct;

	protected Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// A null message only closes the progress dialog. Every non-null message also closes
			// it, in the finally block, even after the early return or an exception.
			if(msg == null){cancelProgressDialog(); }
			else{
				try{
					Bundle data = msg.getData();
					if( data == null)
						return ;			
					// "HTTP" selects the reply kind: 3000 is an image result and 1000 is an HTTP
					// response body. Any other value only closes the dialog.
					int http_cmd = data.getInt( "HTTP");

					switch(http_cmd)
					{
						// image download result
						case 3000:{	
							
							int req_hash_code = -1;		
							int resid = -1;
									
							req_hash_code      = data.getInt("CONTEXT_HASHCODE");
							// Image replies carry the hash code of the context that asked for
							// them, and a reply whose code differs from this activity's is
							// ignored.
							if(req_hash_code != mAct.hashCode())
							{
								break;
							}
							// The resource id is a view id such as R.id.user_info_face or a
							// reconmmendImg id, and setPic uses it to find the view to update.
							resid     = data.getInt("HTTP_IMAGE_RESID");	
								
							setPic((Drawable) msg.obj, resid);
							
							break;
						}
					
						// http response
						case 1000:
						{			
							int cmdDetail = data.getInt("HTTP_CMD_DETAIL");
							switch(cmdDetail){
								// follow
								case 1028:
									on_guanzhu_post(data.getString("HTTP_RETURN"), true);
									
									break;
								// unfollow
								case 1031:
									on_guanzhu_post(data.getString("HTTP_RETURN"), false);
									
									break;
								// Any detail code other than 1028 or 1031 is parsed as the
								// user-details reply sent by request_netdata_init.
								default:
								{
									MyFeedUserItem userItem = Parse.getMyFeedUserReturn(QyUserDetailsActivity.this,data.getString("HTTP_RETURN"));
									// Only a successful reply changes the screen. A failed one is
									// only logged.
									if(Function.IsHttpSuccess(userItem.base))
									{
										// On one's own profile the movie list is dropped, so
										// init_likes is never called and the shared-likes frame
										// stays hidden, as findViews left it.
										if (isMyself) {
											//不为自己的用户才有相同的喜欢
											mMovieVec = null;
										} else {
											mMovieVec = userItem.movieVec;
										}
										
										InitUi(userItem);		
										// An empty list also skips init_likes, so the frame stays
										// hidden with zero movies.
										if(mMovieVec!=null&&mMovieVec.size()>0){
											init_likes();
										}				
									}
									
									PrintLog.printLog(data.getString("HTTP_RETURN"));	
								}
								break;	
							}	
							break;
						}
						default:
							break;
					}
				}
				catch (Exception e) {
					e.printStackTrace();
				}
				finally{
					cancelProgressDialog();
				}
			}
		}
	};
	
	/**
	 * Applies a downloaded drawable to the view with the given id. An ImageView goes through
	 * SetPic, with the flag true only for the user face. A TextView gets the drawable as its top
	 * compound drawable. An id that matches neither kind, or matches no view, is ignored.
	 */
	protected void setPic(Drawable dra,int id){
		if(findViewById(id) instanceof ImageView){
			ImageView imageView = (ImageView) findViewById(id);
			SetPic(dra,imageView,id == R.id.user_info_face);

		}else if(findViewById(id) instanceof TextView){
			TextView textView = (TextView) findViewById(id);
			textView.setCompoundDrawablesWithIntrinsicBounds(null, dra, null, null);		

		}
	}
	@Override
	protected Handler getHandler() {  return mHandler;	}	
	/**
	 * Starts this activity with uid and uname packed into a bundle under the extra "user", which
	 * is the shape get_import_paras reads. A null context or an empty uid is logged and starts
	 * nothing. uname may be null.
	 */
	public static void creator(Context ctx, String uid,String uname) {
		if(ctx == null || Function.IsEmptyString(uid))
		{
			Log.d("null is uid");
			return;			
		}		
		// create intent
		Intent intent = new Intent(ctx, QyUserDetailsActivity.class);
		
		Bundle bundle = new Bundle();
		bundle.putString("uid",uid);   
		bundle.putString("uname",uname);  
		intent.putExtra("user", bundle);
		ctx.startActivity(intent);		
	}
	
	
	private String mUid = null;
	private String mUname = null;
	
	/**
	 * Precondition: the intent must carry the "user" bundle written by creator. This must run
	 * before findViews, setListeners and any reply handling, because all of them branch on
	 * isMyself.
	 */
	protected void get_import_paras() {	
		Bundle  bundle = getIntent().getBundleExtra("user");		
		mUid = bundle.getString("uid");		
		mUname = bundle.getString("uname");		
		if(mUid != null && mUid.equals(BaseApplication.uid)){
			isMyself = true;
		}else{
			isMyself = false;
		}
	}	

	private TextView mTitle_tv = null;
	/**
	 * Builds the title bar: a back button that finishes this activity, and the userdetails title.
	 * It also keeps a reference to the title TextView.
	 */
	protected void init_title() {					
		SetTitleBar(true, true, R.drawable.top_btn_back_bg, R.string.top_back, //返回			
						new android.view.View.OnClickListener(){
							public void onClick(View arg0) {
								QyUserDetailsActivity.this.finish();	
							}
						},
					false, -1, -1, null, 
					R.string.userdetails);
		
		mTitle_tv  = (TextView)findViewById(R.id.title_text);
		if(mUname != null)
		{
			mUid.trim().length();
		}
	}
	private boolean isInitGuanzhu = false;
	private View user_detail_same_frame = null;
	
	 /**
	  * Fills the shared-likes strip, which has four slots, from mMovieVec. All four slots are
	  * hidden first, then the first len are shown, labelled, sent a poster request and given a
	  * click that opens that movie's details. With six movies len is clamped to 4; with two, slots
	  * 3 and 4 stay invisible. Nothing happens on one's own profile or when the layout has no
	  * user_detail_same_frame.
	  */
	 void init_likes() {
		if(isMyself){
			return;
		}
		if(user_detail_same_frame == null){
			return;
		}
		user_detail_same_frame.setVisibility(View.VISIBLE);
		
		TextView samelikes_tv=(TextView) findViewById(R.id.reconmmend_Title);
		if(mMovieVec==null){
        	Function.setTextValue(this, samelikes_tv, R.string.samelikes, "0");	
		}else{
			// The title shows the full count, e.g. 6, even when only four slots can be filled.
			Function.setTextValue(this, samelikes_tv, R.string.samelikes, ""+mMovieVec.size());	
		}
		
		final int mCounts = mMovieVec==null?0:mMovieVec.size(); 
		
		if(mMovieVec != null){
			TextView tempRecmd;
			ImageView tmpImg;
			int[] mRecommedTxtArr = new int[]
			                                  {
			                                   R.id.reconmmend1,
			                                   R.id.reconmmend2,
			                                   R.id.reconmmend3,
			                                   R.id.reconmmend4
			                                   };
			int[] mRecommedImgtArr = new int[]
			                                  {
			                                  R.id.reconmmendImg1,
			                                  R.id.reconmmendImg2,
			                                  R.id.reconmmendImg3,
			                                  R.id.reconmmendImg4
			                                  };
			int len = mMovieVec.size();
			if(len > mRecommedTxtArr.length){
				len = mRecommedTxtArr.length;
			}
			// Hiding all four slots first means a slot at or beyond len never keeps a visible
			// state from the layout or from an earlier call.
			for(int i=0; i<4; i++){
				tempRecmd = (TextView) findViewById(mRecommedTxtArr[i]);
				tmpImg = (ImageView) findViewById(mRecommedImgtArr[i]);

				if(tempRecmd != null){
					tempRecmd.setVisibility(View.INVISIBLE);
				}
				if(tmpImg != null){
					tmpImg.setVisibility(View.INVISIBLE);
				}
				
			}
			for(int i=0; i<len; i++){
				tempRecmd = (TextView) findViewById(mRecommedTxtArr[i]);
				tmpImg = (ImageView) findViewById(mRecommedImgtArr[i]);

				if(tempRecmd != null){
					tempRecmd.setVisibility(View.VISIBLE);
				}
				if(tmpImg != null){
					tmpImg.setVisibility(View.VISIBLE);
				}
	
				if(tempRecmd != null){
					try{
						tempRecmd.setText(mMovieVec.get(i).name);
					}catch (Exception e) {
						e.printStackTrace();
					}
				}
				if(tmpImg != null){
					
				
					// aid and cid are copied into finals for each slot, so each click listener
					// opens its own movie.
					final String aid = mMovieVec.get(i).aid;
					final String cid = mMovieVec.get(i).cid;
					ImageRequest.sendImageCmd2Svr(this,mMovieVec.get(i).posturlM, mRecommedImgtArr[i]);
					tmpImg.setOnClickListener(new OnClickListener() {		
						public void onClick(View v) {
							QyIntent.goDetails(mAct,aid,cid);
						}
					});	
				}
			}
			setLikeListener();
		}
	}
	 /**
	  * Makes the shared-likes title frame open the full liked-movie list. The click reads
	  * mMovieVec when it happens, not when the listener is set.
	  */
	 void setLikeListener(){
			View samelikes_tv=findViewById(R.id.reconmmend_Title_frame);
			samelikes_tv.setOnClickListener(new OnClickListener() {		
				public void onClick(View v) {
					if(mMovieVec != null && mMovieVec.size() > 0){
						LikesAct.creator(mActivity,mMovieVec,false);
					}
				}
			});	
	 }



	/**
	 * The details request is sent before the views are found. This is possible because mHandler
	 * runs on the thread executing onCreate, so the reply cannot be handled until onCreate
	 * returns.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		mActivity = this;
		mAct = this;
		this.setContentView(R.layout.userqitan);
		
		get_import_paras();		
		init_title();
		
		request_netdata_init();
		
		
		tvName=(TextView)findViewById(R.id.user_name);
		tvCity=(TextView)findViewById(R.id.user_address);
		tvStar=(TextView)findViewById(R.id.user_constellation);
		
		attention_TextView = (TextView)findViewById(R.id.attention_count);
		fans_TextView = (TextView)findViewById(R.id.fans_count);
		share_TextView = (TextView)findViewById(R.id.share_count);
		
		listenconut_TextView = (TextView)findViewById(R.id.fcListenCount);
		lookedcount_TextView = (TextView)findViewById(R.id.fcLookedCount);
		want2look_TextView = (TextView)findViewById(R.id.fcWant2LookedCount);
		star_TextView = (TextView)findViewById(R.id.fcStarCount);
		
		ivSex = (ImageView)findViewById(R.id.user_info_sex);
		
		// The four counters show "0" until a successful reply fills them.
		Function.setTextValue(this, listenconut_TextView, R.string.myqitan_count_2, "0");
		Function.setTextValue(this, lookedcount_TextView, R.string.myqitan_count_2, "0");
		Function.setTextValue(this, want2look_TextView, R.string.myqitan_count_2, "0");
		Function.setTextValue(this, star_TextView, R.string.myqitan_count_2, "0");
		
		// These markers must be found before findViews, which hides them on one's own profile.
		ivNew_atme = (ImageView) this.findViewById(R.id.atme_new);
		ivNew_answerme = (ImageView) this.findViewById(R.id.answerme_new);
		
		findViews();
		setListeners();
	}
	
	@Override
	protected void onStart()
	{
		super.onStart();
	}
	
	private boolean isMyself = false;

	/**
	 * Shows the loading dialog and sends the details request for mUid; the next message mHandler
	 * handles closes the dialog. Returns the request tag from HttpRequest.
	 */
	public long request_netdata_init() {		
		
		showProgressDialog(R.string.loading_str);
		
		long req_tag =  HttpRequest.sendFeedUserDetailsCmd2Svr(this, mUid);


		return req_tag;
	}	
	TextView tvTitle=null;
	TextView tvName=null;
	TextView tvCity=null;
	TextView tvStar=null;

	TextView attention_TextView = null;
	TextView fans_TextView = null;
	TextView share_TextView = null;
	TextView listenconut_TextView = null;
	TextView lookedcount_TextView = null;
	TextView want2look_TextView = null;
	TextView star_TextView = null;
	
	
	private TextView atme_TextView = null;
	private TextView reply_TextView = null;
	
	ImageView ivNew_atme = null;
	ImageView ivNew_answerme = null;

	ImageView ivSex;
	
	
	/**
	 * Movies from the details reply. The list is kept only when viewing someone else and is null
	 * otherwise.
	 */
	private Vector<Movie> mMovieVec = null;

	/**
	 * Copies the parsed reply into the views and sets the click target of each counter block. A
	 * NullPointerException, from a missing part of the reply or a missing view, ends the method at
	 * that point, so the later counters, listeners and the face image request are skipped.
	 */
	private void InitUi(MyFeedUserItem item){
		try{
		
			tvName.setText(item.feedUserDetailItem.feedUserItem.uname);
			tvCity.setText(item.feedUserDetailItem.province);
			tvStar.setText(item.feedUserDetailItem.sign);
		
			// "0" means female
			if("0".equalsIgnoreCase(item.feedUserDetailItem.feedUserItem.gender)) {
				this.ivSex.setImageResource(R.drawable.female1);
			} else {
				this.ivSex.setImageResource(R.drawable.male1);
			}	
			
			this.ivSex.setVisibility(View.VISIBLE);
			// findViews finds atme_TextView and reply_TextView only on one's own profile; for
			// anyone else it leaves them null.
			if (isMyself) {
				Function.setTextValue(this, atme_TextView, R.string.myqitan_count, item.atmeNum+"");
				Function.setTextValue(this, reply_TextView, R.string.myqitan_count, item.replyNum+"");				

			} 
		
			
			// Matches the checkbox to the server's attention state. isInitGuanzhu is set only when
			// setChecked really changes the state and so fires onCheckedChanged. That callback
			// then clears the flag instead of sending a request. If the box already matches, no
			// callback fires, so the flag is cleared here.
			if(!isMyself && guanzhu_btn != null){
				if(item.isMyAttention()){
					if(guanzhu_btn.isChecked()){
						isInitGuanzhu = false;
					}else{
						isInitGuanzhu = true;
						guanzhu_btn.setChecked(true);
					}
				}else{
					if(guanzhu_btn.isChecked()){
						isInitGuanzhu = true;
						guanzhu_btn.setChecked(false);
					}else{
						isInitGuanzhu = false;
					}
				}
			
			}
			
			
			
			Function.setTextValue(this, listenconut_TextView, R.string.myqitan_count_2,item.feedUserDetailItem.subNum+"");
			Function.setTextValue(this, lookedcount_TextView, R.string.myqitan_count_2,item.feedUserDetailItem.collectNum+"");
			Function.setTextValue(this, want2look_TextView, R.string.myqitan_count_2,item.feedUserDetailItem.wishNum+"");
			Function.setTextValue(this, star_TextView, R.string.myqitan_count_2,item.feedUserDetailItem.favorStarsNum+"");
			
			Function.setTextValue(this, attention_TextView, R.string.myqitan_count,item.feedUserDetailItem.starNum+"");
			Function.setTextValue(this, fans_TextView, R.string.myqitan_count,item.feedUserDetailItem.fansNum+"");
			Function.setTextValue(this, share_TextView, R.string.myqitan_count,item.feedUserDetailItem.feedNum+"");

			((LinearLayout)findViewById(R.id.atmeCon)).setOnClickListener(new OnClickListener(){
				public void onClick(View arg0){
					HttpRequest.sendResetUnreadNewsCmd2Svr(QyUserDetailsActivity.this, NewMsg.TYPE_ATME);
					Intent intent = new Intent().setClass(QyUserDetailsActivity.this,MentionMeAct.class);
					startActivity(intent);
				}
			});
			((LinearLayout)findViewById(R.id.answermeCon)).setOnClickListener(new OnClickListener(){
				public void onClick(View v){
					 HttpRequest.sendResetUnreadNewsCmd2Svr(QyUserDetailsActivity.this, NewMsg.TYPE_COMMENT);
					 Intent intent = new Intent();
		             intent.setClass(QyUserDetailsActivity.this, CommentListActivity.class);
		             startActivity(intent);
		             ivNew_answerme.setVisibility(View.GONE);
				}
			});
			((LinearLayout)findViewById(R.id.attentionCon)).setOnClickListener(new OnClickListener(){
				public void onClick(View v){
			 		Intent intent = new Intent();
					 intent.setClass(QyUserDetailsActivity.this, AttentionActivity.class);
					 // AttentionActivity gets ACTIVITY_TYPE 5 from here and 4 from fansCon.
					 // LookedActivity gets 2, 1 and 3 from lookedCon, want2LookedCon and starCon.
					 intent.putExtra("ACTIVITY_TYPE", 5);
					 intent.putExtra("uid", mUid);
					 startActivity(intent);
				}
			});
			((LinearLayout)findViewById(R.id.fansCon)).setOnClickListener(new OnClickListener(){
				public void onClick(View v){
					Intent intent = new Intent();
					 intent.setClass(QyUserDetailsActivity.this,AttentionActivity.class);
					 intent.putExtra("ACTIVITY_TYPE", 4);
					 intent.putExtra("uid", mUid);
					 startActivity(intent);
				}		
			});
			((LinearLayout)findViewById(R.id.shareCon)).setOnClickListener(new OnClickListener(){
				public void onClick(View v){
					Intent intent = new Intent().setClass(QyUserDetailsActivity.this, TrendsAct.class);
					intent.putExtra("uid", mUid);
					startActivity(intent);
				}
			});
			
			((RelativeLayout)findViewById(R.id.listeninCon)).setOnClickListener(new OnClickListener(){
				public void onClick(View v){
					Intent intent = new Intent();
					intent.setClass(QyUserDetailsActivity.this,ListenActivity.class);
					intent.putExtra("uid", mUid);
					startActivity(intent);
				}
			});
			((RelativeLayout)findViewById(R.id.lookedCon)).setOnClickListener(new OnClickListener(){
				public void onClick(View v){
					Intent intent = new Intent();
					intent.setClass(QyUserDetailsActivity.this,LookedActivity.class);
					intent.putExtra("ACTIVITY_TYPE", 2);
					intent.putExtra("uid", mUid);
					startActivity(intent);
				}
			});
			((RelativeLayout)findViewById(R.id.want2LookedCon)).setOnClickListener(new OnClickListener(){
				public void onClick(View v){
					Intent intent = new Intent();
					intent.setClass(QyUserDetailsActivity.this,LookedActivity.class);
					intent.putExtra("ACTIVITY_TYPE", 1);
					intent.putExtra("uid", mUid);
					startActivity(intent);
				}
			});
			((RelativeLayout)findViewById(R.id.starCon)).setOnClickListener(new OnClickListener(){
				public void onClick(View v){
					Intent intent = new Intent();
					intent.setClass(QyUserDetailsActivity.this,LookedActivity.class);
					intent.putExtra("ACTIVITY_TYPE", 3);
					intent.putExtra("uid", mUid);
					startActivity(intent);
				}
			});
			
			// When a 3000 reply for R.id.user_info_face arrives, setPic passes true to SetPic for
			// it.
			ImageRequest.sendImageCmd2Svr(this, item.feedUserDetailItem.feedUserItem.iconL,R.id.user_info_face, false, 0); 			

		}catch(NullPointerException e){
			e.printStackTrace();
		}
	}

	private void InitNew(int atme_visible, int answer_visible){
		ivNew_atme.setVisibility(atme_visible);
		ivNew_answerme.setVisibility(answer_visible);
	}
	
	
	private CheckBox guanzhu_btn = null;
	/**
	 * Fits the layout to isMyself. The shared-likes frame is hidden until init_likes shows it, and
	 * the attention box is shown only for other users. On one's own profile it shows the mention
	 * and reply block, hides both new-item markers and finds the count views. For anyone else it
	 * nulls those fields.
	 */
	void findViews(){
		user_detail_same_frame = findViewById(R.id.user_detail_same_frame);
		if(user_detail_same_frame != null){
			user_detail_same_frame.setVisibility(View.GONE);
		}
		
		guanzhu_btn = (CheckBox) findViewById(R.id.attention_state);
		
		if(guanzhu_btn != null){
			if(isMyself){
				guanzhu_btn.setVisibility(View.GONE);
			}else{
				guanzhu_btn.setVisibility(View.VISIBLE);
			}
		}
		
		View referto_user = findViewById(R.id.referto_user);
		if(referto_user != null){
			if(isMyself){
				referto_user.setVisibility(View.VISIBLE);
				atmeCon = findViewById(R.id.atmeCon);
				answermeCon = findViewById(R.id.answermeCon);
				ivNew_atme.setVisibility(View.GONE);
				ivNew_answerme.setVisibility(View.GONE);
				//hide new
				
				
				
				atme_TextView =(TextView)findViewById(R.id.refer_me_count);
				reply_TextView= (TextView) findViewById(R.id.reply_me_count);
			
			}else{
				referto_user.setVisibility(View.GONE);
				atmeCon = null;
				answermeCon = null;
				atme_TextView =null;
				reply_TextView= null;
			}
		}
	}
	private View atmeCon = null;
	private View answermeCon = null;
	/**
	 * Registers this activity as the checkbox listener only for other users, and as the click
	 * listener of the mention and reply blocks only on one's own profile.
	 */
	void setListeners(){
		if(guanzhu_btn != null && !isMyself){
			guanzhu_btn.setOnCheckedChangeListener(this);
		}
		if(isMyself && atmeCon != null){
			atmeCon.setOnClickListener(this);
		}
		if(isMyself && answermeCon != null){
			answermeCon.setOnClickListener(this);
		}
	}

	/**
	 * The mention and reply cases reset that unread type on the server before opening the matching
	 * list screen.
	 */
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.answermeCon:	
			HttpRequest.sendResetUnreadNewsCmd2Svr(this, NewMsg.TYPE_COMMENT);
			                   
			 Intent intent = new Intent();
             intent.setClass(this, CommentListActivity.class);
             startActivity(intent);           
			break;
		case R.id.atmeCon:
			HttpRequest.sendResetUnreadNewsCmd2Svr(this, NewMsg.TYPE_ATME);
			Intent intent1 = new Intent().setClass(this,MentionMeAct.class);
			startActivity(intent1);
			break;
		case R.id.attention_state:
			HttpRequest.sendGuanzhuCmd2Svr(this, mUid);
			break;
		}
	}
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		switch(buttonView.getId()){
		case R.id.attention_state:
			if(isInitGuanzhu){
				//显示网络得到的 不用再调用接口
				isInitGuanzhu = false;
				break;
			}
			if(isChecked){
				HttpRequest.sendGuanzhuCmd2Svr(this, mUid);
			}else{
				HttpRequest.sendGuanzhuDestroyCmd2Svr(this, mUid);
			}
			break;
		}
		
	}
	
	/**
	 * Parses the reply to a follow or unfollow request and closes the progress dialog. isAdd tells
	 * which of the two requests it answers.
	 */
	protected void on_guanzhu_post(String data,boolean isAdd) {
		BaseItem item = DataParse.getBaseItem(this, data);
		cancelProgressDialog();
		int code = item.code;
	}
}
