/*
 * Film and video menu: it sets the screen title, hides both title-bar buttons and makes five
 * layout rows clickable. onClick maps each row to a title string, a command and a type, then hands
 * them to handleIntent, which starts QyFvListActivity with those three extras. The hot-discussion
 * row is the one exception: it opens QyFvDiscussActivity with only a title extra. The back key
 * quits through AppMngt.quit instead of just finishing.
 */
package com.velreren.t;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velreren.t.app.AppMngt;
import com.velreren.t.utility.BaseActivity;

public class QyFvBrowserActivity extends BaseActivity implements View.OnClickListener {
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back press is handled here; repeat events from a held key go to the
		// default handling.
		if(keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) { 
			AppMngt.quit(this); 
		   return true; 

			}
			return super.onKeyDown(keyCode, event);		
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.qiyi_fv_browser);		
		TextView text_view=(TextView)this.findViewById(R.id.title_text);///set the title which we want to show
		if(text_view!=null)
		  text_view.setText(this.getText(R.string.str_film_video_title).toString());///title is set 
		// Both side buttons of the title bar are hidden, leaving only the title text.
		this.findViewById(R.id.top_btn_left).setVisibility(View.GONE);
		this.findViewById(R.id.top_btn_right).setVisibility(View.GONE);
		
		RelativeLayout fv_recom_layout=(RelativeLayout)this.findViewById(R.id.fv_recom_layout);
		fv_recom_layout.setOnClickListener(this);// 推荐首页
		
		RelativeLayout fv_hot_layout=(RelativeLayout)this.findViewById(R.id.fv_hot_layout);
		fv_hot_layout.setOnClickListener(this);// 热议影视
		
		RelativeLayout fv_ec_layout=(RelativeLayout)this.findViewById(R.id.fv_ec_layout);
		fv_ec_layout.setOnClickListener(this);// 本周电影
		
		RelativeLayout local_layout=(RelativeLayout)this.findViewById(R.id.local_layout);
		local_layout.setOnClickListener(this);// 本地精选
		
		
		RelativeLayout hot_subject_layout=(RelativeLayout)this.findViewById(R.id.hot_subject_layout);
		hot_subject_layout.setOnClickListener(this);// 热门话题
		
	}
	@Override
	public void onClick(View v) {
		// The defaults match the recommend row; the hot-subject row changes only command, so it is
		// sent with type 1.
		String name="";
		int type=1;
		int command=1013;
		switch(v.getId()){
			case R.id.fv_recom_layout:
				name=this.getText(R.string.str_film_vidoe_recommend).toString();
				command=1013;
				type=1;
			break;
			case R.id.fv_hot_layout:	
				try{
					Bundle bundle = new Bundle();
					bundle.putString("title", this.getText(R.string.str_film_video_title).toString());	
					Intent intent = new Intent(this,QyFvDiscussActivity.class);
					intent.putExtras(bundle);
					this.startActivity(intent);
				}catch(Exception e){
					e.printStackTrace();
				}		
				
				// Returns early so handleIntent does not also start a list screen.
				return ;
			case R.id.fv_ec_layout:
				name=this.getText(R.string.str_film_video_browser_lable3).toString();
				command=1021;
				type=1;
				break;
			// Uses the same command 1021 as the weekly row and differs from it only by type, 2
			// instead of 1.
			case R.id.local_layout:
				name=this.getText(R.string.str_film_video_lable4).toString();
				command=1021;
				type=2;
				break;
			case R.id.hot_subject_layout:
				name=this.getText(R.string.str_film_video_lable5).toString();
				command=1016;
				break;
			// Clicks from any other view start nothing.
			default:
				return;
		}
		this.handleIntent(name, command, type);
	}
	/**
	 * Packs title, command and type into the extras that QyFvListActivity.initListView reads to
	 * choose its request; if startActivity throws, the exception is printed and ignored.
	 */
	private void handleIntent(String name,int command,int type){
		try{
			Bundle bundle = new Bundle();
			bundle.putString("title", name);
			bundle.putInt("command",command);
			bundle.putInt("type",type);
			Intent intent = new Intent(this,QyFvListActivity.class);
			intent.putExtras(bundle);
			this.startActivity(intent);
		}catch(Exception e){
			e.printStackTrace();
		}
		
	}
}
