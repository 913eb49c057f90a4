/*
 * Runs the launch screen: it asks the server whether a client update exists, then either downloads
 * and installs the package or moves on to the main or login screen. initApp sends the init
 * request, and every reply comes back through this activity's handler into onHandleMessage. A 1201
 * reply is parsed into otaRsp, whose wishUpdate posts either an update-dialog or a start-talk
 * message back to the same handler. Choosing update calls downFile, which writes the package on a
 * worker thread, then down hands update to the UI thread to check the signature and launch the
 * installer. downLoadSDCard, set during the download, tells update where the file was written.
 */
package com.velreren.t.ota;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.view.KeyEvent;
import android.widget.Toast;

import com.velreren.t.LoginActivity;
import com.velreren.t.QitanTabActivity;
import com.velreren.t.R;
import com.velreren.t.app.AppMngt;
import com.velreren.t.debug.Log;
import com.velreren.t.net.HttpRequest;
import com.velreren.t.utility.BaseActivity;
import com.velreren.t.utility.BaseApplication;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class LoadAct extends BaseActivity {
	public static final String APK_NAME = "qitan_client.apk";
	private static final String TAG="LoadAct";
	private LoadAct mAct;
	/**
	 * Built with the no-argument constructor on the thread that creates the activity, so messages
	 * sent from the download thread are still handled on the UI thread.
	 */
	private Handler mHandler=new Handler(){
		 @Override 
		 public void handleMessage(Message msg) {
			 onHandleMessage(msg);
		 };
	};
	/**
	 * Exposes this handler so OtaResponse.notifyByToast can reach this activity.
	 */
	@Override
	protected Handler getHandler() {
		return mHandler;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.out_v("android:launchMode", "singleTask:getTaskId="+getTaskId());
		setContentView(R.layout.load_main);
		mAct=this;
		initApp();
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		Log.out_v("android:launchMode", "singleTask:getTaskId="+getTaskId());
	}
	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first Back press goes to AppMngt.quit and is consumed; held-key repeats fall
		// through to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			AppMngt.quit(this);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	void initApp() {
		getDisplayMetrics();
		// The dialog shown here is cancelled in onHandleMessage once a non-GUI message arrives.
		showProgressDialog(R.string.loading_str);
		HttpRequest.sendInitAppCmd2Svr(mAct);
	}
	protected void onNetdataCallback(Message msg) {
		if (msg == null) {
			return;
		}
		Bundle data = msg.getData();
		if (data == null) {
			return;
		}
		// A reply whose context hash code differs from this activity's is ignored.
		int contextHashcode = data.getInt("CONTEXT_HASHCODE");
		if (contextHashcode != mAct.hashCode()) {
			return;
		}
		String xml = data.getString("HTTP_RETURN");
		int cmd = data.getInt("HTTP_CMD_DETAIL");
		// Only command 1201 is acted on. A null body leaves the screen where it is, with the
		// progress dialog already cancelled by onHandleMessage.
		switch (cmd) {
		case 1201:
			if (xml != null) {
				InputStream is = new ByteArrayInputStream(xml.getBytes());
				otaRsp = StatsUtils.parseInitAppXML(is);
				// A respcode of 0 with a version lets wishUpdate choose between the dialog and
				// startTalk; any other reply goes straight to startTalk.
				if (otaRsp != null && otaRsp.respcode == 0
						&& otaRsp.version != null) {
					otaRsp.wishUpdate(getHandler());
				} else {
					startTalk();
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Assigned before wishUpdate runs, so it is set when the update-dialog message arrives.
	 */
	private OtaResponse otaRsp;

	public void onHandleMessage(Message msg) {
		// Both bounds are exclusive: what=101 opens the dialog, but what=100 or 110 is treated as
		// network data.
		if (msg != null && msg.what > OtaResponse.GUI_MSG_OTA_START
				&& msg.what < OtaResponse.GUI_MSG_OTA_END) {
			switch (msg.what) {
			case OtaResponse.GUI_UPDATE_DAILOG:
				if (otaRsp != null) {
					OtaUtils.showUpdateDialog(mAct, otaRsp.version);
				}
				break;
			case OtaResponse.GUI_START_TALK:
				startTalk();
				break;
			case OtaResponse.GUI_SHOW_TOAST:
				showToast(mAct.getString(msg.arg1), Toast.LENGTH_SHORT);
				break;
			default:
				break;
			}
		} else {
			// The dialog is cancelled after every non-GUI message, including ones dropped by the
			// hash-code check.
			onNetdataCallback(msg);
			cancelProgressDialog();
		}
	}



	/**
	 * Set true by downFile when the package goes to external storage; update reads it to find the
	 * file.
	 */
	protected boolean downLoadSDCard;
	protected static final Exception IOException = null;

	/**
	 * Shows the dialog on the caller's thread, then does the network and file I/O on a new thread.
	 */
	public void downFile(final ProgressDialog progressBar, final String url) {
		progressBar.show();
		new Thread() {
			public void run() {
				HttpClient client = new DefaultHttpClient();
				HttpGet get = new HttpGet(url);
				HttpResponse response = null;
				FileOutputStream fileOutputStream = null;
				try {
					response = client.execute(get);
					HttpEntity entity = response.getEntity();
					long length = entity.getContentLength();
					InputStream is = entity.getContent();
					if (is != null) {
						// Storage is chosen by free space beyond the 2 MB reserve. External
						// storage wins if its spare exceeds the length; unmounted storage reports
						// -1 and falls to the data check. If the length is unknown (-1), external
						// spare -1 is not greater, so the data partition is used.
						if ((getSDCardSpareQuantity() > length )) {
							File file = new File(Environment
									.getExternalStorageDirectory(), APK_NAME);
							if (!file.exists()) {
								file.createNewFile();
							}
							fileOutputStream = new FileOutputStream(file);
							downLoadSDCard = true;
						} else if (length < getDataSpareQuantity()) {
							// Writes under getFilesDir(), which is where update looks when
							// downLoadSDCard is false.
							fileOutputStream = openFileOutput(APK_NAME,
									MODE_PRIVATE);
						} else {
							OtaResponse.notifyByToast(mAct,
									R.string.upgrade_downLoad_no_storage);
							// The dialog and the redirect to startTalk are posted because this
							// runs on the worker thread.
							mHandler.post(new Runnable() {
								public void run() {
									progressBar.cancel();
									Message m = new Message();
									m.what = OtaResponse.GUI_START_TALK;
									mHandler.sendMessage(m);
								}
							});
							return;
						}
						byte[] buf = new byte[1024];
						int ch = -1;
						int count = 0;
						while ((ch = is.read(buf)) != -1) {
							fileOutputStream.write(buf, 0, ch);
							count += ch;
						}
					}
					// When the entity has no content no stream is opened, but down still runs and
					// update then checks whatever file is at the path.
					if (fileOutputStream != null) {
						fileOutputStream.flush();
						fileOutputStream.close();
					}
					down(progressBar);
				} catch (IOException e) {
					OtaResponse.notifyByToast(mAct,
							R.string.upgrade_downLoad_error_network);
					mHandler.post(new Runnable() {
						public void run() {
							progressBar.cancel();
							Message m = new Message();
							m.what = OtaResponse.GUI_START_TALK;
							mHandler.sendMessage(m);
						}
					});
					e.printStackTrace();
				}
			}
		}.start();
	}

	/**
	 * Picks the file by downLoadSDCard, rejects it unless it is signed like this app, then opens
	 * the system installer and finishes.
	 */
	void update() {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		File file = null;
		if (downLoadSDCard) {
			file = new File(Environment.getExternalStorageDirectory(),
					APK_NAME);
		} else {
			file = new File(getFilesDir(), APK_NAME);
		}
		try {
			// A rejected package is deleted and the user is sent on through startTalk.
			if (!isSignedLikeThisApp(file)) {
				file.delete();
				OtaResponse.notifyByToast(mAct,
						R.string.upgrade_downLoad_error_network);
				Message m = new Message();
				m.what = OtaResponse.GUI_START_TALK;
				mHandler.sendMessage(m);
				return;
			}
			// Files in private storage are not readable by the installer, so mode 644 is set
			// first.
			if(!downLoadSDCard){
				String command = "chmod 644 "+file.getAbsolutePath();
				Runtime runtime = Runtime.getRuntime();
				runtime.exec(command);
			}
			intent.setDataAndType(Uri.fromFile(file),"application/vnd.android.package-archive");
			startActivity(intent);
			finish();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * True only when the archive parses with signatures, has this app's package name, and its
	 * signature array equals the installed app's element by element.
	 */
	private boolean isSignedLikeThisApp(File file) {
		PackageManager pm = getPackageManager();
		PackageInfo archive = pm.getPackageArchiveInfo(file.getAbsolutePath(),
				PackageManager.GET_SIGNATURES);
		if (archive == null || archive.signatures == null
				|| archive.signatures.length == 0
				|| !getPackageName().equals(archive.packageName)) {
			return false;
		}
		try {
			PackageInfo own = pm.getPackageInfo(getPackageName(),
					PackageManager.GET_SIGNATURES);
			return own.signatures != null
					&& Arrays.equals(own.signatures, archive.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
	private long getSDCardSpareQuantity() {
		// sdcard剩余可用空间（保留2MB），未挂载时返回-1
		String state = Environment.getExternalStorageState();
		long blocks = -1;
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			File path = Environment.getExternalStorageDirectory();
			StatFs stat = new StatFs(path.getPath());
			long blockSize = stat.getBlockSize();
			long totalBlocks = stat.getBlockCount();
			blocks = stat.getAvailableBlocks();
			// Example: 1000 free blocks of 4096 bytes give 4,096,000, minus 2,097,152 leaves
			// 1,998,848; the result can be negative.
			blocks = blocks * blockSize;
			blocks = blocks - 2 * 1024 * 1024;
		}
		return blocks;
	}
	private long getDataSpareQuantity() {
		// Same arithmetic for the data partition, with no mount check.
		File path = Environment.getDataDirectory();
		StatFs stat = new StatFs(path.getAbsolutePath());
		long blockSize = stat.getBlockSize();
		long totalBlocks = stat.getBlockCount();
		long blocks = stat.getAvailableBlocks();
		blocks = blocks * blockSize;
		blocks = blocks - 2 * 1024 * 1024;
		return blocks;
	}

	void down(final ProgressDialog progressBar) {
		// Called from the download thread, so the dialog and update are posted to the UI thread.
		mHandler.post(new Runnable() {
			public void run() {
				progressBar.cancel();
				update();
			}
		});
	}
	public void startTalk(){
		// A non-blank uid and sessionid open the tab screen; otherwise the login screen opens.
		// This screen finishes in both cases.
		if(BaseApplication.uid!=null && BaseApplication.uid.trim().length()!=0&&BaseApplication.sessionid!=null&&BaseApplication.sessionid.trim().length()!=0){
			Intent intent = new Intent().setClass(this, QitanTabActivity.class);
	        startActivity(intent);
	        finish();
		}else{
			Intent intent = new Intent().setClass(this, LoginActivity.class);
	        startActivity(intent);
	        finish();
		}
	}
}
