/*
 * Walks the app's start through LoadAct against StubServer and checks where it goes next.
 * startAndFollow waits for the first intent the launch screen starts and returns its class name.
 * startUntilUpdateDialog sets a newer server version with an update type and waits past the
 * loading spinner to the update dialog. Quitting is checked both on the launch screen and on a
 * root tab, where the question is asked on the tab host.
 */
package com.velreren.t;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.view.KeyEvent;
import android.widget.TextView;

import com.velreren.t.ota.LoadAct;
import com.velreren.t.utility.BaseApplication;

import java.io.File;
import java.time.Duration;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

/** The start: update check, then login or the main tabs; and quitting. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
	@Rule
	public final AppDriver app = new AppDriver();

	private String startAndFollow() {
		app.launch(LoadAct.class);
		Intent[] next = new Intent[1];
		app.until(() -> (next[0] = app.nextIntent()) != null);
		return next[0].getComponent().getClassName();
	}

	private AlertDialog startUntilUpdateDialog(int type) {
		// Type 1 is an optional update and type 2 a forced one, as the tests below treat them.
		app.server.setVersion(2, type);
		app.launch(LoadAct.class);
		// the loading spinner is an AlertDialog too
		app.until(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void withoutSessionStartGoesToLogin() {
		assertEquals(LoginActivity.class.getName(), startAndFollow());
		// The start calls the server's init exactly once.
		assertEquals(1, app.server.initCalls);
	}

	@Test
	public void storedSessionStartGoesToTabs() {
		String session = app.server.newSession(1001);
		RuntimeEnvironment.getApplication().getSharedPreferences("QT_FILES", 0).edit()
				.putString("ACCOUNT_UID", "1001").putString("ACCOUNT_SESSIONID", session).commit();
		// a new process start: the application restores the stored session
		((BaseApplication) RuntimeEnvironment.getApplication()).onCreate();
		assertEquals(QitanTabActivity.class.getName(), startAndFollow());
	}

	@Test
	public void declinedOptionalUpdateGoesOn() {
		startUntilUpdateDialog(1).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		app.pump();
		assertEquals(LoginActivity.class.getName(), app.nextIntent().getComponent().getClassName());
		// Declining an optional update leaves the process alive and goes on to login.
		assertFalse(ShadowProcess.wasKilled(android.os.Process.myPid()));
	}

	@Test
	public void declinedForcedUpdateClosesTheApp() {
		startUntilUpdateDialog(2).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		app.pump();
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
		// Declining a forced update kills the process and starts no screen.
		assertNull(app.nextIntent());
	}

	@Test
	public void acceptedUpdateWithoutTheAppsSignatureIsDeleted() {
		// the device has a mounted card with room
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// A registered size of 100000 blocks, all free and available, lets the free-space check on
		// the card pass.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
		startUntilUpdateDialog(1).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Intent[] next = new Intent[1];
		app.until(() -> (next[0] = app.nextIntent()) != null);
		// The downloaded file lacks the app's signature, so it is deleted, the network-error toast
		// is shown and the start goes on to login.
		assertEquals(LoginActivity.class.getName(), next[0].getComponent().getClassName());
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.upgrade_downLoad_error_network),
				ShadowToast.getTextOfLatestToast());
		assertEquals(1, app.server.downloads);
		// APK_NAME on the card is where the download is kept; its absence shows the file was
		// removed.
		assertFalse(new File(Environment.getExternalStorageDirectory(), LoadAct.APK_NAME).exists());
	}

	@Test
	public void backOnTheLaunchScreenQuitsAfterTheExitCall() {
		LoadAct load = app.launch(LoadAct.class);
		app.settle();
		// onKeyDown is called directly, as pressing back would.
		load.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog quit = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(load.getString(R.string.quit_tips_str),
				((TextView) quit.findViewById(android.R.id.message)).getText().toString());
		quit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The exit request reaches the server before the screen finishes.
		app.until(() -> app.server.exitCalls == 1);
		assertTrue(load.isFinishing());
		// Idling the main looper one second lets the delayed kill run.
		ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
	}

	@Test
	public void backOnARootTabAsksOnTheTabHostAndCancelStays() {
		app.logIn(1001);
		QitanTabActivity tabs = app.launch(QitanTabActivity.class);
		// Tab index 4 is the More tab.
		Activity more = app.tab(tabs, 4);
		more.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog quit = ShadowAlertDialog.getLatestAlertDialog();
		// The quit dialog is built on the tab host, so its context wraps QitanTabActivity rather
		// than the tab's own activity.
		assertEquals(tabs, ((ContextWrapper) quit.getContext()).getBaseContext());
		quit.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		app.settle();
		assertFalse(more.isFinishing());
		// Cancel keeps the tab open and sends no exit request.
		assertEquals(0, app.server.exitCalls);
	}
}
