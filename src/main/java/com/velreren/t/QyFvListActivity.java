/*
 * List screen driven by its launching intent. The "command" extra picks which HttpRequest call to
 * send, and for commands 1021 and 1017 the "type" extra narrows the request. onCreate sends the
 * request with a progress dialog showing. mHandler handles the results: command 1000 carries the
 * list JSON, which is parsed into listData and shown in the adapter, and command 3000 carries row
 * images. Row taps open star details, topic details or TV details depending on the item's cid.
 */
package com.velreren.t;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.velreren.t.data.http.BaseListResult;
import com.velreren.t.data.http.RecommendAdapter;
import com.velreren.t.data.http.RecommendItem;
import com.velreren.t.json.Parse;
import com.velreren.t.net.HttpRequest;
import com.velreren.t.utility.BaseActivity;
import com.velreren.t.utility.Function;

public class QyFvListActivity extends BaseActivity implements android.widget.AdapterView.OnItemClickListener{

	private QyFvListActivity mAct;

	RecommendAdapter adapter;
	
	BaseListResult<RecommendItem> listData ;
	ListView listView ;
	
	/**
	 * Every path cancels the progress dialog. A null message cancels it directly, and the finally
	 * block covers everything in the try, including the early return when there is no Bundle.
	 */
	protected Handler mHandler = new  Handler() {
		public void handleMessage(android.os.Message msg) {
			if(msg == null)
			{
				cancelProgressDialog();
				return;
			}
			try{
			Bundle data = msg.getData();
			if(data == null)
				return;
			int iCmd = data.getInt("HTTP");
			switch (iCmd) {
			//处理下载的图片 在把图片显示前判断是否还是此Activity,如果是则显示
			case  3000:
				int hashCode = data.getInt("CONTEXT_HASHCODE");//获取上下文的hash值
				if(hashCode==mAct.hashCode()){//标识还是同个Activity
					int iPos = data.getInt("HTTP_IMAGEVIEW_ROWID",0);
					ImageView iv_film = adapter.getImageView(iPos);
					Drawable drawable = (Drawable) msg.obj;
					if(iv_film!=null){
						if(drawable!=null)
							SetPic(drawable,iv_film,false);
					}
				}
				    break;
			case 1000:    //首页推荐
				// The raw string stored under HTTP_RETURN is parsed into a BaseListResult, which
				// stays in the listData field.
				listData = Parse.getRecommentData(QyFvListActivity.this, data.getString("HTTP_RETURN"));
				if (Function.IsHttpSuccess(listData)) {//判断是否成功
					adapter.setList(listData.itemList);
		    		adapter.notifyDataSetChanged();//同步刷新
				    }else{//获取失败时
					    // listData is null-checked before its message is read. A non-blank server
					    // message is shown; otherwise the generic net_error string is shown.
					    if(listData!=null && listData.message!=null && listData.message.trim().length()!=0){
				 		    showToast(listData.message,Toast.LENGTH_SHORT);
					    }else{
						   showToast(getString(R.string.net_error),Toast.LENGTH_SHORT);
					    }
				    }
				System.err.println(data.getString("HTTP_RETURN"));
				break;
			default:
				break;
			}
			}catch(Exception e){
				e.printStackTrace();
			}finally{
				cancelProgressDialog();
			}
			
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.qiyi_fv_listview);
		mAct = this;
		this.initTitle();
		this.initListView();
		 // Item clicks are wired onto the same feedlist view that initListView already gave the
		 // adapter.
		 listView = (ListView) this.findViewById(R.id.feedlist);
		 listView.setOnItemClickListener(this);
	}
	
	private void initTitle(){		
		// Taken from the "title" extra and written into title_text below, which replaces the
		// tvdetails_Title passed to SetTitleBar.
		String titleText= this.getIntent().getExtras().getString("title");
		this.SetTitleBar(true, true, 
				R.drawable.btn_back1, R.string.back_str,
				     new View.OnClickListener(){
			         public void onClick(View v) {
			            finish();
			        }
			    }, 
			    false,  
			    -1,-1,null,R.string.tvdetails_Title);
			
		String action = this.getIntent().getAction();//获取意图动作
		if (action != null && "".equals(action)) { //判断是否从外部连接过来
			
		}
		
		TextView text_view=(TextView)this.findViewById(R.id.title_text);///set the title which we want to show
	    text_view.setText(titleText);///title is set 

	}
	
	private void initListView(){
		adapter = new RecommendAdapter(this);//Adapter列表
		adapter.setAsRank(true);
		listView = (ListView) this.findViewById(R.id.feedlist);
		listView.setAdapter(adapter);
		
		Bundle bundle=this.getIntent().getExtras();
		int command=bundle.getInt("command");		
		// The dialog is shown before dispatching; commands outside the four cases below send no
		// request.
		showProgressDialog(R.string.loading_str);
		switch(command){
		case 1013: {//推荐首页
			HttpRequest.getRecommend(this);
		}
		    break;			
		case 1021:{//热门影视
			// getInt gives 0 when the "type" extra is absent.
			int type=bundle.getInt("type");
			HttpRequest.getTopFilm(this,type);
		}
			break;
		case 1016:{//近期话题
			HttpRequest.getTopic(this);
		}
			break;
		case 1017:{//一周口碑
			int type=bundle.getInt("type");
			HttpRequest.getDiscuss(this,type);
		}
			break;			
		}
	}
	
	@Override
	protected Handler getHandler() {
		return this.mHandler;
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		try{
		RecommendItem item = (RecommendItem) adapter.getItem(position);//从Adapter获取相应的item
		if(item.m_cid.equals("5") ){//cid 为5 时，为查看明星
			Bundle bundle = new Bundle();//bundle 传值，在整个应用中点击会经常遇到，需要学会使用
			bundle.putString("star_name", item.m_name);//携带名字
			Intent intent = new Intent(this,QyStarDetailsActivity.class);//进入明星详情
			intent.putExtras(bundle);
			intent.setAction(item.m_aid);//携带ID
			startActivity(intent);
		}else if(item.m_cid.equals("6")){//cid 为6 时候，进入话题
			Bundle bundle = new Bundle();//bundle 传值，在整个应用中点击会经常遇到，需要学会使用
			bundle.putString("topic", item.m_name);//携带名字
			Intent intent = new Intent(this,QyTopicDetail.class);//进入话题详情
			intent.putExtras(bundle);
			intent.setAction(item.m_aid);//携带ID
			startActivity(intent);
		}else{
			
			Intent intent = new Intent(this,QyTvDetailsActivity.class);//进入TV 详情
			intent.setAction(item.m_aid);//携带ID
			startActivity(intent);//开始进入
		}
		}catch(Exception e){
			e.printStackTrace();
		}
		
	}
	
	
}
