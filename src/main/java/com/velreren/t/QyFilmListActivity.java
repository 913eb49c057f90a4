/*
 * Shows a list of items parsed from the JSON string in the launching intent's "strReturn" extra,
 * under a title whose string id comes from the "titleId" extra. onCreate parses the items and
 * hands them to a RecommendAdapter. mHandler later receives downloaded row images under command
 * 3000 and puts them on the adapter's row views. Tapping a row opens star details when cid is "5",
 * does nothing when cid is "6", and opens TV details otherwise, passing the item's aid as the
 * intent action.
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

import com.velreren.t.data.http.RecommendAdapter;
import com.velreren.t.data.http.RecommendItem;
import com.velreren.t.json.Parse;
import com.velreren.t.utility.BaseActivity;

import java.util.List;

public class QyFilmListActivity extends BaseActivity implements android.widget.AdapterView.OnItemClickListener{

	/**
	 * Holds this instance so the handler can compare the hash carried in an image message with
	 * this activity's hashCode.
	 */
	private QyFilmListActivity mAct;

	RecommendAdapter adapter;
	
	List<RecommendItem> itemList;
	ListView listView ;
	
	/**
	 * Returned by getHandler so image results reach this activity; messages without a Bundle are
	 * dropped.
	 */
	protected Handler mHandler = new  Handler() {
		public void handleMessage(android.os.Message msg) {
			if(msg == null)
				return;
			Bundle data = msg.getData();
			if(data == null)
				return;
			int iCmd = data.getInt("HTTP");
			switch (iCmd) {
			//处理下载的图片 在把图片显示前判断是否还是此Activity,如果是则显示
			case  3000:
				int hashCode = data.getInt("CONTEXT_HASHCODE");//获取上下文的hash值
				if(hashCode==mAct.hashCode()){//标识还是同个Activity
					// The row index defaults to 0 when the message omits it, and the image is
					// dropped if the adapter returns no view for that row or the drawable is null.
					int iPos = data.getInt("HTTP_IMAGEVIEW_ROWID",0);
					ImageView iv_film = adapter.getImageView(iPos);
					Drawable drawable = (Drawable) msg.obj;
					if(iv_film!=null){
						if(drawable!=null)
							SetPic(drawable,iv_film,false);
					}
				}
			break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.qiyi_fv_listview);
		// Must be set before any image message is handled, because case 3000 calls
		// mAct.hashCode().
		mAct = this;
		initTitle();
		// 获取参数值
		String returnData = this.getIntent().getExtras()
				.getString("strReturn");
		itemList = Parse.getStarFilmItem(this,returnData);//JSON转成简单列表
		adapter = new RecommendAdapter(this);//Adapter列表

		listView = (ListView) this.findViewById(R.id.feedlist);
		listView.setOnItemClickListener(this);
		listView.setAdapter(adapter);
		adapter.setList(itemList);//放入数据
    	adapter.notifyDataSetChanged();//同步刷新

	}
	

	public void initTitle(){
		
		// getExtras() is not null-checked, so the launching intent must carry extras; a missing
		// titleId key gives 0.
		int titleId = this.getIntent().getExtras().getInt("titleId");
		
		SetTitleBar(true, 
				true, R.drawable.btn_back1, R.string.top_back, 
				     new View.OnClickListener(){
			         public void onClick(View v) {
			            finish();
			        }
			    }, //.TitleLeft
			    false,  
			    -1,-1,null,titleId);

	}
	
	@Override
	protected Handler getHandler() {
		return this.mHandler;
	}


	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Any exception, such as a null item or a null m_cid, is printed and the tap is ignored.
		try{
		RecommendItem item = (RecommendItem) adapter.getItem(position);//从Adapter获取相应的item
		if(item.m_cid.equals("5") ){//cid 为5 时，为查看明星
			Bundle bundle = new Bundle();//bundle 传值，在整个应用中点击会经常遇到，需要学会使用
			bundle.putString("star_name", item.m_name);//携带名字
			Intent intent = new Intent(this,QyStarDetailsActivity.class);//进入明星详情
			intent.putExtras(bundle);
			// The aid travels as the intent action rather than as an extra.
			intent.setAction(item.m_aid);//携带ID
			startActivity(intent);
		}else if(item.m_cid.equals("6")){//cid 为6 时不跳转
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
