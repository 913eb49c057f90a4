/*
 * Drives the More screen through AppDriver and checks each row by the intent its click starts,
 * then launches that intent to check the destination's title and back button. The logout test
 * first seeds a stored session in the preferences, the static BaseApplication fields and a file in
 * the data path. It then clicks quit and replays a fresh start by calling the application's
 * onCreate and launching LoadAct, expecting the login screen. Static fields such as
 * QyIssueActivity.iSearchObjParameter and BaseApplication.uid outlive a test in the same process,
 * so what a test leaves there must be reset.
 */
package com.velreren.t;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.TextView;

import com.velreren.t.cache.DataFile;
import com.velreren.t.issue.QyAboutActivity;
import com.velreren.t.issue.QyIssueActivity;
import com.velreren.t.issue.QyNaviActivity;
import com.velreren.t.issue.QySettingActivity;
import com.velreren.t.ota.LoadAct;
import com.velreren.t.utility.BaseApplication;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MoreTest {
	@Rule
	public final AppDriver app = new AppDriver();

	/** Clicks a row of More and returns the intent it started. */
	private Intent row(MoreActivity more, int id) {
		// The click only records the start; the target screen is not created until the intent is
		// launched.
		more.findViewById(id).performClick();
		Intent next = app.nextIntent();
		// A null here means the row started nothing.
		assertTrue(next != null);
		return next;
	}

	private static String title(Activity a) {
		return ((TextView) a.findViewById(R.id.title_text)).getText().toString();
	}

	@Test
	public void rowsOpenGuideAboutFeedbackAndSettings() {
		MoreActivity more = app.launch(MoreActivity.class);

		// Passing the recorded intent to launch makes the destination actually run, so its title
		// and back button can be checked.
		Activity navi = app.launch(row(more, R.id.navi_layout), null);
		assertTrue(navi instanceof QyNaviActivity);
		assertEquals(navi.getString(R.string.str_navigate), title(navi));
		navi.findViewById(R.id.top_btn_left).performClick();
		assertTrue(navi.isFinishing());

		Activity about = app.launch(row(more, R.id.about_layout), null);
		assertTrue(about instanceof QyAboutActivity);
		assertEquals(about.getString(R.string.str_about), title(about));
		about.findViewById(R.id.top_btn_left).performClick();
		assertTrue(about.isFinishing());

		Intent feedback = row(more, R.id.suggest_layout);
		assertEquals(QyIssueActivity.class.getName(), feedback.getComponent().getClassName());
		// The feedback row hands its parameter over through a static field rather than the intent,
		// and 5 is the issue type it sets there.
		assertEquals(5, QyIssueActivity.iSearchObjParameter.Create_Issue_Type);
		QyIssueActivity.iSearchObjParameter = null; // the screen would take it; later tests must not see it

		Activity settings = app.launch(row(more, R.id.setting_layout), null);
		assertTrue(settings instanceof QySettingActivity);
		assertEquals(settings.getString(R.string.setting_title), title(settings));
	}

	@Test
	public void logOutForgetsTheSessionAndTheNextStartGoesToLogin() throws Exception {
		Context ctx = RuntimeEnvironment.getApplication();
		// Mode 0 is MODE_PRIVATE; QT_FILES is the file the account is read from on start.
		SharedPreferences prefs = ctx.getSharedPreferences("QT_FILES", 0);
		String session = app.server.newSession(1001);
		prefs.edit().putString("ACCOUNT_UID", "1001").putString("ACCOUNT_SESSIONID", session)
				.putInt("qy_setting_msg_tone", 0).commit();
		BaseApplication.uid = "1001";
		BaseApplication.sessionid = session;
		File saved = new File(DataFile.getDataPath(), "saved.dat");
		// createNewFile returns false when the file already exists, so this also proves the data
		// path starts without it.
		assertTrue(saved.createNewFile());

		MoreActivity more = app.launch(MoreActivity.class);
		more.findViewById(R.id.quit_layout).performClick();

		assertTrue(prefs.getAll().isEmpty());
		assertNull(BaseApplication.uid);
		assertNull(BaseApplication.sessionid);
		assertEquals(LoginActivity.class.getName(), app.nextIntent().getComponent().getClassName());
		assertTrue(more.isFinishing());
		// The file goes away only after the click returns, so the test waits for it instead of
		// asserting at once.
		app.until(() -> !saved.exists());

		// The next start: the application reads the stored session again, then the launch screen decides.
		((BaseApplication) ctx).onCreate();
		assertNull(BaseApplication.uid);
		// The cleared preferences no longer hold the stored message tone of 0, so onCreate leaves
		// getNew at 1.
		assertEquals(1, BaseApplication.getNew);
		app.launch(LoadAct.class);
		Intent[] next = new Intent[1];
		// The one-slot array lets the lambda keep the intent it found, since a captured local
		// cannot be assigned.
		app.until(() -> (next[0] = app.nextIntent()) != null);
		assertEquals(LoginActivity.class.getName(), next[0].getComponent().getClassName());
		assertFalse(saved.exists());
	}
}
