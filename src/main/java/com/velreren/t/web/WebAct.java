/*
 * Shows a URL in a WebView, with four buttons for close, reload, back and forward. creator starts
 * it with the URL in a "url" extra. onCreate reads that extra, falling back to a fixed address
 * when it is absent or blank. It then inflates the layout, wires the buttons and loads the page.
 * Links clicked in the page load in the same WebView, and the Back key walks the page history
 * before closing the screen.
 */
package com.velreren.t.web;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.velreren.t.R;

public class WebAct extends Activity implements View.OnClickListener {

	private WebView mWebView;
	
	private String mUrl;
	
	private View top_left_btn;
	private View top_right_btn;
	private View bottom_left_btn;
	private View bottom_right_btn;
	
	private WebAct mAct;
	
	private WebSettings mWebSettings;
	
	private QyWebViewClient mQyWebViewClient;
	private QyWebChromeClient mQyWebChromeClient;
	private WebChromeClient mWebChromeClient;
	
	/**
	 * Create new webaction.
	 * @param ctx
	 */
	public static void creator(Context ctx, String url, boolean finishFrom){
		Intent intent = new Intent();
		Bundle b = new Bundle();
		b.putString("url", url);
		intent.putExtras(b);
		intent.setClass(ctx, WebAct.class);
		ctx.startActivity(intent);
		// When finishFrom is true and the context is an Activity, the caller is closed after the
		// launch, so Back will not return to it.
		if (finishFrom && ctx instanceof Activity)
			((Activity) ctx).finish();
	}
	
	private void get_import_paras() {
		Intent intent = getIntent();
		Bundle b = intent.getExtras();
		String url = null;
		// getExtras can return null, so a missing bundle falls through to the default URL.
		if (b != null) {
				url = b.getString("url");
		}
		
		if (url != null && url.trim().length() > 0) {
			mUrl = url;
		}else{
			mUrl = "http://www.portal.example";
		}
	}
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mAct = this;
		
		// Must run before initWebView, which loads mUrl.
		get_import_paras();
		
		setContentView(R.layout.web_main);
		// findViews must precede setListeners and initWebView, which dereference the views it
		// looks up; calling them earlier throws NullPointerException.
		findViews();
		setListeners();
		
		initWebView();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	private void findViews() {
		
		top_left_btn = findViewById(R.id.top_left_btn);
		top_right_btn = findViewById(R.id.top_right_btn);
		bottom_left_btn = findViewById(R.id.bottom_left_btn);
		bottom_right_btn = findViewById(R.id.bottom_right_btn);
		mWebView = (WebView)findViewById(R.id.web_view);
	}
	private void setListeners() {
		top_left_btn.setOnClickListener(this);
		top_right_btn.setOnClickListener(this); 
		bottom_left_btn.setOnClickListener(this); 
		bottom_right_btn.setOnClickListener(this); 
	}
	
	private void initWebView() {
		mWebSettings = mWebView.getSettings();
		
		mWebSettings.setJavaScriptEnabled(true);
		mWebSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		mWebSettings.setSupportMultipleWindows(false);
		mWebSettings.setSupportZoom(true);
		mWebSettings.setBuiltInZoomControls(true);
		
		
		mQyWebViewClient = new QyWebViewClient();
		// With this client installed, navigation stays inside this WebView instead of being handed
		// to another app.
		mWebView.setWebViewClient(mQyWebViewClient);

		mWebView.loadUrl(mUrl);
		mWebView.requestFocus();
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		
		case R.id.top_left_btn:
			finish();
			break;
			
		case R.id.top_right_btn:
			
			mWebView.reload();
			
			break;
		
			
		case R.id.bottom_left_btn:
			// At either end of the history, the back and forward buttons do nothing.
			if(mWebView.canGoBack()){
				mWebView.goBack();
			}
			break;
			
		case R.id.bottom_right_btn:
			if(mWebView.canGoForward()){
				mWebView.goForward();
			}
			break;
		}
		
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = false;

		switch (keyCode) {
		
		case KeyEvent.KEYCODE_BACK:
			// Only the first Back event is handled here; auto-repeats go to the default handling.
			if (event.getRepeatCount() == 0) {
				if(mWebView.canGoBack()){
					mWebView.goBack();
				}else{
					finish();
				}
				
				ret = true;
			} else {
				ret = super.onKeyDown(keyCode, event);
			}
			break;
		
		default:
			ret = super.onKeyDown(keyCode, event);
			break;
		}

		return ret;
	}
	
	
	
	private class QyWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Loading the URL here and returning true keeps every clicked link in this view.
			view.loadUrl(url);
			return true;
		}
	
	}
	
	private class QyWebChromeClient extends WebChromeClient {

		@Override
		public boolean onCreateWindow(WebView view, boolean dialog,
                boolean userGesture, Message resultMsg) {
			return true;
        }
		
	}
}
