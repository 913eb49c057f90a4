/*
 * Shows one picture in a save mode or a browse mode, chosen by the "ifSaveForm" extra. Save mode,
 * started through callPhotoBrowser, asks ImageRequest for the savePicUrl image. mHandler, which
 * getHandler exposes, takes a message with "HTTP" value 3000 carrying a Drawable, shows it and
 * turns the right button into a save button. That button runs SaveFilesTask, which writes a PNG
 * into the Pictures folder of external storage. Browse mode decodes local paths from the extras
 * and turns the right button into delete, which returns RESULT_CODE_PIC_DELETE. The back key and
 * the back button return RESULT_CODE_PIC_NO_DELETE.
 */
package com.velreren.t.issue;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.velreren.t.R;
import com.velreren.t.debug.Log;
import com.velreren.t.net.ImageRequest;
import com.velreren.t.utility.BaseActivity;
import com.velreren.t.utility.Function;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class QyIssuePhotoBrowser extends BaseActivity implements IQyIssueCmd {
	protected ImageView browser_img;
	protected Button top_btn_left;
	protected Button top_btn_right;
	protected String issueBrowserAbsPath;
	protected String issueSnatchAbsPath;
	protected boolean ifSaveForm;
	protected String savePicUrl;
	/**
	 * A null message only closes the progress dialog. The finally block closes it after every
	 * other message, even on the early returns for missing data or a missing image view.
	 */
	protected Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if (msg == null){
				cancelProgressDialog();
			}else{
				try{
					Bundle data = msg.getData();
					if (data == null)
						return;
					int iCmd = data.getInt("HTTP");
					switch (iCmd) {
					case 3000:{
						if (browser_img == null){
							return;
						}
						final Drawable imgO_draw = (Drawable) msg.obj;
						browser_img.setImageDrawable(imgO_draw);
						if (top_btn_right != null){
							// The URL is kept so SaveFilesTask can name the file. The save button
							// appears only after this, so mPathUrl is set before any save can
							// start.
							mPathUrl = data.getString("HTTP_URL");
							top_btn_right.setText(R.string.issue_save_photo);
							top_btn_right.setVisibility(View.VISIBLE);
							top_btn_right.setBackgroundResource(R.drawable.top_btn);
							top_btn_right.setOnClickListener(new View.OnClickListener() {
								public void onClick(View v) {
									// The drawable is captured here, so each click saves the image
									// shown when the button was wired.
									new SaveFilesTask().execute(imgO_draw);
								}
							});
						}					
					}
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
		}
	};
	/**
	 * Returns true only when the file already exists as a regular file and the stream is flushed
	 * and closed without an IOException. A drawable that is not a BitmapDrawable writes no bytes,
	 * but the method still returns true.
	 */
	boolean writeImg(File file, Drawable draw)
	{
		boolean ret = false;		
		FileOutputStream fos =null;
		if (file == null || draw == null)
			return ret;
		
		// The file must exist beforehand, which is why onSavePic calls createNewFile first.
		if (!file.exists() || !file.isFile())
			return ret;

		try {
			fos = new FileOutputStream(file);

			if (draw instanceof BitmapDrawable){
				BitmapDrawable bmpDraw = (BitmapDrawable) draw;
				Bitmap bmp = bmpDraw.getBitmap();
				// PNG is lossless, so the quality value 100 has no effect on the output.
				bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);				
			}

			fos.flush();
			fos.close();
			Log.d("savpng ok");

			ret = true;
		} catch (IOException e) {

			e.printStackTrace();
			Log.d("savpng failed");
		}
		return ret;		
	}
	/**
	 * Shows a progress dialog before the write and closes it on completion or cancel. The write
	 * itself runs on a background thread.
	 */
	class SaveFilesTask extends AsyncTask<Drawable, Integer, Boolean> {
		
		@Override
		protected void onPreExecute() {
			showProgressDialog(R.string.pic_saving);
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			cancelProgressDialog();
			// A null result means no drawable was passed, and then no toast is shown.
			if (result != null){
				if (result != null && result){
					showToast(getString(R.string.issue_save_photo_success),Toast.LENGTH_LONG);
				}else{
					showToast(getString(R.string.issue_save_photo_failed),Toast.LENGTH_SHORT);
				}
			
			}
		}
		
		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
		}
		@Override
		protected void onCancelled() {
			super.onCancelled();
			cancelProgressDialog();
		}
		@Override
		protected Boolean doInBackground(Drawable... params) {
			// Without a drawable it returns null rather than false, so onPostExecute skips the
			// failure toast.
			return params != null && params.length > 0 ? onSavePic(mPathUrl, params[0]) : null;
		}
	}
	protected String mPathUrl;	
	/**
	 * The file name is the part after the last "/" of the URL, with ".png" appended if it has no
	 * dot. For example, "a/b/photo" becomes "photo.png", while "a/b/x.jpg" stays "x.jpg" even
	 * though PNG bytes are written. The method returns false when external storage is not mounted.
	 */
	Boolean onSavePic(String path, Drawable imgO_draw){
		Boolean isOk = new Boolean(false);		
		String sPath = path.substring(path.lastIndexOf("/")+1);
		if (sPath.indexOf(".") == -1) sPath += ".png";
		
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
	    	File sdDir = new File(Environment.getExternalStorageDirectory() + "/Pictures");
	    	File file = new File(Environment.getExternalStorageDirectory() + "/Pictures",sPath); 
			
			try {
				if(!sdDir.exists() ){
				    sdDir.mkdirs();
				}
				// createNewFile returns false for an existing file, and writeImg then overwrites
				// that file.
				file.createNewFile();
				isOk = writeImg(file, imgO_draw);
			} catch (IOException e) {
				System.out.println(e.toString());
			}
	    }
		return isOk;
	}
	@Override
	protected Handler getHandler() {
		return mHandler;
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean bRet = false;
		
		// Only the first back event is handled, so held-key repeats go to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			on_finish();
			bRet = true;
		}else{
			bRet = super.onKeyDown(keyCode, event);
		}
		return bRet;
	}
	void on_finish(){
		Intent intent = new Intent(this, QyIssueActivity.class);
		setResult(RESULT_CODE_PIC_NO_DELETE, intent);
		finish();
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.qy_issue_photo_browser);
		if(getIntent() != null){
			browser_img = (ImageView) findViewById(R.id.browser_img);
			top_btn_left = (Button) findViewById(R.id.top_btn_left);
			top_btn_right = (Button) findViewById(R.id.top_btn_right);
			// The intent must carry extras. A missing "ifSaveForm" reads as false and selects
			// browse mode.
			ifSaveForm = getIntent().getExtras().getBoolean("ifSaveForm");
			if (ifSaveForm){
				drawCanvasSaveForm();
			}else{
				drawCanvasBrowseForm();
			}
			if (top_btn_left != null){
				top_btn_left.setText(R.string.back_str);
				top_btn_left.setVisibility(View.VISIBLE);
				top_btn_left.setBackgroundResource(R.drawable.top_btn_back_bg);
				top_btn_left.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						on_finish();
					}
				});
			}
		}
	}
	public static void callPhotoBrowser(Context context,
			String savePicUrl) {
		// A null context or an empty URL opens nothing.
		if (context!=null && !Function.IsEmptyString(savePicUrl)){
			Intent intent = new Intent(context, QyIssuePhotoBrowser.class);
			Bundle bundle = new Bundle();
			bundle.putBoolean("ifSaveForm", true);
			bundle.putString("savePicUrl", savePicUrl);
			intent.putExtras(bundle);
			context.startActivity(intent);
		}		
	}
	protected void drawCanvasSaveForm() {
		savePicUrl = getIntent().getExtras().getString("savePicUrl");
		// The progress dialog opened here is closed by mHandler when the image message arrives.
		if (!Function.IsEmptyString(savePicUrl)){
			showProgressDialog(R.string.loading_str);
			ImageRequest.sendImageCmd2Svr(QyIssuePhotoBrowser.this, savePicUrl, R.id.browser_img, false);
		}
	}	
	/**
	 * When both paths are present, the browse path is decoded second and replaces the bitmap from
	 * the snatch path. The delete button appears only when some bitmap was decoded.
	 */
	protected void drawCanvasBrowseForm(){
		issueSnatchAbsPath = getIntent().getExtras().getString("issueSnatchAbsPath");
		issueBrowserAbsPath = getIntent().getExtras().getString("issueBrowserAbsPath");
		
		Bitmap bitmap = null;
		if (issueSnatchAbsPath != null){			
			try {
		        bitmap = BitmapFactory.decodeFile(issueSnatchAbsPath);
		    } catch (OutOfMemoryError e) {
		        e.printStackTrace();
		        // The heap is cleared before retrying, and each retry starts at sample size 4,
		        // growing by 4 after every further out-of-memory. A larger sample size decodes a
		        // smaller bitmap.
		        System.gc();
		        bitmap = null;
		        BitmapFactory.Options opts = new BitmapFactory.Options();
		        opts.inJustDecodeBounds = false;
		        opts.inSampleSize = 4;
		        
		        // keep downsampling until the image fits in memory
		        while (bitmap == null) {
		        	try {
		        		bitmap = BitmapFactory.decodeFile(issueSnatchAbsPath, opts);
		        	}catch(OutOfMemoryError e1){
		        		e1.printStackTrace();
		        		bitmap = null;
		        		opts.inSampleSize += 4;
		        	}
		        }
		    }
		}
		if (issueBrowserAbsPath != null){			
			try {
		        bitmap = BitmapFactory.decodeFile(issueBrowserAbsPath);
		    } catch (OutOfMemoryError e) {
		        e.printStackTrace();
		        System.gc();
		        bitmap = null;
		        BitmapFactory.Options opts = new BitmapFactory.Options();
		        opts.inJustDecodeBounds = false;
		        opts.inSampleSize = 4;
		        
		        // Same retry as for the snatch path: sample size 4, then 8, 12 and so on.
		        while (bitmap == null) {
		        	try {
		        		bitmap = BitmapFactory.decodeFile(issueBrowserAbsPath, opts);
		        	}catch(OutOfMemoryError e1){
		        		e1.printStackTrace();
		        		bitmap = null;
		        		opts.inSampleSize += 4;
		        	}
		        }
		    }
		}
		if (bitmap != null){
			if (browser_img != null){
				browser_img.setImageBitmap(bitmap);
			}
			if (top_btn_right != null){
				top_btn_right.setText(R.string.issue_delete_photo);
				top_btn_right.setVisibility(View.VISIBLE);
				top_btn_right.setBackgroundResource(R.drawable.top_btn);
				top_btn_right.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						Intent intent = new Intent(QyIssuePhotoBrowser.this, QyIssueActivity.class);
						// The caller decides what to delete. This screen only reports the choice
						// and closes.
						setResult(RESULT_CODE_PIC_DELETE, intent);
						finish();
					}
				});
			}
		}
	}
}
