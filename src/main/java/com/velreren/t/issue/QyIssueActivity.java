/*
 * Builds the screen for composing and posting a message, which is either a shared video or star
 * entry (with optional seen, want-to-see or like rating), a reply, a share to the user's own feed,
 * a discussion post or feedback. onCreate finds the views and calls drawIssueCanvas, which reads
 * the one-shot static iSearchObjParameter to choose between search mode and the mode given by its
 * Create_Issue_Type. Search typing sends suggestion requests, and mHandler receives every network
 * reply: suggestions fill the list, a chosen suggestion redraws the canvas with its result, and
 * post replies go to onPostIssue. The send button is disabled while a post is in flight and
 * re-enabled on failure or when the sending dialog is cancelled.
 */
package com.velreren.t.issue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velreren.t.R;
import com.velreren.t.data.BaseItem;
import com.velreren.t.debug.Log;
import com.velreren.t.issue.custom.IssueContentEditor;
import com.velreren.t.issue.custom.IssueSearchObject;
import com.velreren.t.issue.custom.IssueSuggestEditor;
import com.velreren.t.issue.custom.IssueSuggestListView;
import com.velreren.t.issue.custom.IssueSuggestObject;
import com.velreren.t.json.DataParse;
import com.velreren.t.net.HttpRequest;
import com.velreren.t.net.ImageRequest;
import com.velreren.t.utility.Function;
import com.velreren.t.utils.GUtils;
import com.velreren.t.utils.Keys;
import com.velreren.t.utils.XBitmapFactory;

import java.net.URLEncoder;

public class QyIssueActivity extends QyIssueAbstractActivity implements View.OnClickListener
{
	protected ImageView issue_s_result_clear;//清空搜索结果
	protected TextView  issue_s_result_name;//主演名字
	protected ImageView issue_s_result_img;//主演海报
	protected IssueContentEditor  issue_content;//发布信息编辑框
	protected ImageView issue_search_clear;//清空搜索编辑框

	protected IssueSuggestEditor  issue_search_editor;//搜索框内容
	protected IssueSuggestListView issue_suggest_list;//搜索联想列表
	
	protected ImageView issue_actor_lines;//台词功能
	protected TextView  issue_fyi_my_trend;//同步到我动态

	protected TextView  title_text;//标题
	protected TextView  issue_content_cal;//字数
	protected Button    top_btn_left;//取消
	protected Button    top_btn_right;//发布
	
	protected View     qy_issue_relevance_splite;
	
	protected IssueSearchObject iSearchObj;
	/**
	 * One-shot handoff of the object to draw: drawIssueCanvas copies it into iSearchObj and clears
	 * it, so a later draw falls back to search mode unless something sets it again, as the 1101
	 * branch of mHandler does.
	 */
	public  static IssueSearchObject iSearchObjParameter;
	
	/**
	 * Makes the seen checkbox listener skip exactly one checked event, so that ticking the box
	 * from a stored view record does not open the grading screen.
	 */
	private boolean mIsInitByViewRecord; 
	/**
	 * The user's current choice among the Keys.VIEWRECORD_* values; sendIssueCreateFeedCmd2Svr
	 * reads it to decide which rating bar supplies the score.
	 */
	private int     mViewRecord;
	 
	/**
	 * Held so that onPostIssue, or an oversized-image check in sendIssueCreateFeedCmd2Svr, can
	 * close the sending dialog; cancelling it runs onCancel.
	 */
	private AlertDialog mSendingDialog;//正在发布（点击帮助退出 点击取消退出请求）
	
	protected void findView()
	{
		title_text           = (TextView)            findViewById(R.id.title_text);
		issue_content_cal    = (TextView)            findViewById(R.id.issue_content_cal);
		issue_fyi_my_trend   = (TextView)            findViewById(R.id.issue_fyi_my_trend);
		issue_s_result_name  = (TextView)            findViewById(R.id.issue_s_result_name);
		top_btn_left         = (Button)              findViewById(R.id.top_btn_left);
		top_btn_right        = (Button)              findViewById(R.id.top_btn_right);
		// Sending starts disabled and is re-enabled by this activity's onClick, onPostIssue on
		// failure, or onCancelSending.
		top_btn_right.setClickable(false);
		top_btn_right.setEnabled(false);
		issue_s_result_seen  = (CheckBox)            findViewById(R.id.issue_s_result_seen);
		issue_s_result_w2c   = (TextView)            findViewById(R.id.issue_s_result_w2c);
		issue_s_result_likeu = (TextView)            findViewById(R.id.issue_s_result_likeu);
		issue_inc_relevance  = (RelativeLayout)      findViewById(R.id.issue_inc_relevance);
		issue_s_result_grade_frame  = (RelativeLayout)      findViewById(R.id.issue_s_result_grade_frame);
		issue_s_result_frame = (RelativeLayout)      findViewById(R.id.issue_s_result_frame);//搜索结果
		issue_suggest_frame= (ViewGroup)             findViewById(R.id.issue_suggest_frame);
		issue_s_result_grade = (RatingBar)           findViewById(R.id.issue_s_result_grade);
		issue_s_result_grade_heart = (RatingBar)     findViewById(R.id.issue_s_result_grade_heart);
		issue_i_like         = (TextView)            findViewById(R.id.issue_i_like);
		qy_issue_relevance_splite         = findViewById(R.id.qy_issue_relevance_splite);
		issue_s_result_img   = (ImageView)           findViewById(R.id.issue_s_result_img);
		issue_search_editor  = (IssueSuggestEditor)  findViewById(R.id.issue_search_editor);
		issue_search_clear   = (ImageView)           findViewById(R.id.issue_search_clear);
		issue_snatch         = (ImageView)           findViewById(R.id.issue_snatch);
		issue_actor_lines    = (ImageView)           findViewById(R.id.issue_actor_lines);
		issue_content        = (IssueContentEditor)  findViewById(R.id.issue_content);
		issue_search_frame   = (RelativeLayout)      findViewById(R.id.issue_search_frame);
		issue_suggest_list   = (IssueSuggestListView)findViewById(R.id.issue_suggest_list);
		issue_s_result_clear   = (ImageView)           findViewById(R.id.issue_s_result_clear);
	}

