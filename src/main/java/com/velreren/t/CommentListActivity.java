/*
 * Shows paged comments, either the replies to one feed when a fid is passed in or, without one, a
 * general comment list. creator packs fid, uid and uname into a "feed" bundle, which
 * get_import_paras reads back. Replies reach mHandler: code 1000 with detail 1026 fills the list,
 * detail 1027 reports a deletion and reloads from page 1, and code 3000 delivers images for this
 * instance. Tapping a row stores its index in pos_click and opens the options menu. The share,
 * reply and delete actions act on that stored row and then reset it to -1.
 */
package com.velreren.t;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.velreren.t.adapter.CommentAdapter;
import com.velreren.t.data.BaseItem;
import com.velreren.t.data.FeedCommentItem;
import com.velreren.t.data.http.FeedCommentListItem;
import com.velreren.t.debug.Log;
import com.velreren.t.issue.QyFeedDetailActivity;
import com.velreren.t.issue.QyIssueCreator;
import com.velreren.t.json.DataParse;
import com.velreren.t.json.Parse;
import com.velreren.t.net.HttpRequest;
import com.velreren.t.utility.BaseActivity;
import com.velreren.t.utility.BaseApplication;
import com.velreren.t.utility.Function;
import com.velreren.t.utility.log.PrintLog;
import com.velreren.t.utils.AppUtil;
import com.velreren.t.utils.Keys;

import java.util.List;

public class CommentListActivity extends BaseActivity{

	private CommentAdapter adapter;
	private ListView listView;	
	
	/**
	 * isMySelf sets isMyself first, then where_from overwrites it in onCreate, so the value passed
	 * to the adapter comes from the launching intent's action.
	 */
	private String mUid;	private String mFid;	private String mUname; private boolean isMyself;
	
	private int mPage = 0;	private boolean mIsEnd = false;  private int mTotal = 0;	
	private View header, footer;
	private CommentListActivity mAct;
	/**
	 * Index into the adapter's comment list, with the header offset already removed; -1 means no
	 * row is selected.
	 */
	private int pos_click = -1;

	// menu item orders
	private static final int MENU_SHARE = 0;
	/**
	 * These constants are used as menu item orders rather than ids, because every item is added
	 * with id 0.
	 */
	private static final int MENU_REPLY = 1;
	private static final int MENU_DELETE = 2;
	private static final int MENU_CANCEL = 3;
	


	protected Handler mHandler = new Handler(){             
        public void handleMessage(Message msg) {           
        	if(null == msg) {
        		cancelProgressDialog();
        		return;
        	}
        	try {
	            Bundle b = msg.getData();
	            if(null == b) {
	            	return;
	            }

	            int http_origin = b.getInt("HTTP");

	            switch(http_origin) {
	            case 1000:
	            	// Within code 1000, the detail code tells a list reply (1026) from a delete
	            	// reply (1027).
	            	int cmd_detail = b.getInt("HTTP_CMD_DETAIL");
	            	
					switch (cmd_detail) {
					// get comment list
					case 1026:
	            	FeedCommentListItem ret = Parse.getFeedCommentListItem(CommentListActivity.this,b.getString("HTTP_RETURN"));
	        		if (Function.IsHttpSuccess(ret.base)) {
	        			initUi(ret);
					} else {
						// A failed later page steps mPage back, so pressing more again retries
						// that same page.
						if (1 < mPage) mPage--;
						Toast.makeText(CommentListActivity.this, ret.base.message,Toast.LENGTH_SHORT).show();
					}
	        		break;
					case 1027:
		        		BaseItem ret_del = DataParse.getBaseItem(CommentListActivity.this,b.getString("HTTP_RETURN"));
		        		if (Function.IsHttpSuccess(ret_del)) {
		        			// After a successful delete, the list is reloaded from page 1 so it
		        			// reflects the server.
		        			request_netdata_init();
						} else {
							Toast.makeText(CommentListActivity.this, ret_del.message,Toast.LENGTH_SHORT).show();
						}
						break;
					}
	        		PrintLog.printLog(b.getString("HTTP_RETURN"));
	                break;	                	                

	            case 3000:
	            	int hashid = b.getInt("CONTEXT_HASHCODE");
                	Log.d("hash="+hashid);
                	// Image replies requested by a different activity instance are ignored.
                	if (hashid != mAct.hashCode()){
                		Log.d("return hash="+hashid);
                		return;
                	}
                	
                	int iRowID = b.getInt("HTTP_IMAGEVIEW_ROWID", 0);
                	
                	if (adapter != null ){
                		ImageView imageView = adapter.getImageView(iRowID);
                		SetPic((Drawable)msg.obj,imageView);
                	}
        			break;
	            }                
            }
            catch(Exception e) {
            	e.printStackTrace();
            }finally{
            	cancelProgressDialog();
            }
        };
     };    	 	   	 
     
