package com.velreren.t.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;

import com.velreren.t.R;
import com.velreren.t.net.HttpRequest;
import com.velreren.t.utility.BaseActivity;

public class AppMngt {
	/**
	 * Asks to confirm, then sends the exit report, finishes the screens and ends the process. The
	 * process ends a second later, so the exit report can still go out.
	 */
	public static void quit(final Activity act) {
		final Activity root = BaseActivity.getTopActivity(act);
		new AlertDialog.Builder(root).setMessage(R.string.quit_tips_str)
				.setPositiveButton(R.string.dialog_button_ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						HttpRequest.sendExitAppCmd2Svr(act);
						act.finish();
						root.finish();
						new Handler().postDelayed(new Runnable() {
							public void run() {
								android.os.Process.killProcess(android.os.Process.myPid());
							}
						}, 1000);
					}
				})
				.setNegativeButton(R.string.dialog_button_cancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).show();
	}
}
