/*
 * Search screen built on FeedListAct, with a search box and a category selector above a feed list.
 * Tapping the box calls openSoftInput, which shows the keyboard, the back button, the search
 * button and the category group and turns off clickability elsewhere. closeSoftInput reverses all
 * of that and also clears the text. Choosing a category sets command to 1018, 1019 or 1020, and
 * search() passes that command and the typed keyword to QySearchResultActivity. The feed below is
 * requested again on every onResume through request_netdata_init. Refresh and paging use the same
 * endpoint under commands 3002 and 3003.
 */
package com.velreren.t;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.velreren.t.act.FeedListAct;
import com.velreren.t.app.AppMngt;
import com.velreren.t.debug.Log;
import com.velreren.t.feed.data.FeedListDataStruct;
import com.velreren.t.feed.net.FeedNetInterface;
import com.velreren.t.issue.QyIssueCreator;
import com.velreren.t.net.HttpRequest;
import com.velreren.t.utils.AppUtil;
import com.velreren.t.utils.Keys;

public class QySearchActivity extends FeedListAct implements View.OnClickListener,FeedNetInterface {

	/**
	 * Records whether the input panel was open so onResume can restore the same state when the
	 * activity returns.
	 */
	private boolean               isActiveSoftInput;	
	private ListView              mFeedListView;
	private EditText              m_editText;		
	private View                  buttonGroup;
	private View                  search_btn;
	private View                  trans_view;
	private View                  top_btn_left;
	private View                  top_btn_right;
	private View                  searchViewLayout;	
	private InputMethodManager    imm;
	/**
	 * Category for the next search; it starts at 1018 and keeps its value across searches until
	 * another category row is clicked.
	 */
	private int                   command=1018;//搜索电影/电视
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// While the search panel is open (left button visible), back closes the panel instead of
		// leaving, and this includes repeat events.
		if(keyCode == KeyEvent.KEYCODE_BACK && this.top_btn_left.getVisibility()==View.VISIBLE) { 
			this.closeSoftInput();
		   return true; 

		}else if(keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0){
			if(this.top_btn_left.getVisibility()==View.VISIBLE)
			    this.closeSoftInput();
			else
			    AppMngt.quit(this);
			return true; 
		}
		