     @Override
    protected Handler getHandler() {
    	return mHandler;
    }     
     
     @Override
    public boolean onKeyDown(int keycode,KeyEvent event){
    	switch(keycode){    	
    	case KeyEvent.KEYCODE_MENU:
    		return true;    		
    	}
    	return super.onKeyDown(keycode, event);
    }     
	

	/**
	 * When isFinish is true, the calling activity is closed after the new one starts.
	 */
	public static void creator(Activity from, String fid, String uid, String uname, boolean isFinish){
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putString("fid", fid);
		bundle.putString("uid", uid);
		bundle.putString("uname", uname);
		intent.putExtra("feed", bundle);
		intent.setClass(from, CommentListActivity.class);
		from.startActivity(intent);
		if (isFinish){
			from.finish();
		}
	}
	
	/**
	 * Without the bundle, mUid is left as it is, and isMySelf later falls back to the signed-in
	 * user.
	 */
	protected void get_import_paras(){
		Bundle bundle = getIntent().getBundleExtra("feed");
		if (bundle != null){
			mFid = bundle.getString("fid");
			mUid = bundle.getString("uid");
			mUname = bundle.getString("uname");
		} else {
			mFid = null;
			mUname = null;
		}
	}
	/*是否是自己的微博*/
	boolean isMySelf(){
		// An empty uid is replaced by the signed-in user's uid, so in that case the check below is
		// always true.
		if (Function.IsEmptyString(mUid)){
			mUid = BaseApplication.uid;
		}
		if (BaseApplication.uid.equals(mUid)){
			isMyself = true;
		}
		else{
			isMyself = false;
		}			
		return isMyself;
	}	

