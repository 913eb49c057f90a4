/*
 * Shows the text summary of a title or a star, identified by the "aid" extra. onCreate finds the
 * text view, sets the title bar, and reads the intent for the id and for a heading chosen by
 * summary_type. onStart then requests the summary, so it is fetched again each time the activity
 * starts. The reply reaches mHandler, which parses it and passes the result to updateUI.
 */
package com.velreren.t;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.velreren.t.data.SummaryDetailItem;
import com.velreren.t.json.Parse;
import com.velreren.t.net.HttpRequest;
import com.velreren.t.utility.BaseActivity;

/** 视频、影星简介 **/
public class QySummaryActivity extends BaseActivity{
	private String mAid;
	
	TextView textView;
	
	public static final int TYPE_SUMMARY_MOVIE = 0; // 影视剧介绍
	public static final int TYPE_SUMMARY_STAR = 1; // 明星介绍
	public final static String LABEL_SUMMARY_CONTENT = "summary"; // intent里面的内容
	public final static String LABEL_SUMMARY_TYPE = "summary_type"; // intent里面的类型
	@Override
	protected Handler getHandler() {
		return mHandler;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.qiyi_summary);
		
		initLayoutParams();
		
		initTitleBar();
		
		// Must run before onStart, because onStart sends mAid to the server.
		handleIntent();
	}
	
	/**
	 * 初始化标题栏
	 */
	private void initTitleBar()
	{
		SetTitleBar(true, true, R.drawable.top_btn_back_bg, R.string.top_back,
				new View.OnClickListener()
				{
					public void onClick(View v)
					{
						finish();
					}
				}, false, -1, -1, null, R.string.tvdetails_Story);
	}
	
	private void initLayoutParams()
	{
		textView = (TextView)findViewById(R.id.summary);
	}
	
	/**
     * 更新界面显示
     * @param ret
     */
    void updateUI(SummaryDetailItem ret)
    {
    	// A null item means the reply could not be parsed, so a network error toast is shown.
    	// Otherwise the server's message is toasted before the text is displayed.
    	if (ret == null)
		{
			showToast(getString(R.string.net_error), Toast.LENGTH_SHORT);
			return;
		}
    	else
		{
			showToast(ret.message, Toast.LENGTH_SHORT);
		}
    	textView.setText(ret.dataDesc);
    }
	
	
	 /**
     * 处理Intent
     */
    private void handleIntent()
    {
        final Intent intent = getIntent();
        final Bundle bundle = intent.getExtras();
        mAid = bundle.getString("aid");
        
        // Bundle.getInt returns 0 when the key is missing, and 0 is TYPE_SUMMARY_MOVIE.
        int type = bundle.getInt(LABEL_SUMMARY_TYPE);
        switch (type)
		{
		case TYPE_SUMMARY_MOVIE:
			((TextView)findViewById(R.id.title_text)).setText(getString(R.string.tvdetails_Story));
			break;
		case TYPE_SUMMARY_STAR:
			((TextView)findViewById(R.id.title_text)).setText(getString(R.string.stardetails_Info));
			break;
		default:
			break;
		}
    }
    
    protected Handler mHandler = new Handler()
	{

		@Override
		public void handleMessage(Message msg)
		{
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
				// Every message that reaches this point is parsed as a summary reply, whatever its
				// "HTTP" value.
				data.getInt("HTTP");
				String strReturn = data.getString("HTTP_RETURN");

				SummaryDetailItem item = Parse.getSummaryDetailItem(QySummaryActivity.this, strReturn);
				updateUI(item);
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
	
	
	@Override
	protected void onStart() {
		super.onStart();
		// Closed in the handler's finally block once the reply arrives.
		showProgressDialog(R.string.loading_str);
		HttpRequest.sendSummaryDetailCmd2Svr(QySummaryActivity.this, mAid);
	}
}
