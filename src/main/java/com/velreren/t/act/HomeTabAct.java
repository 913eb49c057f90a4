/*
 * Hosts three tab activities (CareAct, TopicAct, FavorAct) in a TabHost that a radio group
 * switches between, and shows a "new" badge image for each tab. The badges mirror the static flag
 * array NewMsg.hasNew_arry, whose indices 0, 1 and 2 follow the tab order. Results that reach
 * mHandler with command 4000 raise flags and badges. The title-bar refresh button clears the flag
 * and badge of the current tab and broadcasts a per-tab refresh action. Every badge update ends by
 * broadcasting "update_home_news". findViews must run before any badge update, and initTabs must
 * run before tab switching or refresh, because they assign the views and mTabHost those paths use.
 */
package com.velreren.t.act;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TabHost;
import android.widget.TabWidget;

import com.velreren.t.R;
import com.velreren.t.data.http.NewMsgItem;
import com.velreren.t.issue.QyIssueCreator;
import com.velreren.t.json.Parse;
import com.velreren.t.msg.NewMsg;
import com.velreren.t.utility.BaseTabActivity;
import com.velreren.t.utility.Function;

public class HomeTabAct extends BaseTabActivity implements 
		RadioGroup.OnCheckedChangeListener, TabHost.OnTabChangeListener{
	
	private ImageView mycare_new, mytopic_new, myfavor_new;
	private View line1, line2;
	private RadioButton radio_button0, radio_button1, radio_button2;
	
	private HomeTabAct mContext;
	private TabHost mTabHost;
	private TabWidget mTabWidget;

	/**
	 * Dispatches on the int stored under "HTTP" in the message bundle, and only command 4000 is
	 * acted on. That result arrives as a string under "HTTP_RETURN" and is parsed into a
	 * NewMsgItem; the handler is exposed to the base class through getHandler.
	 */
	protected Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg == null) {
				return;
			}
			Bundle data = msg.getData();
			if (data == null) {
				return;
			}
			int iCmd = msg.getData().getInt("HTTP");

			switch (iCmd) {
			case 4000: {
				NewMsgItem ret = Parse.getNewMsgReturn(
                        HomeTabAct.this, data.getString("HTTP_RETURN"));
                // Badges and flags change only when the parsed base part reports success, so any
                // other reply leaves them as they were.
                if (Function.IsHttpSuccess(ret.base)) {
    				update_news(ret);
                }
				break;
			}
			
			default:
				break;
			}
		}
	};
	
	@Override
	protected Handler getHandler() {
		return mHandler;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home_host);
		mContext = this;
		findViews();
		
        // Restores the badges from the flags in NewMsg's static array, so they can be set before
        // this activity exists; the views it touches were assigned just above.
        update_news();

		// Assigns mTabHost, which onCheckedChanged and refresh_CurrentTab read later.
		initTabs();
		
		setListeners();
	}
	

	private void findViews()
	{
		mycare_new = (ImageView)findViewById(R.id.mycare_new);
		mytopic_new = (ImageView)findViewById(R.id.mytopic_new);
		myfavor_new = (ImageView)findViewById(R.id.myfavor_new);
		line1 = findViewById(R.id.line1);
		// line1 starts hidden, which matches the state set when the first tab is chosen.
		line1.setVisibility(View.INVISIBLE);
		line2 = findViewById(R.id.line2);
		radio_button0 = (RadioButton)findViewById(R.id.radio_button0);
		radio_button1 = (RadioButton)findViewById(R.id.radio_button1);
		radio_button2 = (RadioButton)findViewById(R.id.radio_button2);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	void initTabs()
	{
		getResources();
        mTabHost = getTabHost();
        mTabWidget = getTabWidget();
        RadioGroup radio_group = (RadioGroup) findViewById(R.id.tabs_RadioGroup);
        radio_group.setOnCheckedChangeListener(this);
        mTabHost.setOnTabChangedListener(this);
        

        // Tabs are added in the order care, topic, favor, giving indices 0, 1, 2; the radio
        // mapping, refresh_CurrentTab and the NewMsg flag indices all rely on this order.
        Intent intent = new Intent().setClass(this, CareAct.class);
        TabHost.TabSpec tabSpec = mTabHost.newTabSpec("care");
        tabSpec.setIndicator(getString(R.string.care));
        tabSpec.setContent(intent);
        mTabHost.addTab(tabSpec);
		
        intent = new Intent().setClass(this, TopicAct.class);
        tabSpec = mTabHost.newTabSpec("topic");
        tabSpec.setIndicator(getString(R.string.topic));
        tabSpec.setContent(intent);
        mTabHost.addTab(tabSpec);
        
        intent = new Intent().setClass(this, FavorAct.class);
        tabSpec = mTabHost.newTabSpec("favor");
        tabSpec.setIndicator(getString(R.string.favor));
        tabSpec.setContent(intent);
        mTabHost.addTab(tabSpec);
        
	}
	
	@Override
	public void onTabChanged(String tabId) {
	}
	
	/**
	 * Maps each radio button to a tab index and sets the two divider lines: the first tab shows
	 * only line2, the second shows neither, and the third shows only line1. Any other id changes
	 * nothing.
	 */
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		switch (checkedId) {
		case R.id.radio_button0:
			mTabHost.setCurrentTab(0);
			line1.setVisibility(View.INVISIBLE);
			line2.setVisibility(View.VISIBLE);
			break;
		case R.id.radio_button1:
			mTabHost.setCurrentTab(1);
			line1.setVisibility(View.INVISIBLE);
			line2.setVisibility(View.INVISIBLE);
			break;
			
		case R.id.radio_button2:
			mTabHost.setCurrentTab(2);
			line1.setVisibility(View.VISIBLE);
			line2.setVisibility(View.INVISIBLE);
			break;
		}
	}
	
	void setListeners()
	{
	    // The left button refreshes the current tab; the right one starts a share issue with null
	    // as its second argument.
	    SetTitleBar(true, true, R.drawable.toprefresh_selector, -1,
	    		new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				refresh_CurrentTab();
			}
		}, true, R.drawable.editor_selector, -1, new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				QyIssueCreator.issueShareSth(HomeTabAct.this, null);
			}
		}, R.string.home);
	}

	void refresh_CurrentTab()
	{
		// For example, with the topic tab current idx is 1: flag 1 is cleared, mytopic_new is
		// hidden and "refresh_topic" is broadcast, which TopicAct answers with a page-1 reload.
		// The other tabs follow the same pattern.
		final int idx = mTabHost.getCurrentTab();
		NewMsg.hasNew_arry[idx] = false;
		
		switch (idx) {
		case 0:
	        mycare_new.setVisibility(View.GONE);
	        sendBroadcast(new Intent("refresh_care"));
			break;
		case 1:
	        mytopic_new.setVisibility(View.GONE);
	        sendBroadcast(new Intent("refresh_topic"));
			break;
		case 2:
	        myfavor_new.setVisibility(View.GONE);
	        sendBroadcast(new Intent("refresh_favor"));
			break;
		}
		
        sendBroadcast(new Intent("update_home_news"));
	}
	
    /**
     * Re-syncs all three badges from the flags, showing or hiding each one. TopicAct calls it
     * through getParent after clearing its own flag.
     */
    public void update_news()
    {
        if (NewMsg.hasNew_arry[0]) {
            mycare_new.setVisibility(View.VISIBLE);
        } else {
            mycare_new.setVisibility(View.GONE);
        }
        
        if (NewMsg.hasNew_arry[1]) {
            mytopic_new.setVisibility(View.VISIBLE);
        } else {
            mytopic_new.setVisibility(View.GONE);
        }
        
        if (NewMsg.hasNew_arry[2]) {
            myfavor_new.setVisibility(View.VISIBLE);
        } else {
            myfavor_new.setVisibility(View.GONE);
        }
        
        sendBroadcast(new Intent("update_home_news"));
    }
	
    /**
     * Only raises badges and flags and never clears them, so a zero count keeps an existing badge.
     * For example, feed=2, sub=0, rec=1 shows the care and favor badges and leaves the topic badge
     * as it was.
     */
    private void update_news(NewMsgItem ret)
    {
        if (ret.feed > 0) {
            mycare_new.setVisibility(View.VISIBLE);
            NewMsg.hasNew_arry[0] = true;
        }
        
        if (ret.sub > 0) {
            mytopic_new.setVisibility(View.VISIBLE);
            NewMsg.hasNew_arry[1] = true;
        }
        
        if (ret.rec > 0) {
            myfavor_new.setVisibility(View.VISIBLE);
            NewMsg.hasNew_arry[2] = true;
        }
        
        sendBroadcast(new Intent("update_home_news"));
    }
}