	/**
	 * Only the action string "MyQitanActivity" marks the list as the user's own.
	 */
	void where_from(){
		Intent intent = getIntent();
		String where = intent.getAction();
		if ( "MyQitanActivity".equals(where) ){
			isMyself = true;
		} else {
			isMyself = false;
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mAct = this;
		get_import_paras();
		isMySelf();
		where_from();
		setContentView(R.layout.qy_myqitan_lt_cmt); 
		// A non-null fid adds a reply button for the whole feed. An empty fid still gets that
		// button here, while request_netdata_native treats it as absent.
		if (mFid != null) {
		SetTitleBar(
				true,
				true,
				R.drawable.top_btn_back_bg,
				R.string.back_str,
				new View.OnClickListener() {
					public void onClick(View v) {
						CommentListActivity.this.finish();
					}
				},
				true, R.drawable.top_btn_selector, R.string.reply_str,
				new View.OnClickListener() {
					public void onClick(View v) {
						// reply to this feed
						QyIssueCreator.issueReplyComment(CommentListActivity.this, mFid, "","");
					}
				},R.string.feedreplys_str);	
		} else {
			SetTitleBar(
					true,
					true,
					R.drawable.top_btn_back_bg,
					R.string.back_str,
					new View.OnClickListener() {
						public void onClick(View v) {
							CommentListActivity.this.finish();
						}
					}, false, -1, -1, null,R.string.refer_me_Tag2);
		}
		
		// Overrides the title resource with a caption built from the commenter's name.
		if (mUname != null){
			TextView title = (TextView) findViewById(R.id.title_text);
			title.setText("回复"+mUname+ "的");
		}
		
		
		
		request_netdata_init();
    }

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// All four items share group 0 and id 0; only the order argument tells them apart.
		menu.add(0, 0, MENU_SHARE, R.string.reply_share);
		menu.add(0, 0, MENU_REPLY, R.string.reply_reply);
		menu.add(0, 0, MENU_DELETE, R.string.reply_delete);
		menu.add(0, 0, MENU_CANCEL, R.string.issue_cancel);
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		// Items are told apart by order, because their ids are all 0.
		int pos = item.getOrder();
		switch(pos){
			case MENU_SHARE:
				List<FeedCommentItem> list_share = adapter.getUserList();
				if ( null != list_share){
					FeedCommentItem feed = null;
					try {
						// pos_click of -1 (nothing tapped, or the header tapped) or past the end
						// (the footer) throws here; the method then returns early and leaves
						// pos_click unchanged.
						feed = list_share.get(pos_click);
					} catch (IndexOutOfBoundsException e) {
						e.printStackTrace();
						return true;
					}
					if (feed != null) {
						QyFeedDetailActivity.feedDetailActivityCreator(CommentListActivity.this, feed.fid);
					}
				}
				break;
			case MENU_REPLY:
				List<FeedCommentItem> list = adapter.getUserList();
				if ( null != list){
					FeedCommentItem feed = null;
					try {
						feed = list.get(pos_click);
					} catch (IndexOutOfBoundsException e) {
						e.printStackTrace();
						return true;
					}
					if (feed != null) {
						String uid = "";
						if (feed.cmtUser != null){
							uid = feed.cmtUser.uid;
						}
						// Passes the feed id, the comment id and the commenter's uid, which is
						// empty when the comment has no user.
						QyIssueCreator.issueReplyComment(mAct, feed.fid, feed.cid,uid);
					}
				}
				break;
			case MENU_DELETE:
				List<FeedCommentItem> list_del = adapter.getUserList();
				if ( null != list_del){
					FeedCommentItem feed = null;
					try {
						feed = list_del.get(pos_click);
					} catch (IndexOutOfBoundsException e) {
						e.printStackTrace();
						return true;
					}
					if (feed != null) {
						// The deletion result comes back as detail 1027 and triggers a reload.
						HttpRequest.sendFeedDelCmd2Svr(CommentListActivity.this, feed.cid);
					}
				}
				break;
		}		
		// Cancel and the completed actions clear the selection so that a stale row is not reused.
		pos_click = -1;
		return super.onMenuItemSelected(featureId, item);
	}
	

	@Override
	protected void onStart() {
		super.onStart();
	}
		
	public void request_netdata_native() {
		Log.d("hash="+hashCode());
		// A blank or whitespace-only fid falls back to the general comment list; the two calls
		// take page size and page in different positions.
		if (mFid != null && mFid.trim().length() != 0){
			HttpRequest.sendFeedReplyListCmd2Svr(this,mFid,Keys.REPLYLIST_PAGESIZE,mPage);
		} else {
			HttpRequest.sendFeedCommentListCmd2Svr(this,Keys.REPLYLIST_PAGESIZE,mPage,null,null);
		}
	}

	/**
	 * The progress dialog shown here is dismissed in mHandler's finally block once a reply
	 * arrives.
	 */
	public void request_netdata_init(){
		showProgressDialog(R.string.loading_str);
		mPage = 1;
		request_netdata_native();
	}
	
	public void request_netdata_more(){
		if (mIsEnd) {
			Log.d("mIsEnd");
			AppUtil.showDialog_OK(this, R.string.is_end_str);
		} else {
			showProgressDialog(R.string.loading_str);

			mPage++;
			request_netdata_native();
		}
	}
	
