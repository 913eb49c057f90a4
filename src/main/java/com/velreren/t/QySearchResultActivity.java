/*
 * Shows search results for a keyword passed in the intent extras, in a mode chosen by the
 * "command" extra: 1018 fills a RecommendAdapter, 1020 fills a SearchUserAdapter, and 1019 hands
 * the list and its responses to the FeedListAct parent. initListView builds the list and requests
 * page 1 through HttpRequest.search, and request_netdata_more requests each later page. Responses
 * arrive in mHandler, which getHandler exposes. Type 1000 messages carry search text that is
 * parsed and appended, and type 3000 messages carry row images. mPage, mIsEnd and the footer view
 * are shared state that the request methods and the handler both read and update.
 */
package com.velreren.t;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.velreren.t.act.FeedListAct;
import com.velreren.t.data.http.BaseListResult;
import com.velreren.t.data.http.RecommendAdapter;
import com.velreren.t.data.http.RecommendItem;
import com.velreren.t.data.http.SearchUserAdapter;
import com.velreren.t.data.http.SearchUserItem;
import com.velreren.t.feed.widget.FeedAdapter;
import com.velreren.t.json.Parse;
import com.velreren.t.net.HttpRequest;
import com.velreren.t.utility.Function;
import com.velreren.t.utils.AppUtil;
import com.velreren.t.utils.Keys;
import com.velreren.t.utils.QyIntent;

import java.net.URLEncoder;

public class QySearchResultActivity extends FeedListAct{
	BaseAdapter adapter;
	/**
	 * Set once from the intent; it picks both the adapter built in initListView and the branch
	 * taken in onItemClick and mHandler.
	 */
	int command;
	ListView listView;
	/**
	 * Holds the most recently parsed page only; earlier pages live in the adapter through
	 * appendList.
	 */
	BaseListResult<RecommendItem> searchFilmList;
	BaseListResult<SearchUserItem> searchUserlist;
	
	/**
	 * Its hashCode is compared with the CONTEXT_HASHCODE of image messages so that images meant
	 * for another context are ignored.
	 */
	private QySearchResultActivity mAct;
	/**
	 * Encoded once and reused for every page request, so later pages search the same keyword.
	 */
	private String mKeywordEncode;
	
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mAct=this;
        // The layout must be set before initTitle and initListView, because both look up views by
        // id.
        setContentView(R.layout.qiyi_fv_listview);

