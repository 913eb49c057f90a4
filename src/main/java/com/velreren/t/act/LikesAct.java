/*
 * Shows a list of movies that the caller hands over through the static tmpMovieVec, and opens a
 * movie's details when its row is tapped. creator stores the list before it starts the activity,
 * and onCreate reads it back in init_movielist. Because the field is static, the last creator call
 * decides the list for any instance created afterwards. The handler receives downloaded row images
 * under command 3000 and puts each one into the matching row's ImageView.
 */
package com.velreren.t.act;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.velreren.t.R;
import com.velreren.t.debug.Log;
import com.velreren.t.feed.data.Movie;
import com.velreren.t.feed.widget.LikeMovieAdapter;
import com.velreren.t.utility.BaseActivity;
import com.velreren.t.utility.Function;
import com.velreren.t.utils.QyIntent;

import java.util.Vector;

public class LikesAct extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener{
	/**
	 * Static handoff slot: written by creator and read once in init_movielist. It is not cleared
	 * after reading.
	 */
	public static Vector<Movie> tmpMovieVec = null;

	private LikesAct mAct;
	private LikeMovieAdapter mMovieAdapter;
	
	protected Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			onNetdataCallback(msg);
		}
	};
	
	private Vector<Movie> mMovieVec = null;
	
	/**
	 * When isfinish is true, the calling activity is closed right after LikesAct is launched.
	 */
	public static void creator(Activity from, Vector<Movie>movieVec,
			boolean isfinish) {
		tmpMovieVec = movieVec;
		Intent intent = new Intent();
		intent.setClass(from, LikesAct.class);
		from.startActivity(intent);
		if (isfinish) {
			from.finish();
		}
	}

	private void init_movielist()
	{
		// The list is null if the activity was started without creator; onItemClick guards against
		// that.
		this.mMovieVec =  LikesAct.tmpMovieVec;
		ListView movielist = (ListView) findViewById(R.id.movielist);
		mMovieAdapter = new LikeMovieAdapter(mAct, this.mMovieVec);
		movielist.setAdapter(mMovieAdapter);
		movielist.setOnItemClickListener(this);
	}
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	protected Handler getHandler() {
		return this.mHandler;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.mAct = this;
		setContentView(R.layout.samelikes_main);
		
		
		setTitleBar();
		findVeiws();
		setListeners();
		// Runs after setContentView, because it looks up the ListView in that layout.
		init_movielist();
	}
	
	private void setTitleBar() {
		SetTitleBar(true, true, R.drawable.top_btn_back_bg, R.string.back_str,
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				}, false, -1, -1, null, R.string.samelikes_str);
	}
	
	private void findVeiws() {
	}
	
	private void setListeners() {
		
	}

	@Override
	public void onClick(View v) {
		
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Taps are ignored when there is no list or the position lies beyond its size.
		if (mMovieVec == null) return;
		
		if (position >= mMovieVec.size()) return;
		
		Movie movie = mMovieVec.get(position);
		
		QyIntent.goDetails(mAct, movie.aid, movie.cid);
	}

	protected void onNetdataCallback(Message msg) {
		
		Bundle data = msg.getData();
		// Other command values fall through the switch and are ignored.
		final int iCmd = data.getInt("HTTP");
		final int msgId = data.getInt("HTTP_CMD_DETAIL");
		Log.d("icmd=" + iCmd + " msgId=" + msgId);
		switch (iCmd) {
		// downloaded poster image for a list row
		case 3000: {
			// The id names the row whose image was fetched, and the adapter resolves it to that
			// row's ImageView. An empty id or a missing adapter drops the image, which is carried
			// in msg.obj.
			String id = msg.getData().getString(
					"HTTP_IMAGEVIEW_DATAID");
			if (!Function.IsEmptyString(id) && this.mMovieAdapter != null)
			{
				ImageView iv = this.mMovieAdapter.getImageView(id);
				SetPic((Drawable) msg.obj, iv, false);
			}
			
			break;
		}
	
		}
	}
	
	
}
