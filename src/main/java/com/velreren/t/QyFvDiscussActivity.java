/*
 * Menu of discussion categories, reached from the film browser's hot-discussion row. Each of the
 * six rows sets a title string and a type code, always with command 1017. handleIntent then starts
 * QyFvListActivity, which for command 1017 requests discussions of that type. The title bar's back
 * button finishes this activity.
 */
package com.velreren.t;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velreren.t.utility.BaseActivity;

public class QyFvDiscussActivity extends BaseActivity implements View.OnClickListener {


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.qiyi_fv_discuss);	
		// The back button finishes this screen and the right button is disabled; the title passed
		// here is later overwritten with str_hot_fv_title on title_text.
		SetTitleBar(true, 
				true, R.drawable.btn_back1, R.string.back_str, 
				     new View.OnClickListener(){
			         public void onClick(View v) {
			            finish();
			        }
			    }, //.TitleLeft
			    false, 
			    -1,-1,null,R.string.tvdetails_Title);
			
		String action = this.getIntent().getAction();//获取意图动作
		if (action != null && "".equals(action)) { //判断是否从外部连接过来，暂未实现
			
		}
		
	    this.getIntent().getExtras().getString("title");
		TextView text_view=(TextView)this.findViewById(R.id.title_text);
	    text_view.setText(this.getText(R.string.str_hot_fv_title));
	    
		RelativeLayout fv_discuss_all=(RelativeLayout)this.findViewById(R.id.fv_discuss_all);//全部
		fv_discuss_all.setOnClickListener(this);
		
		RelativeLayout fv_discuss_film=(RelativeLayout)this.findViewById(R.id.fv_discuss_film);
		fv_discuss_film.setOnClickListener(this);
		
		RelativeLayout fv_discuss_tv=(RelativeLayout)this.findViewById(R.id.fv_discuss_tv);
		fv_discuss_tv.setOnClickListener(this);
		
		RelativeLayout fv_discuss_animation=(RelativeLayout)this.findViewById(R.id.fv_discuss_animation);
		fv_discuss_animation.setOnClickListener(this);
		
		RelativeLayout fv_discuss_star=(RelativeLayout)this.findViewById(R.id.fv_discuss_star);
		fv_discuss_star.setOnClickListener(this);
		
		RelativeLayout fv_discuss_variety=(RelativeLayout)this.findViewById(R.id.fv_discuss_variety);
		fv_discuss_variety.setOnClickListener(this);	

		
	}
	@Override
	public void onClick(View v) {
		String name="";
		// Type -1 never reaches handleIntent, because unmatched ids return in the default case.
		int type=-1;
		int command=1017;
		switch(v.getId()){
			case R.id.fv_discuss_all:
				name=this.getText(R.string.str_fv_all).toString();
				type=0;
				break;
			case R.id.fv_discuss_film:
				name=this.getText(R.string.str_fv_film).toString();
				type=1;
				break;
			case R.id.fv_discuss_tv:
				name=this.getText(R.string.str_fv_tv).toString();	
				type=2;
				break;
			case R.id.fv_discuss_animation:
				name=this.getText(R.string.str_fv_animation).toString();	
				// The codes do not follow row order: all is 0, film 1, tv 2, variety 3, animation
				// 4 and star 5.
				type=4;
				break;
			case R.id.fv_discuss_star:
				name=this.getText(R.string.str_fv_star).toString();	
				type=5;
				break;
			case R.id.fv_discuss_variety:
				name=this.getText(R.string.str_fv_variety).toString();	
				type=3;
				break;
			default:
				return;
		}
		this.handleIntent(name, command, type);
		
		
	}
	/**
	 * Builds the same extras as the browser's handleIntent (title, command, type), so
	 * QyFvListActivity reads both screens alike; a failed launch is only printed.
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
