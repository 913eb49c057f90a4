/*
 * Shows the details of one title, identified by an aid that arrives as the launching Intent's
 * action string. onCreate sends a detail request, and the Handler receives network replies (tag
 * 1000) and image replies (tag 3000) on the thread that created it. A detail reply is parsed, its
 * raw text and URLs are kept, and build fills the views and attaches click listeners. The follow,
 * seen and want-to-see buttons send requests whose replies return through the same Handler under
 * command ids 1006, 1024, 1150 and 1151. Those replies update the button drawables and the mSub,
 * mLooked and mWish flags that the next click reads.
 */
package com.velreren.t;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.velreren.t.act.DiscussFeedListAct;
import com.velreren.t.data.BaseItem;
import com.velreren.t.issue.QyIssueCreator;
import com.velreren.t.issue.custom.IssueSearchObject;
import com.velreren.t.json.DataParse;
import com.velreren.t.json.Parse;
import com.velreren.t.net.HttpRequest;
import com.velreren.t.net.ImageRequest;
import com.velreren.t.utility.BaseActivity;
import com.velreren.t.utility.Function;
import com.velreren.t.utils.Keys;
import com.velreren.t.web.WebAct;

public class QyTvDetailsActivity extends BaseActivity implements OnClickListener{

	/**
	 * Receives every reply posted back by the request helpers, and the "HTTP" value in the message
	 * data picks the kind of reply. A null message only closes the progress dialog. The finally
	 * block closes the dialog after every other message, including one with no data bundle (its
	 * return still runs finally) and one whose handling throws.
	 */
	protected Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg == null) {
				cancelProgressDialog();
			} else {
				try {
					Bundle mBundle = msg.getData();
					if (mBundle == null) {
						return;
					}
					final int iRequestCmd = mBundle.getInt("HTTP");
					switch (iRequestCmd) {
					case 1000: /*网络数据回调*/
						HandleHttpResult(mBundle);
						break;
					case 3000: /*图片下载回调*/
						// Image replies carry the hash code of the activity that asked for them,
						// so a reply tagged for another activity instance is ignored.
						final int iHashCode = mBundle.getInt("CONTEXT_HASHCODE");
						if(iHashCode==mAct.hashCode()){
							// This is the view id that was passed to
							// ImageRequest.sendImageCmd2Svr, so the drawable lands on the view
							// that asked for it.
							int resId = mBundle.getInt("HTTP_IMAGE_RESID");
							setPic((Drawable) msg.obj,resId);
						}
						
						break;
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					cancelProgressDialog();
				}
			}
		}
	};
	
	/**
	 * Overrides the BaseActivity hook and returns the reply Handler defined above.
	 */
	@Override
	protected Handler getHandler() {
		return mHandler;
	}
	private TextView rating_score;
	private RatingBar rating_bar;
	/**
	 * Raw text of the last detail reply, passed whole to QyFilmListActivity when the
	 * recommendation header is tapped. HandleHttpResult has a local of the same name, so only its
	 * default branch writes this field.
	 */
	String strReturn;
	/* 影片详情 */

	protected TextView movie_name; /* 影片名称 */
	protected TextView director_Name; /* 导演名称 */
	protected TextView lead_name; /* 主演名称 */
	protected TextView type_Name; /* 影片类型 */
	protected TextView viewed_Count; /* 看过的人数 */
	protected TextView country_Name; /* 制片地区 */
	protected TextView language_Name; /* 语言 */
	protected TextView showTime_Name; /* 上映时间 */
	protected TextView wish_Count; /* 想看的人数 */
	protected Button listen_state; /* 收藏按钮 */
	protected TextView listen_Count; /* 收藏的人数 */
	protected TextView reconmmend_Title; /* 精彩推荐的标题 */
	protected TextView reconmmend0;		/* 精彩推荐的剧名 */
	protected TextView reconmmend1;		/* 精彩推荐的剧名 */
	protected TextView reconmmend2;		/* 精彩推荐的剧名 */
	protected TextView reconmmend3;		/* 精彩推荐的剧名 */
	protected TextView btn_listen; 		/* 发起讨论 */
	
	private String mUrl_img; /* 剧照图片地址  */
	private String mUrl_play; /*爱奇艺播放链接地址*/
	private String mUrl;
	String mAid;
	private String mName;
	private TVDetailItem mTVDetailItem;
	private TextView title_tv;
	private QyTvDetailsActivity mAct;
	/**
	 * These flags hold the follow, seen and want-to-see states. The click handlers read them to
	 * choose between an add request and a remove request. build sets them, and after that they
	 * change only when HandleHttpResult gets a success reply.
	 */
	Boolean mSub = false;
	Boolean mLooked = false;
	Boolean mWish = false;
	IssueSearchObject iSearchObj;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.qiyi_tvdetails);
		mAct = this;
		SetTitleBar(true, true,R.drawable.btn_back1, R.string.top_back,
				new View.OnClickListener() {
					public void onClick(View v) {
						finish();
					}
				}, false, -1, -1, null,R.string.tvdetails_Title);
		// The aid comes from the Intent action rather than an extra, and recommendation taps in
		// build start this activity the same way. A null or empty action falls back to the fixed
		// aid "1000001".
		String aid = this.getIntent().getAction();
		
		if(aid==null || "".equals(aid)){
			aid= "1000001";
		}
		// The views are cached before the request is sent, so build finds them when the reply is
		// handled.
		findviews();
		mAid = aid;
		showProgressDialog(R.string.loading_str);
		// The default branch of HandleHttpResult handles this reply, because it matches every
		// command id except 1006, 1024, 1150 and 1151.
		HttpRequest.sendTVDetailCmd2Svr(mAct,aid);
		// setListeners uses discussCon, movie_img and play_movie_img without null checks, so the
		// layout must contain all three.
		setListeners();
	}
	
	/**
	 * Caches only the three views that build null-checks through fields. build looks up every
	 * other view itself on each run.
	 */
	void findviews(){
		title_tv = (TextView)findViewById(R.id.title_text);
		rating_bar = (RatingBar)findViewById(R.id.rating_bar);
		rating_score = (TextView)findViewById(R.id.rating_score);
	}
	
	/**
	 * Fills the screen from one parsed detail item and attaches listeners that capture that item.
	 * A null item leaves the screen unchanged. If build runs again, it sets the texts again and
	 * replaces the listeners.
	 */
	protected void build(final TVDetailItem tvDetailItem){
		if(tvDetailItem!=null){
			mName = tvDetailItem.name;
			if(title_tv!=null){
				Function.IsEmptyString(mName);
			}
			
			if(rating_bar!=null){
				// The score text is halved for the star bar, so "8.6" gives 4.3 stars. Text that
				// is not a number keeps the 0.1 default, which shows 0.05 stars.
				float fScore = 0.1f;
				try{
					fScore =  Float.parseFloat(tvDetailItem.score);
				}catch(NumberFormatException e){
					e.printStackTrace();
				}
				rating_bar.setRating(fScore/2);
			}
			
			if(rating_score!=null){
				rating_score.setText(tvDetailItem.score+"分");
			}

			listen_state = (Button) findViewById(R.id.listen_state);
			if(listen_state!=null){
				
				Button listen = (Button) findViewById(R.id.listen_state);
				// The follow button starts in the state the server reported. A click only sends a
				// request; the background and mSub change later, in case 1024 or 1006 of
				// HandleHttpResult, and only on success.
				mSub = tvDetailItem.isSub;
				if(mSub){
					listen.setBackgroundResource(R.drawable.listen_check_bg);
				}
				listen_state.setOnClickListener(new OnClickListener() {
					
					public void onClick(View v) {
						if(mSub){
							HttpRequest.sendCancelListenCmd2Svr(mAct, tvDetailItem.aid);
						}else{
							HttpRequest.sendCreateSubCmd2Svr(QyTvDetailsActivity.this, tvDetailItem.aid);
						}
					}
				});
				
					
			}
			
			reconmmend_Title = (TextView) findViewById(R.id.reconmmend_Title);  /*精彩推荐标题*/
			if(reconmmend_Title!=null){
				reconmmend_Title.setText(R.string.tvdetails_Reconmmend);
			}
			/********************** 影片基本信息 **********************/
			movie_name = (TextView)findViewById(R.id.movie_name); /* 影片名称 */
			if(movie_name!=null){
				movie_name.setText(tvDetailItem.name);
			}
			viewed_Count = (TextView)findViewById(R.id.viewed_Count); /*看过*/
			if(viewed_Count!=null){
				viewed_Count.setText(tvDetailItem.viewNum);
			}
			wish_Count = (TextView)findViewById(R.id.wish_Count); /*想看*/
			if(wish_Count!=null){
				wish_Count.setText(tvDetailItem.wishNum);
			}
			listen_Count = (TextView)findViewById(R.id.listen_Count); /*收藏*/
			if(listen_Count!=null){
				listen_Count.setText(tvDetailItem.subNum);
			}
			director_Name = (TextView) findViewById(R.id.director_Name); /* 导演名称 */
			if(director_Name!=null){
				director_Name.setText(tvDetailItem.director);
			}
			lead_name = (TextView) findViewById(R.id.lead_name); /* 主演名称 */
			if(lead_name!=null){
				lead_name.setText(tvDetailItem.cast);
			}
			type_Name = (TextView) findViewById(R.id.type_Name); /* 影片类型 */
			if(type_Name!=null){
				type_Name.setText(tvDetailItem.cate);
			}
			country_Name = (TextView)findViewById(R.id.country_Name); /* 制片地区 */
			if(country_Name!=null){
				country_Name.setText(tvDetailItem.country);
			}
			/* 影片语言 */
			language_Name = (TextView) findViewById(R.id.language_Name);
			if(language_Name!=null){
				language_Name.setText(tvDetailItem.language);
			}
			/* 影片上映时间 */
			showTime_Name = (TextView) findViewById(R.id.showTime_Name);
			if(showTime_Name!=null){
				showTime_Name.setText(tvDetailItem.pubdate);
			}
			// Up to four recommendations are shown, one per text and image slot pair. With six
			// entries iCount is capped to 4, and with two entries slots three and four stay
			// hidden.
			int iCount = 0;
			if(tvDetailItem.reCmdMovie!=null){
				iCount = tvDetailItem.reCmdMovie.size();
			}
			
			final int [] mRecommedTxtArr = new int[4];
			mRecommedTxtArr[0] = R.id.reconmmend1;
			mRecommedTxtArr[1] = R.id.reconmmend2;
			mRecommedTxtArr[2] = R.id.reconmmend3;
			mRecommedTxtArr[3] = R.id.reconmmend4;
			
			final int [] mRecommedImgtArr = new int[4];
			mRecommedImgtArr[0] = R.id.reconmmendImg1;
			mRecommedImgtArr[1] = R.id.reconmmendImg2;
			mRecommedImgtArr[2] = R.id.reconmmendImg3;
			mRecommedImgtArr[3] = R.id.reconmmendImg4;
			
			if(iCount>mRecommedTxtArr.length){
				iCount = mRecommedTxtArr.length;
			}
			// Every slot is hidden first, so slots the current item does not use stay invisible
			// even if an earlier build showed them.
			for(int idx=0;idx<mRecommedTxtArr.length;idx++){
				TextView tempRecmd = (TextView)findViewById(mRecommedTxtArr[idx]);
				ImageView tmpImg = (ImageView)findViewById(mRecommedImgtArr[idx]);
				if(tempRecmd!=null){
					tempRecmd.setVisibility(View.INVISIBLE);
				}
				if(tmpImg!=null){
					tmpImg.setVisibility(View.INVISIBLE);
				}
			}
			
			for(int idx=0;idx<iCount;idx++){
				TextView tempRecmd = (TextView)findViewById(mRecommedTxtArr[idx]);
				ImageView tmpImg = (ImageView)findViewById(mRecommedImgtArr[idx]);
				if(tempRecmd!=null){
					tempRecmd.setVisibility(View.VISIBLE);
				}
				if(tmpImg!=null){
					tmpImg.setVisibility(View.VISIBLE);
				}
				if(tempRecmd!=null){
					// Each recommendation is a map read by the keys "name", "aid" and "posturlM".
					// A failure in one slot is printed and the loop moves on to the next slot.
					try{
						tempRecmd.setText(tvDetailItem.reCmdMovie.get(idx).get("name"));
					}catch(Exception e){
						e.printStackTrace();
					}
				}
				
				if(tmpImg!=null){
					try{
						// The aid is copied into a final local so each tile's listener opens a new
						// details screen for its own title, passing the aid as the Intent action
						// that onCreate reads.
						final String aid = tvDetailItem.reCmdMovie.get(idx).get("aid");
						// The image reply comes back with this slot's image view id as
						// HTTP_IMAGE_RESID, and setPic places it on that view.
						ImageRequest.sendImageCmd2Svr(this, tvDetailItem.reCmdMovie.get(idx).get("posturlM"), mRecommedImgtArr[idx]);
						tmpImg.setOnClickListener(new OnClickListener() {
							
							public void onClick(View v) {
								Intent intent = new Intent(QyTvDetailsActivity.this,QyTvDetailsActivity.class);
								intent.setAction(aid);
								startActivity(intent);
							}
						});
					}catch(Exception e){
						e.printStackTrace();
					}
				}
			}
			
			/****************************************************
			 * 
			 * 用户详情
			 */
			View user_detail_same_frame = findViewById(R.id.user_detail_same_frame);/*用户详情的三个栏目*/
			// Reveals the frame that holds the user state buttons once detail data exists.
			if(user_detail_same_frame!=null){
				user_detail_same_frame.setVisibility(View.VISIBLE);
			}
			
			/*******************************************************************
			 * 
			 * 		剧照		
			 */
			ImageRequest.sendImageCmd2Svr(this, tvDetailItem.posturlL, R.id.movie_img);
			
			/*******************************************************************
			 * 
			 * 		故事简介		
			 */
			
			View storyCon = findViewById(R.id.storyCon);
			// Opens the summary screen for the current mAid, with the movie summary type, rather
			// than for the aid captured in the item.
			if(storyCon!=null){
				storyCon.setOnClickListener(new OnClickListener() {
					
					public void onClick(View v) {
						Intent intent = new Intent(getApplicationContext(),QySummaryActivity.class);
						Bundle bundle  = new Bundle();
						bundle.putString("aid", mAid);
						bundle.putInt("summary_type", QySummaryActivity.TYPE_SUMMARY_MOVIE);
						intent.putExtras(bundle);
						startActivity(intent);
					}
				});
			}
			
			
			// Passes the stored raw detail reply and the header's title string id to the film list
			// screen. The view is used without a null check, so the layout must contain it.
			findViewById(R.id.reconmmend_Title_frame).setOnClickListener(new OnClickListener() {
				
				public void onClick(View v) {
					Bundle bundle  = new Bundle();
					bundle.putString("strReturn", strReturn);
					bundle.putInt("titleId", R.string.tvdetails_Reconmmend);
					Intent intent = new Intent(QyTvDetailsActivity.this,QyFilmListActivity.class);
					intent.putExtras(bundle);
					startActivity(intent);
				}
			});
			
			// Starts discussion creation for the current aid. btn_listen is used without a null
			// check.
			btn_listen = (TextView) findViewById(R.id.btn_listen);
			btn_listen.setOnClickListener(new OnClickListener() {
				
				public void onClick(View v) {
					QyIssueCreator.issueCreateDiscuss(mAct, mAid, null);
				}
			});
			
			
			// Shows the seen icon if the server reports the title as seen. Otherwise the layout's
			// own drawable stays.
			mLooked = tvDetailItem.isView;
			if(mLooked){
				TextView view = (TextView)findViewById(R.id.btn_viewed);
				view.setCompoundDrawablesWithIntrinsicBounds(//
						getResources().getDrawable(R.drawable.icon_looked_selector2), //
						null, //
						null,//
						null);
				
			}
			
			// Sends a remove request when mLooked is set and a create request when it is clear.
			// The icon and flag change only when the reply is handled under 1150 or 1151.
			findViewById(R.id.btn_viewed).setOnClickListener(new OnClickListener() {
				
				public void onClick(View v) {
					if(mLooked){
						HttpRequest.sendRemoveViewRecordCmd2Svr(mAct, tvDetailItem.aid,Keys.VIEWRECORD_SEEN);
					}else{
						HttpRequest.sendCreateViewRecordCmd2Svr(mAct, tvDetailItem.aid,Keys.VIEWRECORD_SEEN);
					}
				}
			});
			
			// The want-to-see state works like the seen state above, using the hook drawable and
			// the VIEWRECORD_WANT2SEE type.
			mWish = tvDetailItem.isWish;
			if(mWish){
				TextView view = (TextView)findViewById(R.id.btn_wish);
				view.setCompoundDrawablesWithIntrinsicBounds(//
						getResources().getDrawable(R.drawable.hook), //
						null, //
						null,//
						null);
				
			}
			
			findViewById(R.id.btn_wish).setOnClickListener(new OnClickListener() {
				
				public void onClick(View v) {
					if(mWish){
						HttpRequest.sendRemoveViewRecordCmd2Svr(mAct, tvDetailItem.aid,Keys.VIEWRECORD_WANT2SEE);
					}else{
						HttpRequest.sendCreateViewRecordCmd2Svr(mAct, tvDetailItem.aid,Keys.VIEWRECORD_WANT2SEE);
					}
				}
			});
			
		}
		
	}
	
	/**
	 * An ImageView gets the drawable through SetPic, and a TextView gets it as its top compound
	 * drawable. A view of any other type, or an id not in this layout, is ignored because
	 * findViewById then fails both instanceof tests.
	 */
	protected void setPic(Drawable draw,int id){
		if(findViewById(id) instanceof ImageView){
			ImageView img = (ImageView)findViewById(id);
			SetPic(draw, img, false);
		}
         else if(findViewById(id) instanceof TextView){
			TextView tv = (TextView)findViewById(id);
			tv.setCompoundDrawablesWithIntrinsicBounds(null, draw, null, null);
		}
	}

	/********************** 处理http请求返回值 **********************/	
	private void HandleHttpResult(Bundle mBundle) {
		// Dispatches on the detail command id. On failure, every case leaves the flags and icons
		// as they were.
		final int iCmd = mBundle.getInt("HTTP_CMD_DETAIL");
		String strReturn = mBundle.getString("HTTP_RETURN");
		switch (iCmd) {
		case 1006:{/*取消收藏*/
			// On a successful cancel, mSub is cleared so the next click sends a create request,
			// and the button returns to its normal background.
			BaseItem aItem = Parse.getCreateListenItem(this, strReturn);
			if(Function.IsHttpSuccess(aItem)){
				mSub = false;
				Button listen = (Button) findViewById(R.id.listen_state);
				listen.setBackgroundResource(R.drawable.listen_btn_bg);
			} 	
			break;
		}
		case 1024:{/*收藏*/
			// The create-follow reply is parsed as a TVDetailItem, and its base item carries the
			// success status.
			TVDetailItem tvDetailItem = Parse.getCreateSub(this, strReturn);
			if(Function.IsHttpSuccess(tvDetailItem.base)){
				mSub = true;
				Button listen = (Button) findViewById(R.id.listen_state);
				listen.setBackgroundResource(R.drawable.listen_check_bg);
			} 	
			break;
		}
		case 1150:{/*创建观看记录*/
			// REQ_ACTION_TYPE says which record was created. Seen and want-to-see are treated as
			// exclusive, so setting one resets the other's icon and flag. For example, marking
			// seen sets mLooked true and mWish false.
			final int iType = mBundle.getInt("REQ_ACTION_TYPE");
			BaseItem aItem = DataParse.getBaseItem(this, strReturn);
			if(Function.IsHttpSuccess(aItem)){
				if(iType==Keys.VIEWRECORD_SEEN){/*看过*/
					TextView view = (TextView)findViewById(R.id.btn_viewed);
					view.setCompoundDrawablesWithIntrinsicBounds(//
							getResources().getDrawable(R.drawable.icon_looked_selector2), //
							null, //
							null,//
							null);
					
					view = (TextView)findViewById(R.id.btn_wish);
					view.setCompoundDrawablesWithIntrinsicBounds(//
							getResources().getDrawable(R.drawable.want_see_little_selector), //
							null, //
							null,//
							null);
					
					mLooked = true;
					mWish = false;
				}else if(iType==Keys.VIEWRECORD_WANT2SEE){/*想看*/
					TextView view = (TextView)findViewById(R.id.btn_wish);
					view.setCompoundDrawablesWithIntrinsicBounds(//
							getResources().getDrawable(R.drawable.hook), //
							null, //
							null,//
							null);
					view = (TextView)findViewById(R.id.btn_viewed);
					view.setCompoundDrawablesWithIntrinsicBounds(//
							getResources().getDrawable(R.drawable.seen_little_selector), //
							null, //
							null,//
							null);
					mWish = true;
					mLooked = false;
				}
			} 	
			break;
		}
		case 1151:{/*取消观看记录*/
			// A removal resets only the icon and flag of the type named. The other record is left
			// alone.
			int iType = mBundle.getInt("REQ_ACTION_TYPE");
			BaseItem aItem = DataParse.getBaseItem(this, strReturn);
			if(Function.IsHttpSuccess(aItem)){
				if(iType==Keys.VIEWRECORD_SEEN){/*去掉看过标签*/
					TextView view = (TextView)findViewById(R.id.btn_viewed);
					view.setCompoundDrawablesWithIntrinsicBounds(//
							getResources().getDrawable(R.drawable.seen_little_selector), //
							null, //
							null,//
							null);
					mLooked = false;
					
				}else if(iType==Keys.VIEWRECORD_WANT2SEE){/*去掉想看标签*/
					TextView view = (TextView)findViewById(R.id.btn_wish);
					view.setCompoundDrawablesWithIntrinsicBounds(//
							getResources().getDrawable(R.drawable.want_see_little_selector), //
							null, //
							null,//
							null);
					
					mWish = false;
				}
			} 	
			break;
		}
		// Every other command id is treated as the detail reply. It is parsed, its poster and play
		// URLs are kept, the raw text is stored for the recommendation list, and the screen is
		// built.
		default:/*电影详情请求回调*/
			TVDetailItem tvDetailItem = Parse.getTVDetailItem(this, //
					mBundle.getString("HTTP_RETURN"));
			mTVDetailItem = tvDetailItem;
			mUrl = mTVDetailItem.posturlM;
			mUrl_img= mTVDetailItem.posturlL;
			mUrl_play = mTVDetailItem.playurl;
			this.strReturn = mBundle.getString("HTTP_RETURN");
			this.iSearchObj = IssueSearchObject.parse(mBundle.getString("HTTP_RETURN"));
			build(tvDetailItem);
		
			break;
		}
		
	}

	/**
	 * The activity itself handles clicks on the discussion area and the poster. The play icon is
	 * hidden and gets no listener here.
	 */
	void setListeners(){
		View discussCon = findViewById(R.id.discussCon);
		discussCon.setOnClickListener(this);
		
		findViewById(R.id.movie_img).setOnClickListener(this);
		View play_movie_img = findViewById(R.id.play_movie_img);
		play_movie_img.setVisibility(View.GONE);
		
	}
	


	/**
	 * The poster click opens WebAct with mUrl_img, which stays null until the detail reply has
	 * been handled. The discussion area opens the feed list for mAid.
	 */
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.discussCon:
			DiscussFeedListAct.creator(this,mAid, null,false);
			break;
		case R.id.play_movie_img:
			WebAct.creator(mAct, mUrl_play,false);
			break;
		case R.id.movie_img:
			WebAct.creator(mAct, mUrl_img,false);
			break;
		}
	}
}