	/*添加底端按钮*/
	protected  View getFooterView() {
		footer = View.inflate(this, R.layout.qy_baselist_footer, null);
		((Button)footer.findViewById(R.id.back2top)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Selecting position 0 scrolls back to the header.
				listView.setSelection(0);
			}
		});
		((Button)footer.findViewById(R.id.more)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				request_netdata_more();
			}
		});
		return footer;
	}
	
	//header
	protected View getHeaderView(){
		header = View.inflate(this, R.layout.qy_refresh, null);
		View refresh_Con = header.findViewById(R.id.refresh_Con);
		refresh_Con.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				request_netdata_init();
			}
		});
		return header;
	}
		
	/**
	 * An empty page marks the end and shows the end dialog. Otherwise the rows are appended and
	 * the end state is recomputed from the list view's adapter, which counts the header and
	 * footer.
	 */
	private void initUi_more(FeedCommentListItem ret) {
		if (ret != null && listView != null) {
			if (!(ret.list == null || ret.list.size() == 0)) {
				if (adapter != null) {
					adapter.addCommentList_more(ret.list);
					ListAdapter nadapter = listView.getAdapter();
					update_more_state(nadapter, mTotal, ret.list.size());
				}
			} else {
				// there are no more elements.
				mIsEnd = true;
				AppUtil.showDialog_OK(this, R.string.is_end_str);
			}
		}
	}

	/**
	 * Page 1 ends the list when the total is below one page. Later pages stay open while the
	 * loaded rows (count minus header and footer) are at most the total and the last page was
	 * non-empty. For example, a total of 12 with 14 rows loaded gives count 16, 14 <= 12 fails,
	 * and the list ends.
	 */
	void update_more_state(ListAdapter adapter, int total, int list_size){
		if (adapter != null){
			int count = adapter.getCount();
			if (-1 == list_size){
				list_size = Keys.REPLYLIST_PAGESIZE;
			}

			if (1 == mPage){
				if (total < Keys.REPLYLIST_PAGESIZE){
					footer.setVisibility(View.GONE);
					mIsEnd = true;
				} else {
					footer.setVisibility(View.VISIBLE);
					mIsEnd = false;
				}
			} else if (1 < mPage) {
				if ((count-2<=total) && (list_size)!=0) {
					mIsEnd = false;
				} else {
					mIsEnd = true;
					AppUtil.showDialog_OK(this, R.string.is_end_str);
				}
			}
		}
	}
	
	/**
	 * Unlike mIsEnd, this directly enables or disables the footer's more button.
	 */
	void setMoreClickable(boolean isclickable){
		View more_ = findViewById(R.id.more);
		if (more_ != null) {
			more_.setClickable(isclickable);
			more_.setEnabled(isclickable);
		}
	}
	
	void setTotal(FeedCommentListItem ret){
		// A zero total is ignored, so the earlier value survives.
		if (ret != null && ret.base != null && ret.base.total != 0) {
			mTotal = ret.base.total;
		}
	}
	
	private void initUi(FeedCommentListItem ret){

		// The total is refreshed on a page-1 load, or later only if none has been recorded yet.
		if ((1 == mPage) || (0 == mTotal)) {
			setTotal(ret);
		}

		if (1 < mPage) {			
			initUi_more(ret);
		} else {
			listView = (ListView) findViewById(R.id.myqitan_listview);
			// The header, footer and adapter are created only the first time; later page-1 reloads
			// reuse the adapter and replace its list.
			if (listView.getAdapter() == null){
				listView.addHeaderView(getHeaderView());		
				listView.addFooterView(getFooterView());	
				adapter = new CommentAdapter(CommentListActivity.this);
			}
			adapter.setCommentList(ret.list);
			adapter.setUid(mUid);
			adapter.setIsMyself(isMyself);
			listView.setAdapter(adapter);
			update_more_state(adapter, mTotal, ret.list.size());
			
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
						long arg3) {
					// Subtracts the header row so the index matches the adapter's list, e.g. the
					// first comment at position 1 becomes 0.
					pos_click = arg2-1;
					openOptionsMenu();
				}
			});
		}
		
		
	}	
}