		return super.onKeyDown(keyCode, event);		
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.qiyi_search);
		findViews(); 
		// The left title button closes the search panel rather than finishing; the right one
		// starts the share flow of QyIssueCreator.
		this.SetTitleBar(true, 
				true, R.drawable.btn_back_selector, R.string.top_back, 
				     new View.OnClickListener(){
			         public void onClick(View v) {
			        	 closeSoftInput();
			        }
			    }, //.TitleLeft
			    true, R.drawable.editor_selector, -1,
			    new View.OnClickListener(){
			         public void onClick(View v) {
			        	 QyIssueCreator.issueShareSth(QySearchActivity.this, null);
			        }
			    }, R.string.str_search);

		// Any of the five actions Go, Next, Done, Search or Send runs search() and consumes the
		// event; other actions return false and keep the editor's default handling.
		TextView.OnEditorActionListener editorLis = new TextView.OnEditorActionListener()
		{
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
			{
				boolean bRet = false;
				switch (actionId)
				{
					case EditorInfo.IME_ACTION_GO:
					case EditorInfo.IME_ACTION_NEXT:
					case EditorInfo.IME_ACTION_DONE:
					case EditorInfo.IME_ACTION_SEARCH:
					case EditorInfo.IME_ACTION_SEND:
						search();
						bRet = true;
						break;
				}
				return bRet;
			}
		};
		m_editText.setOnEditorActionListener(editorLis);
		
		View clear_img=this.findViewById(R.id.clear_editor_button);
		
		this.setEditTextWatcher(m_editText, 50, clear_img, search_btn);
		
		this.findViewById(R.id.search_film).setOnClickListener(this);
		this.findViewById(R.id.search_feed).setOnClickListener(this);
		this.findViewById(R.id.search_user).setOnClickListener(this);
		this.init_ListView();		
		this.setFooterVisibility(View.GONE);
		// Must run after findViews because it dereferences the found views; it also puts the
		// screen in the closed-panel state.
		this.setListeners();
	}

	@Override
	public void onClick(View v) {
		// Clickability is restored before every dispatch; for the editor case, openSoftInput turns
		// it off again right after.
		this.setClickable_views(true);///恢复按钮可点击性的实现
		switch(v.getId()){
		case R.id.searchEditor:
			openSoftInput();
			break;
		case R.id.search_btn:
			search();
			break;
		case R.id.search_film:
			// Category clicks only change command; the search itself runs later from the search
			// button or the keyboard action.
			command=1018;
			
			break;
		case R.id.search_feed:
			command=1019;
			break;
		case R.id.search_user:
			command=1020;
			break;
		case R.id.trans_view:
			closeSoftInput();
			break;
		}	
	}		

	void findViews()
	{
		this.top_btn_left = findViewById(R.id.top_btn_left);
		this.top_btn_right = findViewById(R.id.top_btn_right);
		this.m_editText = (EditText) this.findViewById(R.id.searchEditor);
		this.buttonGroup = this.findViewById(R.id.buttonGroupLayout);
		this.trans_view  = this.findViewById(R.id.trans_view);
		this.searchViewLayout = this.findViewById(R.id.searchViewLayout);
		this.mFeedListView = (ListView) this.findViewById(R.id.feedlist);
		this.search_btn = this.findViewById(R.id.search_btn);		
	}	

	
	void setListeners()
	{
		// Starts closed: the left button, the search button and the category group stay hidden
		// until the editor is tapped.
		isActiveSoftInput = false;
		imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		top_btn_left.setVisibility(View.GONE);
		search_btn.setVisibility(View.GONE);		
		buttonGroup.setVisibility(View.GONE);
		search_btn.setOnClickListener(this);
		m_editText.setOnClickListener(this);
		trans_view.setOnClickListener(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		Log.d("onResume");
		if(isActiveSoftInput)
		  this.openSoftInput();
		else
		  this.closeSoftInput();
		// The feed is requested from page 1 on every resume, including the first, since onCreate
		// sends no request of its own.
		this.request_netdata_init();
	}

	@Override
	protected void onPause() {
		super.onPause();
		Log.d("onPause");
    	// On pause, the keyboard is toggled and then hidden from the editor's window.
    	imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT,InputMethodManager.HIDE_NOT_ALWAYS);
				
    	imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(m_editText.getWindowToken(),  0);	
	}
		
	//1:恢复右上角的按钮和隐藏下面最近搜索的布局 2:隐藏键盘
	public void closeSoftInput(){
		isActiveSoftInput=false;
		// Clearing the text means a reopened panel starts empty, and the last keyword is not kept.
		m_editText.setText(null);
		m_editText.clearComposingText();
		m_editText.clearFocus();
		

		top_btn_left.setVisibility(View.INVISIBLE);
		top_btn_right.setVisibility(View.VISIBLE);
		search_btn.setVisibility(View.GONE);		
		buttonGroup.setVisibility(View.GONE);

		imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(m_editText.getWindowToken(), 0);
		Log.d("hide");
		setClickable_views(true);///恢复按钮可点击性的实现
	}
	//1:disable right button and show buttonGroupLayout 2:show the keyboard 
	public void openSoftInput(){
		isActiveSoftInput=true;
		imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		// If showSoftInput reports that it did not show the keyboard, a forced toggle is tried
		// instead.
		if (!imm.showSoftInput(m_editText, InputMethodManager.SHOW_FORCED))
			imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.SHOW_FORCED);
		top_btn_left.setVisibility(View.VISIBLE);
		top_btn_right.setVisibility(View.INVISIBLE);
		search_btn.setVisibility(View.VISIBLE);		
		buttonGroup.setVisibility(View.VISIBLE);
		// Other views stay unclickable while the panel is open; closeSoftInput and onClick make
		// them clickable again.
		setClickable_views(false);
	}	
	
	/**
	 * The keyword is sent exactly as typed, even when empty; a failed launch is only printed.
	 */
	public void search(){
		try{	
			Bundle bundle = new Bundle();
			bundle.putInt("command", command);
			bundle.putString("keyword",m_editText.getText().toString() );			
			Intent intent = new Intent(this,QySearchResultActivity.class);
			intent.putExtras(bundle);
			this.startActivity(intent);
		}catch(Exception e){
			e.printStackTrace();
		}
	
	}
	
	@Override
	public long request_netdata_init(){
		this.showProgressDialog(R.string.loading_str);
		this.mPage=1;
		action_init=HttpRequest.sendFeedHomeTimeLineCmd2Svr(mActivity, 3001, "common/feed.json", this.mPage, Keys.FEEDLIST_PAGESIZE, null, null, false);
    	mDataStruct = new FeedListDataStruct();
    	return action_init;
	}
	
	@Override
	public long request_netdata_refresh(){		
		if(mDataStruct == null){
			mDataStruct = new FeedListDataStruct();
		}
		this.showProgressDialog(R.string.loading_str);		
		this.mPage= 1;
		action_refresh = HttpRequest.sendFeedHomeTimeLineCmd2Svr(mActivity, 3002, "common/feed.json", this.mPage, Keys.FEEDLIST_PAGESIZE, null, null, false);
		return action_refresh;
		
	}
	@Override
	public long request_netdata_more(){
		long action=0;
	     // When mIsEnd is set, this shows the end-of-list dialog and returns 0 without sending a
	     // request.
	     if( mIsEnd){
	    	    	AppUtil.showDialog_OK(this, R.string.is_end_str);
	                return action;
	     }
	     this.showProgressDialog(R.string.loading_str);
	     // If no container exists yet, an init request is sent first; mPage then goes from 1 to 2
	     // for the more request.
	     if(mDataStruct == null){
			this.request_netdata_init();
    	}
	    mPage= mPage + 1;
		action_more = HttpRequest.sendFeedHomeTimeLineCmd2Svr(mActivity, 3003, "common/feed.json", this.mPage, Keys.FEEDLIST_PAGESIZE, null, null, false);
		return action_more;
	}

}
