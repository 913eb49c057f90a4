/*
 * Builds and shows a non-cancelable update dialog for a Version, with the text and buttons chosen
 * by its update type. The update and decline buttons cast the activity to LoadAct, so those paths
 * need a LoadAct caller.
 */
package com.velreren.t.ota;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;

import com.velreren.t.R;
import com.velreren.t.debug.Log;

public class OtaUtils {
	public static final String APK_NAME = "";

	public static void showUpdateDialog(final Activity activity,final Version version) {
		// Types other than "1" and "2" leave this text empty.
		String alertinfo = "";
		// {-1:提示后退出；1:可更新；2：强制更新}
		if ("1".equals(version.getUpdateType())) {
			alertinfo = activity.getString(R.string.msg_update_info)
					+ "\n"
					+ activity
					.getString(R.string.msg_update_changes)
					+ "\n" + version.getChanges();
			Log.d(version.getChanges());
		} else if ("2".equals(version.getUpdateType())) {
			alertinfo = activity
					.getString(R.string.msg_force_update_info)
					+ "\n"
					+ activity
							.getString(R.string.msg_update_changes)
					+ "\n" + version.getChanges();
			Log.d(version.getChanges());
		}
		Dialog dialog=null;
		// Type "-1" shows the change text with a single button that finishes the activity and
		// kills the process.
		if("-1".equals(version.getUpdateType())){
			dialog =  new AlertDialog.Builder(activity)
			.setTitle(R.string.dialog_title_reminder)
			.setMessage(version.getChanges())
			.setPositiveButton(R.string.dialog_button_ok,new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,int whichButton) {
					activity.finish();
					android.os
							.Process.killProcess(android.os.Process.myPid());//强制结束activity和进程
				}
			}).create();
		}else{
			dialog =  new AlertDialog.Builder(activity)
					.setTitle(R.string.dialog_title_reminder)
					.setMessage(alertinfo)
					.setPositiveButton(R.string.dialog_button_update,new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,int whichButton) {
							// The progress dialog is only built here; downFile shows it.
							final ProgressDialog progressBar = new ProgressDialog(activity);
							progressBar.setTitle(R.string.dialog_downloading);
							progressBar.setMessage(activity.getText(R.string.dialog_wait_text));
							progressBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
							((LoadAct) activity).downFile(progressBar, version.getUpdateUrl());
						}
					})
					.setNegativeButton(R.string.dialog_button_dontupdate,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,int whichButton) {
									// Declining a forced update exits the app; declining an
									// optional one continues to startTalk.
									if ("2".equals(version.getUpdateType())) {
										activity.finish();
										android.os.Process.killProcess(android.os.Process.myPid());
									} else {
										((LoadAct) activity).startTalk();
									}
								}
							}).create();
		}
		// Not cancelable, so Back cannot dismiss it; the user must pick a button.
		dialog.setCancelable(false);
		dialog.show();
	}

}
