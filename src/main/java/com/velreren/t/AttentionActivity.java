/*
 * Shows a paged list of users for one uid, either its attention list (type 5) or its fans (type
 * 4), with the type taken from the ACTIVITY_TYPE extra. onCreate sets the title and calls
 * request_netdata_init, which loads page 1. Server replies come back through mHandler: code 1000
 * carries list data and code 3000 carries downloaded images. Page 1 builds a fresh adapter and
 * later pages are appended by initUi_more. The footer's more button goes through
 * request_netdata_more, which is gated by mIsEnd; update_more_state recomputes that flag after
 * each page.
 */
package com.velreren.t;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.velreren.t.adapter.AttentionAdapter;
import com.velreren.t.data.AttentionUserItem;
import com.velreren.t.data.BaseItem;
import com.velreren.t.data.http.AttentionFeedUserItem;
import com.velreren.t.json.Parse;
import com.velreren.t.net.HttpRequest;
import com.velreren.t.utility.BaseActivity;
import com.velreren.t.utility.BaseApplication;
import com.velreren.t.utility.Function;
import com.velreren.t.utility.log.PrintLog;
import com.velreren.t.utils.AppUtil;
import com.velreren.t.utils.Keys;

import java.util.List;

public class AttentionActivity extends BaseActivity{
	private AttentionAdapter attentionAdapter;
	private List<AttentionUserItem> friendList;
	private ListView listView;	
	
	private String mUid;
	/**
	 * Defaults to 4 (fans); any type other than 4 or 5 gets a -1 title, and request_netdata_native
	 * sends nothing for it.
	 */
	private int nType = 4;
	private AttentionActivity mAct;	
	
	/**
	 * mPage counts from 1 once loading starts; mTotal holds the server's reported total and is
	 * only replaced by a nonzero value.
	 */
	private int mPage = 0;	private boolean mIsEnd = false;  private int mTotal = 0;	
	private View header, footer;



	/**
	 * The finally block dismisses the progress dialog on every path inside the try, including the
	 * early return for a missing bundle.
	 */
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
	        		AttentionFeedUserItem ret = Parse.getAttentionFeedUserItem(AttentionActivity.this,b.getString("HTTP_RETURN"));
	        		if (Function.IsHttpSuccess(ret.base)) {
	        			initUi(ret);
					} else {
						// A failed later page rolls the counter back, so the next more tap asks
						// for the same page again, e.g. a failed page 3 leaves mPage at 2.
						if (1 < mPage) mPage--;
						Toast.makeText(AttentionActivity.this, ret.base.message,Toast.LENGTH_SHORT).show();
					}
	        		PrintLog.printLog(b.getString("HTTP_RETURN"));
	                break;	                	                

	            case 3000:
	            	int hashid = b.getInt("CONTEXT_HASHCODE");
                	// Image replies carry the hash of the activity that requested them; replies
                	// meant for another instance are dropped.
                	if (hashid != mAct.hashCode()){
                		return;
                	}
                	
                	int iRowID = b.getInt("HTTP_IMAGEVIEW_ROWID", 0);
                	
                	if (attentionAdapter != null ){
                		ImageView imageView = attentionAdapter.getImageView(iRowID);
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
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
			setContentView(R.layout.qy_myqitan_attention); 
			mAct = this;
			nType = getIntent().getIntExtra("ACTIVITY_TYPE", 4);
			mUid = getIntent().getStringExtra("uid");
			if (Function.IsEmptyString(mUid)){
				mUid = BaseApplication.uid;
			}
			int title = -1;
			switch (nType) {
			case 5:
				title = R.string.myqitan_attention;
				break;
			case 4:
				title = R.string.myqitan_fans;
				break;			

			default:
				
				break;
			}
			SetTitleBar(
					true,
					true,
					R.drawable.top_btn_back_bg,
					R.string.top_back,
					new View.OnClickListener() {
						public void onClick(View v) {
							AttentionActivity.this.finish();
						}
					},false,-1,-1,null,title);		
			
			request_netdata_init();

    }
	