        initTitle();
        initListView();
    }
    
    private void initTitle() {
        
    	TextView titleView = (TextView) findViewById(R.id.title_text);
        titleView.setText( getText(R.string.str_search_result) );
        
        Drawable dra = getResources().getDrawable(R.drawable.btn_back1);        
        Button btn=(Button) findViewById(R.id.top_btn_left);
        btn.setText(getText(R.string.top_back));
        btn.setBackgroundDrawable(dra);
        findViewById(R.id.top_btn_left).setVisibility(View.VISIBLE);
        findViewById(R.id.top_btn_right).setVisibility(View.GONE);
        btn.setOnClickListener(new  View.OnClickListener(){
			@Override
			public void onClick(View v) {
				finish();
			}
        });
        
    }
    
    /*****************************************
      * 初始化视图
      ******************************************/
     protected void init_ListView(){    
    	 mListView = (ListView) findViewById(R.id.feedlist);  
    	 mListView.setDivider(getResources().getDrawable(R.drawable.line));

    	 mInstanceType=SEARCH_RESULT;
 		
 		mListView.addFooterView(getFooterView()); 
 		mFeedAdapter = new FeedAdapter(this);
 		mListView.setAdapter(mFeedAdapter); 		
  		mListView.setOnItemClickListener(this);
 		mFeedAdapter.setlistener(this); 
     }  
    
    private void initListView() {
    	
    	Bundle bundle = getIntent().getExtras();
        command = bundle.getInt("command");
         // An unknown command returns here, so no list is set up and no request is sent.
         switch(command)
         {
         case 1018:
        	 adapter = new RecommendAdapter(this);  
         	break;
         case 1020:
        	 adapter = new SearchUserAdapter(this);
         	break;
         case 1019:
        	 break;
        default:
        	return;
         }       
         if(1019 == command)
         {
        	 init_ListView();
         }
         else
         {
		        listView = (ListView) findViewById(R.id.feedlist);
		        mListView=listView;
				listView.addFooterView(getFooterView());  
		        listView.setAdapter(adapter);        
		        listView.setOnItemClickListener(this);
         }

		// Header and footer stay hidden until the handler sees the first page and decides whether
		// more pages exist.
		if(header != null)
		{				
			header.setVisibility(View.GONE);
		}
		if(footer != null)
		{				
			footer.setVisibility(View.GONE);
		}
		
		String keyword = bundle.getString("keyword").trim();
        // For example, "a b" becomes "a+b" so it can be placed in the request URL.
        mKeywordEncode = URLEncoder.encode(keyword);
        
        showProgressDialog(R.string.loading_str);
        // Page 1 is what the handler checks to choose between the no-results dialog and the
        // end-of-list handling.
        mPage = 1;
    	HttpRequest.search(this, 
    			mKeywordEncode, command, mPage, Keys.COMMON_LIST_PAGESIZE);  

   }
    
    /**
     * The page number is incremented before the request; if the response fails, the handler
     * decrements it again. Always returns 0.
     */
    public long request_netdata_more()
    {
   	 if(mIsEnd){
   		AppUtil.showDialog_OK(this, R.string.is_end_str);
   	 }else{
	   	 showProgressDialog(R.string.loading_str);    		
			// For example, after pages 1 and 2 this asks for page 3; if page 3 fails, mPage goes
			// back to 2 and the next call asks for 3 again.
			mPage++;
	        HttpRequest.search(this, 
	    			mKeywordEncode, command, mPage, Keys.COMMON_LIST_PAGESIZE);  
   	 }
   	 
        return 0 ;
    }

    /**
     * arg2 is the list position and is passed straight to the adapter's getItem; any exception,
     * such as a bad cast, is only printed.
     */
    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
        try
        {
       	 	if(command == 1019)
       	 	{
       	 	 super.onItemClick(arg0, arg1, arg2, arg3); 
       	 	}
       	 	else if(command == 1020)
       	 	{
       	 	 SearchUserItem item = (SearchUserItem) adapter.getItem(arg2);
                QyUserDetailsActivity.creator(this, item.uid,item.uname);
       	 	}
       	 	else
       	 	{
	            RecommendItem item = (RecommendItem) adapter.getItem(arg2);
	            if(item != null)
	            {
	            	QyIntent.goDetails(mAct, item.m_aid, item.m_cid);
	            }
       	 	}
   	 	}
   	 	catch(Exception ex)
   	 	{
   	 		ex.printStackTrace();
   	 	}
    }
	/**
	 * The early returns below sit inside the try, so the finally block still dismisses the
	 * progress dialog on every path except a null message, which is handled at the top.
	 */
	protected Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			if (msg == null) {
				cancelProgressDialog();
			} else {
				try {
					Bundle data = msg.getData();
					if (data == null) {
						return;
					}
					int httpType = data.getInt("HTTP");
					switch (httpType) {

					// search result text
					case 1000:
						switch(command)
						{
						case 1018:
							try {
								searchFilmList = Parse
										.getSearchFilmResult(QySearchResultActivity.this, data.getString("HTTP_RETURN"));
								if(!Function.IsHttpSuccess(searchFilmList)){
									// Rolls back the increment made by request_netdata_more so a
									// failed page can be requested again; page 1 is never
									// decremented below 1.
									if (1 < mPage) mPage--;
									if(null != footer)
									{				
										if (1 == mPage)
										{
											footer.setVisibility(View.GONE);
											mListView.removeFooterView(footer);
										}
									}
									Toast.makeText(QySearchResultActivity.this, searchFilmList.message, Toast.LENGTH_SHORT).show();
									return;
								}
								if (null != searchFilmList
										&& null != searchFilmList.itemList && 0 != searchFilmList.itemList.size()) {
									// On the first page, a short page or a count equal to the
									// reported total means nothing more can load, so the footer is
									// removed. For example, if the page size were 20, a first page
									// of 12 items drops the footer.
									if (null != footer
											&& 1 == mPage
											&&  (searchFilmList.itemList.size() < Keys.COMMON_LIST_PAGESIZE || searchFilmList.itemList.size() == searchFilmList.total)) {
										footer.setVisibility(View.GONE);
										mListView.removeFooterView(footer);
									} else if(null != footer) {
										footer.setVisibility(View.VISIBLE);
									} 
									
									// This cast holds because initListView built a
									// RecommendAdapter for command 1018.
									RecommendAdapter filmAdapter = (RecommendAdapter) adapter;
									if (null != filmAdapter && null != searchFilmList.itemList) {
										filmAdapter.appendList(searchFilmList.itemList);
									}
								} else {
									// An empty first page means no match at all. An empty later
									// page sets mIsEnd, so request_netdata_more will only show the
									// end dialog from then on.
									if (null != footer && 1 == mPage)
									{
										AppUtil.showDialog_OK(QySearchResultActivity.this, R.string.none_result_str);
										footer.setVisibility(View.GONE);
										mListView.removeFooterView(footer);
									}
									else if(null != footer && 1 < mPage)
									{
										footer.setVisibility(View.VISIBLE);
										mIsEnd=true;
										if(mIsEnd){
											AppUtil.showDialog_OK(mAct, R.string.is_end_str);
										}
									}
									else
									{
										AppUtil.showDialog_OK(QySearchResultActivity.this, R.string.none_result_str);
									}
								}
							} catch (Exception ex) {
								ex.printStackTrace();
							} 
							break;
							
						case 1019:
							// Feed mode responses are parsed and displayed by the parent class.
							on_netdata_callback(msg);
							break;
							
						case 1020:
							// Same page, footer and end-of-list rules as the 1018 branch, applied
							// to user results.
							try {
								searchUserlist= Parse
										.getSearchUserResult(QySearchResultActivity.this, data.getString("HTTP_RETURN"));
								if(!Function.IsHttpSuccess(searchUserlist)){
									if (1 < mPage) mPage--;
									if(null != footer)
									{				
										if (1 == mPage)
										{
											footer.setVisibility(View.GONE);
											mListView.removeFooterView(footer);
										}
									}
									Toast.makeText(QySearchResultActivity.this, searchUserlist.message, Toast.LENGTH_SHORT).show();
									return;
								}
								if (null != searchUserlist
										&& null != searchUserlist.itemList && 0 != searchUserlist.itemList.size()) {
									if (null != footer
											&& 1 == mPage
											&&  (searchUserlist.itemList.size() < Keys.COMMON_LIST_PAGESIZE || searchUserlist.itemList.size() == searchUserlist.total)) {
										footer.setVisibility(View.GONE);
										mListView.removeFooterView(footer);
									} else if(null != footer) {
										footer.setVisibility(View.VISIBLE);
									} 
									
									// This cast holds because initListView built a
									// SearchUserAdapter for command 1020.
									SearchUserAdapter userAdapter = (SearchUserAdapter) adapter;
									if (null != userAdapter && null != searchUserlist.itemList) {
										userAdapter.appendList(searchUserlist.itemList);
									}
								} else {
									if (null != footer && 1 == mPage)
									{
										AppUtil.showDialog_OK(QySearchResultActivity.this, R.string.none_result_str);
										footer.setVisibility(View.GONE);
										mListView.removeFooterView(footer);
									}
									else if(null != footer && 1 < mPage)
									{
										footer.setVisibility(View.VISIBLE);
										mIsEnd=true;
										if(mIsEnd){
											AppUtil.showDialog_OK(mAct, R.string.is_end_str);
										}
									}
									else
									{
										AppUtil.showDialog_OK(QySearchResultActivity.this, R.string.none_result_str);
									}
								}
							} catch (Exception ex) {
								ex.printStackTrace();
							} 
							break;
						}
					break;
					
					// image loaded for a list row
					case 3000:

						int contextId = data.getInt("CONTEXT_HASHCODE");
				        // Image requests carry the hash of the context that made them; images for
				        // any other context are dropped here.
				        if( contextId != mAct.hashCode() ){
							return;
						}
						
						// The row id chooses which row's ImageView receives the image; it falls
						// back to row 0 when the key is absent.
						int pos = data.getInt("HTTP_IMAGEVIEW_ROWID", 0);
				        
				        switch (command) {
						case 1018: {				
				        	// The row's view can be null, and so can the delivered drawable, so
				        	// both are checked before the image is set.
				        	ImageView iv_film = ((RecommendAdapter) adapter).getImageView(pos);
				        	Drawable imgDraw = (Drawable) msg.obj;
				        	if (null != iv_film && null != imgDraw) {
				        		SetPic(imgDraw, iv_film, false);
				        	}
						}
				        	
							break;
						case 1019:
							on_netdata_callback(msg);
							break;
						case 1020: {
							ImageView iv = ((SearchUserAdapter) adapter)
									.getImageView(pos);
							 SetPic((Drawable) msg.obj, iv);
						}

						break;
						}
				        break;
				    default:
				    	break;
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				} finally {
			        cancelProgressDialog();
				}
			}
		}
	};
	/**
	 * Returns the handler above, so callers that ask this activity for its handler get these
	 * search and image messages.
	 */
	@Override
	protected Handler getHandler() {
		return mHandler;
	}
}
