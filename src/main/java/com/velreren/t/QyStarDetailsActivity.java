/*
 * Shows a star's detail page. onCreate reads the star id from the intent action, wires the follow
 * button and requests the details from the server. Replies arrive in mHandler, which routes them
 * by command code. The default branch keeps the raw JSON, parses it and calls build. build fills
 * the text fields, the follow and like state, the rating and up to four recommended titles, and
 * requests images whose replies come back through the same handler into setPic. The fields mSub,
 * mLike and isInitLikeState are shared between build, the click listeners and the handler.
 */
package com.velreren.t;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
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

/*
 * 
 * 影星详情界面
 *
 */
public class QyStarDetailsActivity extends BaseActivity implements View.OnClickListener,
		CompoundButton.OnCheckedChangeListener {
	/**
	 * Reference to this activity. Anonymous listeners and the handler use it to pass the activity
	 * to request helpers and to compare its hash code with image replies.
	 */
	private QyStarDetailsActivity mAct;

	StarDetailItem starDetailItem;

	/**
	 * Star id, carried in the intent's action string rather than in an extra. Every server request
	 * and every child screen opened from this page uses it.
	 */
	private String mAid;
	protected TextView star_name;
	protected TextView like_Text;
	protected TextView like_Listen;

	protected TextView starFromerName;
	protected TextView star_sex;
	protected TextView star_height;
	protected TextView star_bornTime;
	protected TextView starJob;
	protected TextView star_nation;
	protected TextView star_hobby;
	protected TextView star_constellation;
	protected TextView reconmmend_Title;
	protected Drawable hookDrawable;
	protected TextView btn_disc;
	private CheckBox btn_like;
	RelativeLayout comment;
	/**
	 * True while build changes the like box itself, so that onCheckedChanged swallows that single
	 * callback instead of sending a like request.
	 */
	private boolean isInitLikeState; //是否初始化

	String mTitle;
	/**
	 * Raw detail reply, kept so the works list screen can be opened with it as its "strReturn"
	 * extra.
	 */
	String mJson;

	
	IssueSearchObject iSearchObj;
	
	@Override
	protected Handler getHandler() {
		return mHandler;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mAct = this;
		mAid = getIntent().getAction();
		setContentView(R.layout.qiyi_stardetails);
		setListeners();

		hookDrawable = getResources().getDrawable(R.drawable.hook);

		SetTitleBar(true, true, R.drawable.btn_back1, R.string.top_back,
				new View.OnClickListener() {
					public void onClick(View v) {
						finish();
					}
				}, false, -1, -1, null, R.string.stardetails_Title);

		mTitle = getIntent().getExtras().getString("star_name");

		if (mTitle != null && mTitle.trim().length() != 0) {
			TextView tvTitle = (TextView) findViewById(R.id.title_text);
		}

		Button mBtnSub = (Button) findViewById(R.id.listen_state);
		mBtnSub.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
			// mSub holds the last confirmed follow state and starts false, so a tap before the
			// details arrive sends a follow request. The button background changes only after the
			// handler sees a successful 1129 or 1006 reply.
			if (mSub)
			{
				HttpRequest.sendCancelListenCmd2Svr(mAct, mAid); // 用户取消关注时调用			
			}
			else
			{
				HttpRequest.sendCreateListenCmd2Svr(mAct, mAid);// 用户关注时调用					
			}
			}
		});
		// The dialog is closed in the handler's finally block, whatever reply arrives.
		showProgressDialog(R.string.loading_str);
		// This reply's command code matches none of the follow, unfollow or like cases, so the
		// handler's default branch parses it and calls build.
		HttpRequest.sendStarDetailCmd2Svr(this, mAid);
	}

	boolean mSub = false;
	boolean mLike = false;
	// 从服务器取得的信息后解析，然后再显示出
	protected void build(StarDetailItem starDetailItem) {
		// If parsing yields null, the page stays unfilled; the handler still dismisses the
		// progress dialog.
		if (starDetailItem == null)
			return;
		if (starDetailItem.name != null && starDetailItem.name.trim().length() != 0) {
			TextView tvTitle = (TextView) findViewById(R.id.title_text);
		}

		this.reconmmend_Title = (TextView) this.findViewById(R.id.reconmmend_Title);
		
		if(this.reconmmend_Title!=null)
		{
			this.reconmmend_Title.setText(R.string.stardetails_Opus);
		}
		
		star_name = (TextView) findViewById(R.id.star_name);
		if (star_name != null) {
			star_name.setText(starDetailItem.name);
		}

		like_Text = (TextView) findViewById(R.id.like_count);
		if (like_Text != null) {
			like_Text.setText(starDetailItem.likeNum);
		}

		like_Listen = (TextView) findViewById(R.id.listen_count);
		if (like_Listen != null) {
			like_Listen.setText(starDetailItem.subNum);
		}

		star_sex = (TextView) findViewById(R.id.star_sex);
		if (star_sex != null) {
			star_sex.setText(starDetailItem.starGender);
		}

		star_constellation = (TextView) findViewById(R.id.star_constellation);
		if (star_constellation != null) {
			star_constellation.setText(starDetailItem.starSign);
		}

		starFromerName = (TextView) findViewById(R.id.starFromerName);
		if (starFromerName != null) {
			starFromerName.setText(starDetailItem.starFromerName);
		}

		star_height = (TextView) findViewById(R.id.star_height);
		if (star_height != null) {
			star_height.setText(starDetailItem.starHeight);
		}

		star_bornTime = (TextView) findViewById(R.id.star_bornTime);
		if (star_bornTime != null) {
			star_bornTime.setText(starDetailItem.starBirthday);
		}

		starJob = (TextView) findViewById(R.id.star_Job);

		if (starJob != null) {
			starJob.setText(starDetailItem.starJob);
		}

		star_nation = (TextView) findViewById(R.id.star_nation);
		if (star_nation != null) {
			star_nation.setText(starDetailItem.starCountry);
		}

		star_hobby = (TextView) findViewById(R.id.star_hobby);
		if (star_hobby != null) {
			star_hobby.setText(starDetailItem.starHobby);
		}
		//收听
		mSub = starDetailItem.isSub;
		Button listen = (Button) findViewById(R.id.listen_state);
		if (null != listen)
		{
			if (starDetailItem.isSub)
			{// 是已被收听的
				listen.setBackgroundResource(R.drawable.listen_check_bg);
			}
			else
			{// 是未被收听的
				listen.setBackgroundResource(R.drawable.listen_btn_bg);
			}
		}
		//喜欢
		mLike = starDetailItem.isLike;
		btn_like = (CheckBox)findViewById(R.id.btn_like);
		if(null != btn_like){
			// The listener is attached before the state is set, so the programmatic change below
			// reaches onCheckedChanged and is skipped through isInitLikeState.
			btn_like.setOnCheckedChangeListener(this);
			// The box is compared with the server state first because setChecked only fires a
			// callback when the value actually changes. For example, if the star is liked and the
			// box is unchecked, the flag is set to true and setChecked(true) fires one callback,
			// which clears the flag and returns without a request.
			if(mLike){//已经喜欢
				if(btn_like.isChecked()){
					isInitLikeState = false;
				}else{
					isInitLikeState = true;
					btn_like.setChecked(true);
				}
			}else{//尚未喜欢
				if(btn_like.isChecked()){
					isInitLikeState = true;
					btn_like.setChecked(false);
				}else{
					isInitLikeState = false;
				}
			}
		}
		//评论发布
		btn_disc  = (TextView) findViewById(R.id.btn_disc);
		if(btn_disc!=null){
			
			btn_disc.setOnClickListener(this);
		}
		
		View infoCon  = findViewById(R.id.infoCon);
		if(infoCon!=null){
			infoCon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
		
					Intent it = new Intent(QyStarDetailsActivity.this, QySummaryActivity.class);
					Bundle bd = new Bundle();
					bd.putString("aid", mAid);
					bd.putInt("summary_type", QySummaryActivity.TYPE_SUMMARY_STAR);
					it.putExtras(bd);
					startActivity(it);
				}
			});
		}
		
		// Opens the works list with the stored detail JSON rather than fetching it again.
		findViewById(R.id.reconmmend_Title_frame).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Bundle bd = new Bundle();
				bd.putString("strReturn", mJson);
				bd.putInt("titleId", R.string.stardetails_Opus);
				Intent it = new Intent(mAct,QyFilmListActivity.class);
				it.putExtras(bd);
				startActivity(it);
			}
		});
		// 设置图片
		ImageRequest.sendImageCmd2Svr(mAct, starDetailItem.posturlM, R.id.star_img);

		// 设置分数
		RatingBar ratingBar = (RatingBar) findViewById(R.id.rating_bar);
		TextView tvScore = (TextView) findViewById(R.id.rating_score);
		if (ratingBar != null) {
			// Fallback used when the score string cannot be parsed as a float.
			float score = 0.1f;
			try {
				score = Float.parseFloat(starDetailItem.score);
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
			// The score is halved for the rating bar: "8.6" gives 4.3 stars, and the 0.1 fallback
			// gives 0.05.
			ratingBar.setRating(score / 2);
		}

		if (tvScore != null) {
			tvScore.setText(starDetailItem.score + "分");
		}
		
		// With no recommendations the method returns here, so the recommended slots and
		// user_detail_same_frame keep their layout state.
		if(starDetailItem.reCmdMovie == null || starDetailItem.reCmdMovie.size() < 1)
        {
            return;
        }
		//推荐影视
		int[] mRecommedTxtArr = new int[] { R.id.reconmmend1, R.id.reconmmend2, R.id.reconmmend3, R.id.reconmmend4 };
		int[] mRecommedImgtArr = new int[] { R.id.reconmmendImg1, R.id.reconmmendImg2, R.id.reconmmendImg3, R.id.reconmmendImg4 };
		int listSize = 0;
		if (starDetailItem != null && starDetailItem.reCmdMovie != null)
			listSize = starDetailItem.reCmdMovie.size();
		// Clamps to the four slots. Six items become 4; with two items, slots 3 and 4 stay hidden.
		if (listSize > mRecommedTxtArr.length)
			listSize = mRecommedTxtArr.length;
		// Hides all four slots first, so any slot past the list length stays invisible. INVISIBLE
		// keeps the layout spacing.
		for (int j = 0; j < 4; j++)
		{
			TextView tempTxt = (TextView)findViewById(mRecommedTxtArr[j]);
			ImageView tmpImg = (ImageView)findViewById(mRecommedImgtArr[j]);
			if(tempTxt != null)
			{
				tempTxt.setVisibility(View.INVISIBLE);
			}
			if(tmpImg != null)
			{
				tmpImg.setVisibility(View.INVISIBLE);
			}
		}
		for (int i = 0; i < listSize; i++)
		{
			TextView tempTxt = (TextView)findViewById(mRecommedTxtArr[i]);
			final ImageView tmpImg = (ImageView)findViewById(mRecommedImgtArr[i]);
			if(tempTxt != null)
			{
				tempTxt.setVisibility(View.VISIBLE);
			}
			if(tmpImg != null)
			{
				tmpImg.setVisibility(View.VISIBLE);
			}
			if(tempTxt != null)
			{
				// Each slot's lookups sit in their own try block, so one bad entry does not stop
				// the remaining slots from filling.
				try {
					tempTxt.setText(starDetailItem.reCmdMovie.get(i).get("name"));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if(tmpImg != null)
			{
				try {
					// The id is captured per iteration, so each image opens its own title in
					// QyTvDetailsActivity.
					final String aid = starDetailItem.reCmdMovie.get(i).get("aid");
					// The image arrives later as a 3000 message carrying this view id and is
					// applied by setPic.
					ImageRequest.sendImageCmd2Svr(mAct, starDetailItem.reCmdMovie.get(i).get("posturlM"), mRecommedImgtArr[i]);
					tmpImg.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							
							Intent it = new Intent(mAct, QyTvDetailsActivity.class);
							it.setAction(aid);
							startActivity(it);
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}
				
			}
		}
		View view = findViewById(R.id.user_detail_same_frame);
		if(view != null)
		{
			view.setVisibility(View.VISIBLE);
		}
	}

	
	/**
	 * The "HTTP" key separates server replies (1000) from images (3000). For 1000,
	 * "HTTP_CMD_DETAIL" picks the command. The finally block dismisses the progress dialog for
	 * every message, including skipped images and a missing bundle.
	 */
	protected Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (msg == null)
			{
				cancelProgressDialog();
				return;
			}
			try
			{
				Bundle data = msg.getData();
				if (data == null)
				{
					return;
				}
				int http = data.getInt("HTTP");
				switch (http)
				{
				case 1000: // 服务器返回
				{
					String strReturn = data.getString("HTTP_RETURN");
					int cmdInt = data.getInt("HTTP_CMD_DETAIL");
					BaseItem bi;
					Button btnSub;
					switch (cmdInt)
					{
					case 1129: // 用户关注
						// Follow and unfollow replies use the same parser; only the state applied
						// on success differs.
						bi = Parse.getCreateListenItem(QyStarDetailsActivity.this, data.getString("HTTP_RETURN"));
						if (Function.IsHttpSuccess(bi))
						{
							mSub = true;
							btnSub = (Button) findViewById(R.id.listen_state);
							btnSub.setBackgroundResource(R.drawable.listen_check_bg);
						}
						break;
					case 1006: // 用户取消关注
						bi = Parse.getCreateListenItem(QyStarDetailsActivity.this, data.getString("HTTP_RETURN"));
						if (Function.IsHttpSuccess(bi))
						{
							mSub = false;
							btnSub = (Button) findViewById(R.id.listen_state);
							btnSub.setBackgroundResource(R.drawable.listen_btn_bg);
						}
						break;
					// Like (1150) and unlike (1151) replies. The checkbox already shows the user's
					// choice, and on_ViewRecord_post only parses the reply.
					case 1150:
						on_ViewRecord_post(strReturn, true);
						break;
					case 1151:
						on_ViewRecord_post(strReturn, false);
						break;
					// Any other command code is treated as the star detail reply.
					default:
						// 获得详情后解析并显示
						mJson = strReturn;
						starDetailItem = Parse.getStarDetailItem(QyStarDetailsActivity.this, strReturn);
						iSearchObj = IssueSearchObject.parse(strReturn);
						build(starDetailItem);
						break;
					}
				}
					break;

				case 3000: // get image
				{
					// 获取hashcode，用于判断是否本页面处理消息
					int context_hashcode = data.getInt("CONTEXT_HASHCODE");
					// Image replies carry the hash code of the requesting context; replies for
					// another context are skipped.
					if (context_hashcode != mAct.hashCode())
						break;
					int resId = data.getInt("HTTP_IMAGE_RESID");
					setPic((Drawable) msg.obj, resId);
				}
					break;
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			finally
			{
				cancelProgressDialog();
			}
		}

	};
	// 设为图片，并指定显示的文件
	protected void setPic(Drawable draw, int resId) {
		// An ImageView receives the drawable through SetPic, and a TextView receives it as its top
		// compound drawable. Other view types are left unchanged.
		if (findViewById(resId) instanceof ImageView) {
			ImageView imgView = (ImageView) findViewById(resId);
			SetPic(draw, imgView, false);
		} else if (findViewById(resId) instanceof TextView) {
			TextView tv = (TextView) findViewById(resId);
			tv.setCompoundDrawablesWithIntrinsicBounds(null, draw, null, null);
		}

	}

	/**
	 * Called from onCreate after setContentView, because it needs discussCon to exist in the
	 * inflated layout.
	 */
	void setListeners() {
		View discCon = findViewById(R.id.discussCon);
		discCon.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.discussCon:
			DiscussFeedListAct.creator(this, mAid, null,false);
			break;
		case R.id.btn_disc:
			QyIssueCreator.issueCreateDiscuss(this, mAid, null);
			break;
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		switch(buttonView.getId()){
		case R.id.btn_like:
			// Consumes the one callback raised by build's setChecked and clears the flag, so only
			// later user taps send requests.
			if(isInitLikeState){//判断是否初始化默认设置
				isInitLikeState = false;
				return;
			}
			if(isChecked){
				HttpRequest.sendCreateViewRecordCmd2Svr(this, mAid, Keys.VIEWRECORD_LIKE);
			}else{
				HttpRequest.sendRemoveViewRecordCmd2Svr(this, mAid, Keys.VIEWRECORD_LIKE);
			}
			break;
		}
	}
	protected void on_ViewRecord_post(String strRet, boolean like) {
		// Closes the dialog itself as well; the handler's finally block closes it again
		// afterwards.
		BaseItem bi = DataParse.getBaseItem(this, strRet);
		cancelProgressDialog();
		int successCode = bi.code;
	}
}