	private void initUi(AttentionFeedUserItem item){
		if (item != null && item.base != null)
			setTotal(item.base);
		if (1 < mPage) {
			initUi_more(item);
		} else {
			listView = (ListView) findViewById(R.id.myqitan_listview);
			// Header and footer are added only on the first load, so a refresh from the header
			// does not stack extra views.
			if (listView.getAdapter() == null){
				listView.addHeaderView(getHeaderView());		
				listView.addFooterView(getFooterView());	
			}
			listView.setAdapter(attentionAdapter);
			attentionAdapter = new AttentionAdapter(AttentionActivity.this);
			attentionAdapter.setList(item.listAttention);
			listView.setAdapter(attentionAdapter);
			// A size of -1 marks a missing list; update_more_state treats it as a full page.
			int size = -1;
			if (item.listAttention !=null){
				size = item.listAttention.size();
			}
			update_more_state(attentionAdapter,mTotal,size);
			
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
						long arg3) {
					try {
						// Position 0 is the header view, hence the -1; tapping the header or the
						// footer yields an out-of-range index, which is caught and ignored.
						AttentionUserItem friend = attentionAdapter.getUserList().get(arg2 - 1);
						if (friend != null) {
							QyUserDetailsActivity.creator(AttentionActivity.this, friend.feedUserItem.uid, friend.feedUserItem.uname);
						}
					} catch (NullPointerException e) {
						e.printStackTrace();
					} catch (IndexOutOfBoundsException e) {
						e.printStackTrace();
					}
				}
			});
		}
		
		
	}

	@Override
	protected void onStart() {
		super.onStart();
	}
	
	/**
	 * Sends the request for the current mPage, so callers set the page number before calling this.
	 */
	public void request_netdata_native() {
		switch(nType){
		case 5:
			HttpRequest.sendMyFeedAttentionCmd2Svr(this,mPage,Keys.COMMON_LIST_PAGESIZE,mUid);
			break;
		case 4:
			HttpRequest.sendMyFansCmd2Svr(this,mPage,Keys.COMMON_LIST_PAGESIZE,mUid);
			break;		
		}		
	}

	private void request_netdata_init(){
		showProgressDialog(R.string.loading_str);
		mPage = 1;
		request_netdata_native();
	}
	
	/**
	 * The page is advanced before the request; if the request fails, the handler steps it back.
	 */
	private void request_netdata_more(){
		if (mIsEnd) {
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
	 * On page 1 the footer is hidden and the list is marked ended when the total is below one
	 * page, e.g. 7 under a page size of 10. On later pages, count comes from the list view's
	 * wrapping adapter, which includes the header and footer, so count-2 is the number of loaded
	 * rows. For example, with a total of 25 and 30 rows loaded, count is 32, 30 <= 25 fails, and
	 * the end dialog is shown.
	 */
	void update_more_state(ListAdapter adapter, int total, int list_size){
		if (adapter != null){
			int count = adapter.getCount();
			if (-1 == list_size){
				list_size = Keys.COMMON_LIST_PAGESIZE;
			}
			if (1 == mPage){
				if (total < Keys.COMMON_LIST_PAGESIZE){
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
	 * A zero total is ignored, so a reply without a total keeps the previous value.
	 */
	void setTotal(BaseItem base){
		if (base != null && base.total != 0) {
			mTotal = base.total;
		}
	}
	
	void setMoreClickable(boolean isclickable){
		mIsEnd = !isclickable;
	}
	
	/**
	 * An empty page marks the end without touching the adapter; a non-empty page is appended, then
	 * the end state is recomputed from the list view's adapter, whose count includes the header
	 * and footer.
	 */
	private void initUi_more(AttentionFeedUserItem item) {
		if (item != null && listView != null) {
			if (!(item.listAttention == null || item.listAttention.size() == 0)) {
				if (attentionAdapter != null) {
					attentionAdapter.addList_more(item.listAttention);
					ListAdapter nadapter = listView.getAdapter();
					update_more_state(nadapter, mTotal,item.listAttention.size());
				}
			} else {
				// there are no more elements.
				mIsEnd = true;
				AppUtil.showDialog_OK(this, R.string.is_end_str);
			}
		}
	}

	
	
}