	/**
	 * 从结果画布 or 从发布信息中画布 
	 * @param ifFromResult
	 */
	protected void drawIssueCanvas(boolean ifFromResult)
	{
		// Taking and clearing the static in one step makes each handed-in object drive exactly one
		// draw.
		iSearchObj = iSearchObjParameter;
		iSearchObjParameter = null;
		setResultGradeFrameIfVisible(View.INVISIBLE); 

		// No object was handed in, so the screen shows the search box with an empty
		// IssueSearchObject that sendIssueCreateFeedCmd2Svr can still read.
		if(iSearchObj==null)
		{
			iSearchObj = new IssueSearchObject();
			if(issue_search_frame!=null)
				issue_search_frame.setVisibility(View.VISIBLE);
			if(issue_s_result_frame!=null)
				issue_s_result_frame.setVisibility(View.GONE);
			if(issue_search_editor!=null)
				issue_search_editor.setSuggestTextWatcher(new IssueSuggestEditor.SuggestTextWatcher(){
					@Override
					public void afterTextChanged(Editable s) {
						if(!Function.IsEmptyString(s.toString()))
						{
							// Every non-empty edit sends a URL-encoded suggestion request; the
							// reply comes back to mHandler as command 1000/1100.
							HttpRequest.sendIssueSuggestCmd2Svr(QyIssueActivity.this, 
									URLEncoder.encode(s.toString()), "10");
						}
						// The clear icon is shown only while the search box has text.
						if(issue_search_clear!=null)
							issue_search_clear.setVisibility(s.length() > 0 ? View.VISIBLE : View.INVISIBLE);
					}
				});
			if(issue_search_clear!=null)
				issue_search_clear.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) 
				{//取消编辑
					if(issue_search_editor!=null)
						issue_search_editor.setText("");
					setSuggestFrameGone();
				}
			});
			// Only installs the result-clear listener; it changes nothing on screen yet.
			clearSearchRelevance();
			setIssueFuncLayoutIfVisible( View.VISIBLE, View.VISIBLE, View.INVISIBLE );
		}
		else
		{
			// When a search result is drawn, it is registered with mRecord so that sending can
			// later tell whether the user changed the record.
			if(!ifFromResult)
				setRelevanceFrameIfVisible(View.GONE);//看过 我想看 喜欢TA相关
			else//从结果画布 添加这条记录到修改记录集合
				mRecord.setRecord(iSearchObj);
			
			switch(iSearchObj.Create_Issue_Type)
			{
			case ISSUE_TYPE_SHARE_STH://分享个影视
				if(issue_search_frame!=null)
					issue_search_frame.setVisibility(View.GONE);
				if(issue_s_result_frame!=null)
					issue_s_result_frame.setVisibility(View.VISIBLE);
				if(issue_s_result_name!=null)
					if(iSearchObj.name!=null)
						issue_s_result_name.setText(iSearchObj.name);
				    
				setIssueFuncLayoutIfVisible( View.VISIBLE, View.VISIBLE, View.INVISIBLE ); 
				
				if(issue_s_result_img !=null)
					if(iSearchObj.posturlL != null)
					{//异步下载搜索后的图片
						ImageRequest.sendImageCmd2Svr(QyIssueActivity.this, iSearchObj.posturlL, R.id.issue_s_result_img);
					}
				//我想看
				if(issue_s_result_w2c != null)
				{
					// A stored want-to-see record pre-selects that option: it unticks seen, sets
					// mViewRecord and shows the hook icon beside the want-to-see label.
					if(iSearchObj!=null && iSearchObj.userViewRecord!=null)
						if(iSearchObj.userViewRecord.isWish)
					{
						issue_s_result_seen.setChecked(false);
						mViewRecord = Keys.VIEWRECORD_WANT2SEE;
						setIssueSearchResultHookIfVisible( false, true, false );
						issue_s_result_w2c.setCompoundDrawablesWithIntrinsicBounds( hookDrawable,null,null,null);
						issue_s_result_w2c.setCompoundDrawablePadding(-10);
						issue_s_result_w2c.setPadding(10, 0, 0, 0);
						setResultGradeFrameIfVisible(View.INVISIBLE);
					}
					// Choosing want-to-see needs no rating, so the grade frame is hidden instead
					// of opening the grading screen.
					issue_s_result_w2c.setOnClickListener(new View.OnClickListener() 
					{//没有星榜钮
						@Override
						public void onClick(View v) 
						{
							issue_s_result_seen.setChecked(false);
							mViewRecord = Keys.VIEWRECORD_WANT2SEE;
							setIssueSearchResultHookIfVisible( false, true, false );
							setResultGradeFrameIfVisible(View.INVISIBLE);
						}
					});
				}
				
				// TV category ids offer seen and want-to-see, a star offers only like, and a topic
				// offers none; other cid values leave the visibility as it was.
				switch(iSearchObj.cid)
				{
				case Keys.CID_TV1:
				case Keys.CID_TV2:
				case Keys.CID_TV3:
				case Keys.CID_TV4:
					setIssueSearchResultIfVisible(View.VISIBLE,View.VISIBLE,View.INVISIBLE);
					break;
				case Keys.CID_STAR:
					setIssueSearchResultIfVisible(View.INVISIBLE,View.INVISIBLE,View.VISIBLE);
					break;
				case Keys.CID_TOPIC:
					setIssueSearchResultIfVisible(View.INVISIBLE,View.INVISIBLE,View.INVISIBLE);
					break;
				}
				
				// The result layout uses a 12-pixel input-style separator; the result-clear
				// listener puts back the 1-pixel line.
				qy_issue_relevance_splite.setBackgroundResource(R.drawable.input);
				qy_issue_relevance_splite.getLayoutParams().height = 12;
				
				break;
			case ISSUE_TYPE_REPLY_COMMENT://回复
				setIssueFuncLayoutIfVisible( View.INVISIBLE, View.INVISIBLE, View.VISIBLE );
				break;
			case ISSUE_TYPE_FYI_TREND://同步到我动态
				setIssueFuncLayoutIfVisible( View.INVISIBLE, View.INVISIBLE, View.INVISIBLE );
				break;
			case ISSUE_TYPE_DISCUSS:
				setRelevanceFrameIfVisible(View.GONE);
				setIssueFuncLayoutIfVisible( View.VISIBLE,View.VISIBLE,View.INVISIBLE );
				break;	
			case ISSUE_TYPE_FEEDBACK://反馈
				setIssueFuncLayoutIfVisible( View.VISIBLE,View.VISIBLE,View.INVISIBLE );
				break;
			}
		}
		
		// Runs in every mode; when there is no stored view record, only the listener below is
		// attached.
		if(issue_s_result_seen != null)
		{//看过
			if(iSearchObj!=null && iSearchObj.userViewRecord!=null)
				if(iSearchObj.userViewRecord.isView)
			{
				mIsInitByViewRecord = true;
				issue_s_result_seen.setChecked(true);
				setCompoundDrawables(issue_s_result_w2c, false);
				mViewRecord = Keys.VIEWRECORD_UNKNOWN;
				issue_s_result_seen.setCompoundDrawablesWithIntrinsicBounds( hookDrawable,null,null,null);
				issue_s_result_seen.setCompoundDrawablePadding(-10);
				issue_s_result_seen.setPadding(10, 0, 0, 0);

				// Stored scores are on a 0–10 scale and the bar shows stars, so "8" becomes 4
				// stars. A non-numeric score stays 0, which keeps the grade frame hidden because 0
				// is not above 0.1.
				float score = 0;
				try{ score = Float.parseFloat(iSearchObj.userViewRecord.score); }catch (java.lang.NumberFormatException e ){}
				if(issue_s_result_grade != null)
					if( score > 0.1f )
					{
						setResultGradeFrameIfVisible(View.VISIBLE);
						issue_s_result_grade.setClickable(false);
						issue_s_result_grade.setEnabled(false);
						issue_s_result_grade.setRating(score/2);
						issue_s_result_grade.setVisibility(View.VISIBLE);
						if(issue_s_result_grade_heart != null)
							issue_s_result_grade_heart.setVisibility(View.GONE);
						if(issue_i_like != null)
						{			
							String rate_text =	GUtils.getRatingText( QyIssueActivity.this , (int)issue_s_result_grade.getRating(),Integer.toString(Keys.CID_TV));
							issue_i_like.setText(rate_text);
						}
					}
			}
			// Ticking the box opens the grading screen through QyIssueCreator.issueGrade, whose
			// result arrives in onActivityResult. Unticking clears the choice, hides the grade
			// frame and removes the hook icon.
			issue_s_result_seen.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
				public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
					if(isChecked)
					{
						// This is a programmatic tick from a stored record, so the flag is
						// consumed and the grading screen is not opened.
						if(mIsInitByViewRecord)
							mIsInitByViewRecord = false;
						else{
							setCompoundDrawables(issue_s_result_w2c, false);
							mViewRecord = Keys.VIEWRECORD_SEEN;
							QyIssueCreator.issueGrade(QyIssueActivity.this,RESULT_CODE_GRATE_SEEN);
							buttonView.setCompoundDrawablesWithIntrinsicBounds(hookDrawable,null,null,null);
							buttonView.setCompoundDrawablePadding(-10);
							buttonView.setPadding(10, 0, 0, 0);
						}
					}
					else
					{
						mViewRecord = Keys.VIEWRECORD_UNKNOWN;
						setResultGradeFrameIfVisible(View.INVISIBLE);
						setIssueSearchResultHookIfVisible( true, false, false );
						buttonView.setCompoundDrawablesWithIntrinsicBounds(null,null,null,null);
						buttonView.setCompoundDrawablePadding(0);
						buttonView.setPadding(0, 0, 0, 0);
					}
				}});
		}
		
		// A stored like shows the heart bar with the stored score, using the same 0–10 to stars
		// halving as the seen branch, and hides the star bar.
		if(issue_s_result_likeu != null)
		{//喜欢ta
			if(iSearchObj!=null && iSearchObj.userViewRecord!=null)
				if(iSearchObj.userViewRecord.isLike)
			{
				mViewRecord = Keys.VIEWRECORD_UNKNOWN;
				if(issue_s_result_grade_heart != null)
				{
					float score = 0;
					try{ score = Float.parseFloat(iSearchObj.userViewRecord.score); }catch (java.lang.NumberFormatException e ){}
					issue_s_result_grade_heart.setClickable(false);
					issue_s_result_grade_heart.setEnabled(false);
					issue_s_result_grade_heart.setRating(score/2);
					issue_s_result_grade_heart.setVisibility(View.VISIBLE);
					if(issue_s_result_grade != null)
						issue_s_result_grade.setVisibility(View.GONE);
					if(issue_i_like != null)
					{
						String rate_text =	GUtils.getRatingText( QyIssueActivity.this , (int)issue_s_result_grade_heart.getRating(),Integer.toString(Keys.CID_STAR));
						issue_i_like.setText(rate_text);
					}
					if( score > 0.1f )
					{
						setResultGradeFrameIfVisible(View.VISIBLE);
					}
					else
					{
						setResultGradeFrameIfVisible(View.INVISIBLE);
					}
					setIssueSearchResultHookIfVisible( false, false, true );
					issue_s_result_likeu.setCompoundDrawablesWithIntrinsicBounds( hookDrawable,null,null,null);
					issue_s_result_likeu.setCompoundDrawablePadding(-10);
					issue_s_result_likeu.setPadding(10, 0, 0, 0);
				}
			}
			
			// The hook icon shows whether like is already chosen. With no left drawable, the
			// grading screen is opened. With one, the click only hides the grade frame and
			// re-marks like.
			issue_s_result_likeu.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) 
				{
					mViewRecord = Keys.VIEWRECORD_LIKE;
					if( issue_s_result_likeu.getCompoundDrawables()[0] == null )
					{
						QyIssueCreator.issueGrade(QyIssueActivity.this,RESULT_CODE_GRATE_LIKE);
					}
					else
					{
						setResultGradeFrameIfVisible(View.INVISIBLE);
						setIssueSearchResultHookIfVisible( false, false, true );
					}
				}});
		}
		if(top_btn_right!=null)
		{//发布
			top_btn_right.setVisibility(View.VISIBLE);
			top_btn_right.setBackgroundResource(R.drawable.top_btn_selector);
			// The button is disabled before sending so that repeated taps cannot post twice.
			top_btn_right.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) 
			{
				top_btn_right.setClickable(false);
				top_btn_right.setEnabled(false);
				sendIssueCreateFeedCmd2Svr();
			}});
		}
		
		if(issue_fyi_my_trend != null)
		{//是否同步到我动态
			issue_fyi_my_trend.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) 
				{
					// The tag must hold 0 or 1 as an integer or its string form. Each tap flips it
					// and swaps the checked or unchecked icon, and the reply command sends this
					// tag value.
					int tag = Integer.parseInt(String.valueOf(issue_fyi_my_trend.getTag()));
					if( tag == 1 )//true
					{
						issue_fyi_my_trend.setCompoundDrawablesWithIntrinsicBounds( getResources().getDrawable(R.drawable.unchecked), null, null, null);
						issue_fyi_my_trend.setTag(Integer.valueOf(0));
					}
					else
					{
						issue_fyi_my_trend.setCompoundDrawablesWithIntrinsicBounds( getResources().getDrawable(R.drawable.checked), null, null, null);
						issue_fyi_my_trend.setTag(Integer.valueOf(1));
					}
				}});
		}
	}
	/**
	 * Receives the network results: "HTTP" selects the command group and "HTTP_CMD_DETAIL" the
	 * request. The finally block closes the progress dialog after every message, including ones
	 * that throw, and exceptions are only printed.
	 */
	protected Handler mHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			if(msg == null)
			{
				cancelProgressDialog();
				return;
			}
			try
			{
				Bundle data = msg.getData();
				if(data == null)
					return;

				int iCmd = data.getInt("HTTP");
				int iDCmd = data.getInt("HTTP_CMD_DETAIL");
				switch (iCmd) 
				{
				case 1000:
					switch (iDCmd)
					{
					// Fills the suggestion list from the JSON reply, and makes tapping an item
					// send a search request for that suggestion's aid, whose reply returns here as
					// 1101.
					case 1100:
						issue_suggest_list.setAdapter(
								IssueSuggestObject.parse(
										QyIssueActivity.this.getApplicationContext(), 
										data.getString("HTTP_RETURN")), issue_suggest_frame);
						issue_suggest_list.issueSuggetItemOnClick = new IssueSuggestListView.IssueSuggetItemOnClick(){
							@Override
							public void onClick(View v) {
								IssueSuggestObject iSuggestObj = (IssueSuggestObject)v.getTag();
								HttpRequest.sendIssueSearchCmd2Svr(QyIssueActivity.this,  iSuggestObj.aid);
							}
						};
						break;
					// A search reply hides the suggestions, tags the parsed object as a share and
					// passes it through the static handoff, so drawIssueCanvas(true) draws it as
					// the current result. A null parse leaves the screen unchanged.
					case 1101:
						setSuggestFrameGone	();
						IssueSearchObject iSearchObj = IssueSearchObject.
						   parse(QyIssueActivity.this.getApplicationContext(), data.getString("HTTP_RETURN"));
						if(iSearchObj != null)
						{
							//标志位 表示User处于搜索演员 （我看过、我想看、喜欢） 发布信息状态
							iSearchObj.Create_Issue_Type = ISSUE_TYPE_SHARE_STH;
							iSearchObjParameter = iSearchObj;
							drawIssueCanvas(true);//创建画布 描画搜索结果
						}
						break;
					// These four detail codes all carry a post result, and each is handled the
					// same way by onPostIssue.
					case 1102:
					case 1103:
					case 1104:
					case 1105:
						{						
							String json = data.getString("HTTP_RETURN");
							onPostIssue(json);
							break;
						}
					}//switch (iDCmd)
					break;
				// Command 3000 delivers the poster image requested by
				// ImageRequest.sendImageCmd2Svr in drawIssueCanvas.
				case 3000:
					SetPic((Drawable)msg.obj, issue_s_result_img, false);
					break;
				}//switch (iCmd)
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}finally{
				cancelProgressDialog();
			}
		}
	};
	/**
	 * Attached to the sending dialog, so dismissing it by the button or by the back key stops the
	 * request.
	 */
	DialogInterface.OnCancelListener onCancel = new DialogInterface.OnCancelListener()
	{
		@Override
		public void onCancel(DialogInterface dialog) {
			onCancelSending();
		}
	};
	
	/**
	 * Every post reply ends here: the sending dialog is closed, the server message is shown, and
	 * the screen finishes only when the parsed code is 200. Any other code re-enables the send
	 * button so the user can retry.
	 */
	void onPostIssue(String json)
	{//发布唯一出口
		if(mSendingDialog != null && mSendingDialog.isShowing())
		{//关闭帮助提示（正在发布）
			mSendingDialog.dismiss();
			mSendingDialog = null;
		}

		BaseItem base = DataParse.getBaseItem(QyIssueActivity.this, json);  	
		showToast(base.message, Toast.LENGTH_SHORT); 

		Log.d(base.message + "\n" +json);
		if(base!=null && 200 == base.code)
			QyIssueActivity.this.finish();
		else
		{
			top_btn_right.setClickable(true);
			top_btn_right.setEnabled(true);
		}
	}
	
	@Override
	protected Handler getHandler() 
	{
		return mHandler;
	}

	@Override

	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.qy_issue_main);
		findView();
		
		// Must run after findView and before the title switch, because it sets iSearchObj, which
		// the switch reads.
		drawIssueCanvas(false);//创建画布
		
		{//Title
			if(title_text!=null)
			{
				// Discussion posts take their title from the object, while the other types use
				// fixed strings; the share title fills its format argument with a literal word.
				switch(iSearchObj.Create_Issue_Type)
				{
				case ISSUE_TYPE_SHARE_STH://分享个影视
					title_text.setText(String.format(getResources().getString(R.string.issue_share_sth),
							"视频"));
					break;
				case ISSUE_TYPE_REPLY_COMMENT: //回复
					title_text.setText(R.string.issue_reply_comment);
					break;
				case ISSUE_TYPE_FYI_TREND://同步到我动态
					title_text.setText(R.string.issue_fyi_trend);
					break;
				case ISSUE_TYPE_DISCUSS:
					title_text.setText(iSearchObj.title);
					break;
				case ISSUE_TYPE_FEEDBACK://反馈
					title_text.setText(R.string.issue_feedback);
					break;
				}
			}
		}
		if(issue_search_editor!=null)
		{//提示
			issue_search_editor.setHint(String.format(getResources().getString(R.string.issue_input_u_want_sth),"影视"));
		}
		if(issue_content!=null)
		{
			// Gives the editor the counter view to update and the send button it may enable; the
			// counter starts at MAX_WORD_NUMBER.
			issue_content.issue_content_cal = issue_content_cal;
			issue_content.setCanGoView(findViewById(R.id.top_btn_right));
			if(issue_content_cal!=null)
				issue_content_cal.setText(String.format(getResources().getString(R.string.zi), String.valueOf(IssueContentEditor.MAX_WORD_NUMBER)));
		}
		if(top_btn_left!=null)
		{//取消
			top_btn_left.setVisibility(View.VISIBLE);
			top_btn_left.setBackgroundResource(R.drawable.top_btn_selector);
			top_btn_left.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) 
				{
					QyIssueActivity.this.finish();
				}
			});
		}

		if(issue_actor_lines!=null)
		{//台词
			issue_actor_lines.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) 
				{
					String lines = QyIssueActivity.this.getApplicationContext().getResources().getString(
							R.string.issue_input_actor_lines);
					// Appends the actor-lines prompt to the current text and selects it so the
					// user can type over it.
					String txtO = issue_content.getText().toString();
					issue_content.setText(txtO + lines);//台词提示
					
					//选中台词提示
					int start;
					if(txtO==null)
						start = 0;
					else
						start = txtO.length()+1;
					// The selection runs from one character past the old text to two characters
					// short of the combined end. For old text "ab" and a 6-character prompt, start
					// is 3 and stop is 7, so the prompt's first and last characters are left out
					// of the selection.
					int stop = start+lines.length()-2;
					issue_content.setSelected(true);
					issue_content.setSelection(start, stop);
				}
			});
		}
		
		if(issue_snatch!=null)
		{//文摘
			issue_snatch.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) 
				{
					openOptionsMenu();
				}
			});
		}
		if(top_btn_left!=null)
			top_btn_left.setText( getResources().getString( R.string.issue_cancel ));
		if(top_btn_right!=null)
			top_btn_right.setText(getResources().getString(R.string.issue_execute));
		
		switch(iSearchObj.Create_Issue_Type)
		{
		case ISSUE_TYPE_FYI_TREND://同步到我动态
			if(issue_content!=null && iSearchObj.feedCnt != null && iSearchObj.feedCnt.trim().length()!=0)
			{
				// The shared feed text is stripped of HTML and given a leading space, and
				// selecting 0 to 1 selects just that space.
				issue_content.setText(" " + Html.fromHtml(iSearchObj.feedCnt));
				issue_content.setSelected(true);
				issue_content.setSelection(0, 1);
			}
			break;
		}
	}
	
	/**
	 * Passes every result to QyIssueCreator, then reads the rating from the intent's action
	 * string. "3.5" becomes 3 and shows the grade frame, "0.5" becomes 0 and hides it, and
	 * non-numeric text also leaves 0 and hides it. A null or blank action returns without changing
	 * the frame.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		QyIssueCreator.onActivityResult(this, requestCode, resultCode, data);
		if(data != null)
		{//标示星榜是否可见
			int rating=0;
			try{
				String rate = data.getAction();
				if(rate != null && rate.trim().length()!=0)
				{
					rating = (int)Float.parseFloat(data.getAction());
				}
				else
					return;
			}catch (NumberFormatException e) {
					e.printStackTrace();
			}
			if(rating>0)
				setResultGradeFrameIfVisible(View.VISIBLE);
			else
				setResultGradeFrameIfVisible(View.INVISIBLE);
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
	  // Clearing the static handoff makes the next launch start in search mode unless a caller
	  // sets it again.
	  if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0))
	  {
		  iSearchObjParameter = null;
		  iSearchObj = null;
		  finish();
	  }
	  return super.onKeyDown(keyCode, event);
	}
	/**
	 * Clearing the adapter as well as hiding the frame removes stale suggestions before the next
	 * query.
	 */
	protected void setSuggestFrameGone()
	{
		if(issue_suggest_list!=null)
			issue_suggest_list.setAdapter(null);
		if(issue_suggest_frame!=null)
			issue_suggest_frame.setVisibility(View.GONE);
	}
	/**
	 * Installs the result-clear action: it returns to the search box, restores the thin separator
	 * and empties aid.
	 */
	protected void clearSearchRelevance()
	{
		if(issue_s_result_clear!=null)
		{//清空结果画布 回到搜索画布  
			issue_s_result_clear.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) 
				{
					if(issue_search_frame!=null)
						issue_search_frame.setVisibility(View.VISIBLE);
					if(issue_s_result_frame!=null)
						issue_s_result_frame.setVisibility(View.GONE);
					if(issue_search_editor!=null)
						issue_search_editor.setText("");
					if(qy_issue_relevance_splite != null)
					{
						qy_issue_relevance_splite.setBackgroundResource(R.drawable.horizontal_separation_line_repeat);
						qy_issue_relevance_splite.getLayoutParams().height = 1;
					}
					// With an empty aid, sendIssueCreateFeedCmd2Svr skips its first scoring step
					// and posts without an item id.
					iSearchObj.aid = "";
				}
			});
		}
	}
	/**
	 * Hides both the relevance block and its separator.
	 */
	protected void setRelevanceFrameIfVisible(int iRelevanceFrame)
	{//看过 我想看 喜欢TA相关
		if(issue_inc_relevance!=null)
			issue_inc_relevance.setVisibility(View.GONE);
		if(qy_issue_relevance_splite != null)
			qy_issue_relevance_splite.setVisibility(View.GONE);
	}

	/**
	 * Each argument is a View visibility constant for the seen, want-to-see and like controls,
	 * applied only to views that were found.
	 */
	protected void setIssueSearchResultIfVisible(
			int iIssue_s_result_seen,int iIssue_s_result_w2c,	int iIssue_s_result_likeu)
	{//记录或喜欢功能
		if(issue_s_result_seen != null)
			issue_s_result_seen.setVisibility(iIssue_s_result_seen);
		if(issue_s_result_w2c != null)
			issue_s_result_w2c.setVisibility(iIssue_s_result_w2c);
		if(issue_s_result_likeu != null)
			issue_s_result_likeu.setVisibility(iIssue_s_result_likeu);
	}
	
	/**
	 * The arguments set the visibility of the snatch, actor-lines and share-to-feed controls, in
	 * that order.
	 */
	protected void setIssueFuncLayoutIfVisible( 
			int iIssue_snatch, int iIssue_actor_lines, int iIssue_fyi_my_trend)
	{//文摘、台词、同步到我动态
		if(issue_snatch != null)
			issue_snatch.setVisibility(iIssue_snatch);
		if(issue_actor_lines != null)
			issue_actor_lines.setVisibility(iIssue_actor_lines);
		if(issue_fyi_my_trend != null)
			issue_fyi_my_trend.setVisibility(iIssue_fyi_my_trend);
	}
	
	/**
	 * Checks run in order: a blank text shows a toast and returns, then text over MAX_WORD_NUMBER
	 * as counted by length_Han returns, and only after both does the sending dialog appear. The
	 * command is then chosen by Create_Issue_Type.
	 */
	protected void sendIssueCreateFeedCmd2Svr()
	{//发布信息给服务器
		if(iSearchObj==null)
		{
			iSearchObj = new IssueSearchObject();
			iSearchObj.fid="";
			iSearchObj.aid="";
		}

		String content = issue_content.getText().toString();
		if(content==null || content.trim().length()==0)
		{
			showToast("发布内容不能为空",0);
			return;
		}
		if  (issue_content.length_Han()>IssueContentEditor.MAX_WORD_NUMBER)//limit issue length
		{
			Toast.makeText(this, R.string.issue_content_out_of_limit,Toast.LENGTH_LONG).show();
			return;
		}
		showDialog_sending(this, R.string.sending_str,onCancel);
		switch(iSearchObj.Create_Issue_Type)
		{
		case ISSUE_TYPE_SHARE_STH://分享个影视
			{
				// The first score comes from whichever hooked control is visible, with want-to-see
				// contributing none. The mViewRecord switch below then sets the score again for
				// every choice.
				int score=0;
				//文字包
				if(!Function.IsEmptyString(iSearchObj.aid) )
				{
					//评价包
					if(issue_s_result_seen!=null && issue_s_result_seen.getVisibility()==View.VISIBLE 
							&& issue_s_result_seen.getCompoundDrawables()[0] != null)
						score = (int)issue_s_result_grade.getRating();//分数			
					else if(issue_s_result_w2c!=null && issue_s_result_w2c.getVisibility()==View.VISIBLE 
							&& issue_s_result_w2c.getCompoundDrawables()[0] != null)
					;
					else if(issue_s_result_likeu!=null && issue_s_result_likeu.getVisibility()==View.VISIBLE 
							&& issue_s_result_likeu.getCompoundDrawables()[0] != null)
						score = (int)issue_s_result_grade.getRating();//分数
				}
				int viewRecord;
				// Seen reads the star bar, like reads the heart bar, want-to-see keeps the score
				// from above, and anything else posts as not seen with score 0.
				switch(mViewRecord)
				{
				case Keys.VIEWRECORD_WANT2SEE:viewRecord = Keys.VIEWRECORD_WANT2SEE;break;//我想看
				case Keys.VIEWRECORD_SEEN:
					viewRecord = Keys.VIEWRECORD_SEEN;
					if(issue_s_result_grade != null)
						score = (int)issue_s_result_grade.getRating();//分数
					break;//看过
				case Keys.VIEWRECORD_LIKE:
					viewRecord = Keys.VIEWRECORD_LIKE;
					if(issue_s_result_grade_heart != null)
						score = (int)issue_s_result_grade_heart.getRating();//分数
					break;//喜欢Ta
				default:
					viewRecord = Keys.VIEWRECORD_UNKNOWN;
					score = 0;
					break;//未看过
				}
				// An image over the upload limit cancels the sending dialog and posts nothing.
				if(XBitmapFactory.outOfMaxLength(issueBitmapPath))
				{
					showToast(this.getString(R.string.bitmap_upload_out_length), Toast.LENGTH_LONG);
					if (mSendingDialog != null && (mSendingDialog.isShowing())) 
					{
						mSendingDialog.cancel();
						mSendingDialog = null;
					}
					break;
				}
				// Scores go out doubled to the 0–10 scale, for example 3 stars becomes 6. mRecord
				// is told the new values so that hasModified() can compare them with the record
				// saved when the result was drawn.
				mRecord.hasModified(iSearchObj.aid, viewRecord, score * 2);//4星==8分
				if(mRecord.hasModified())
				{	
					HttpRequest.sendIssueShareSthCmd2Svr(QyIssueActivity.this, content, 
							issueBitmapPath, iSearchObj.aid, 
							String.valueOf(score * 2), String.valueOf(viewRecord), "1");
				}
				else
				{
					// When the record is unchanged, the post goes out with an unknown view record,
					// score 0 and flag "0".
					viewRecord = Keys.VIEWRECORD_UNKNOWN;
					HttpRequest.sendIssueShareSthCmd2Svr(QyIssueActivity.this, content, 
							issueBitmapPath, iSearchObj.aid, 
							String.valueOf(score * 0), String.valueOf(viewRecord), "0");
				}
			}
			break;
			
		case ISSUE_TYPE_REPLY_COMMENT: //回复
			// The share-to-feed toggle's tag is sent along with the reply.
			String tag = String.valueOf(issue_fyi_my_trend.getTag());
			HttpRequest.sendIssueReplyCommentCmd2Svr(QyIssueActivity.this, 
					iSearchObj.fid, 
					iSearchObj.recid, 
					iSearchObj.reuid, 
					content,
					tag);
			break;
			
		case ISSUE_TYPE_FYI_TREND://同步到我动态
			HttpRequest.sendIssueFyiTrendCmd2Svr(QyIssueActivity.this, 
					iSearchObj.fid, 
					content,
					iSearchObj.feedRootId);
			break;
			
		case ISSUE_TYPE_DISCUSS:
			if(XBitmapFactory.outOfMaxLength(issueBitmapPath))
			{
				showToast(this.getString(R.string.bitmap_upload_out_length), Toast.LENGTH_LONG);
				if (mSendingDialog != null && (mSendingDialog.isShowing())) 
				{
					mSendingDialog.cancel();
					mSendingDialog = null;
				}
				break;
			}
			HttpRequest.sendIssueShareSthCmd2Svr(QyIssueActivity.this, content, 
					issueBitmapPath, iSearchObj.aid, 
					"0", "0", "1");//sendIssueShareSth
			break;
			
		case ISSUE_TYPE_FEEDBACK://反馈
			if(XBitmapFactory.outOfMaxLength(issueBitmapPath))
			{
				showToast("图片过大", Toast.LENGTH_LONG);
				if (mSendingDialog != null && (mSendingDialog.isShowing())) 
				{
					mSendingDialog.cancel();
					mSendingDialog = null;
				}
				break;
			}
			// Feedback reuses the share command with null score and flag and a view record of 0.
			HttpRequest.sendIssueShareSthCmd2Svr(QyIssueActivity.this, content, 
					issueBitmapPath, iSearchObj.aid, 
					null, String.valueOf(0), null);
			break;
		}
	}

	/**
	 * Showing forces the keyboard up; hiding toggles it and also hides it from the content
	 * editor's window.
	 */
	public void toggleSoftInput(boolean isShow)
	{
		InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		if(isShow)//显示
			imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
		else//隐藏
		{
			imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT,InputMethodManager.HIDE_NOT_ALWAYS);
			
			imm.hideSoftInputFromWindow(issue_content.getWindowToken(),0);
		}
	}
	protected void onPause()
	{
		super.onPause();
		// The keyboard is hidden on pause and shown again on resume, with focus returned to the
		// content editor.
		toggleSoftInput(false);
	}
	protected void onResume()
	{
		super.onResume();
		toggleSoftInput(true);
		issue_content.requestFocus();
	}
	protected void onStop()
	{
		super.onStop();
		
	}
	void setListeners() 
	{
		
	}

	/**
	 * Tapping the content, search box, actor-lines or snatch views enables the send button; other
	 * ids are ignored.
	 */
	@Override
	public void onClick(View v) 
	{
		switch(v.getId())
		{
		case R.id.issue_content:
		case R.id.issue_search_editor:
		case R.id.issue_actor_lines:
		case R.id.issue_snatch:
			top_btn_right.setClickable(true);
			top_btn_right.setEnabled(true);
			break;
		}
	}
	/**
	 * Asks the request layer to stop listening for the publish reply, and re-enables sending.
	 */
	void onCancelSending()
	{
		 HttpRequest.sendCancelListenCmd2Svr_publisher(this);
		 top_btn_right.setClickable(true);
		 top_btn_right.setEnabled(true);
	}
		public void showDialog_sending(Activity act, int strId, DialogInterface.OnCancelListener onCancel) 
		{//正在发布 点击可取消请求
			AlertDialog.Builder builder; 
			// Building the dialog on the parent activity, when there is one, attaches it to the
			// outer window.
			Activity parent = act.getParent(); 
			if (parent != null) 
				builder = new AlertDialog.Builder(parent); 	
			else 
				builder = new AlertDialog.Builder(act); 	
			builder.setMessage(strId); 	
			builder.setNegativeButton(R.string.no_str, new DialogInterface.OnClickListener(){
			@Override 
			public void onClick(DialogInterface dialog, int which) 
			{
				dialog.cancel();
			}});
			// Any cancel, whether from the "no" button or the back key, runs the given listener,
			// which here is onCancel.
			builder.setOnCancelListener(onCancel);
			mSendingDialog = builder.create(); 	
			mSendingDialog.show(); 
		} 
}
