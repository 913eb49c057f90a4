/*
 * Checks the settings screen: the warn and message tone rows, their stored values in QT_FILES, and
 * cache clearing. The tone test drives the lifecycle itself with an ActivityController, because
 * pausing the screen is what applies the message tone to BaseApplication and starts or stops the
 * unread poll. A handler registered in BaseApplication.handlerMap under MyQitanActivity's name
 * counts the poll's replies, which carry this screen's hashCode. tearDown resets getNew and
 * removes that handler, since both are static and would leak into later tests.
 */
package com.velreren.t;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.TextView;

import com.velreren.t.cache.DataFile;
import com.velreren.t.issue.QySettingActivity;
import com.velreren.t.utility.BaseApplication;

import java.io.File;
import java.time.Duration;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	@Rule
	public final AppDriver app = new AppDriver();
	/**
	 * JUnit builds a new instance for each test, so these fields are fetched again for every
	 * test's application.
	 */
	private final Context ctx = RuntimeEnvironment.getApplication();
	private final SharedPreferences prefs = ctx.getSharedPreferences("QT_FILES", 0);

	@After
	public void tearDown() {
		BaseApplication.getNew = 0;
		BaseApplication.handlerMap.remove(MyQitanActivity.class.getName());
	}

	private static int icon(QySettingActivity s, int id) {
		// Index 2 of the compound drawables is the right-hand one, and the shadow reports the
		// drawable resource it was created from.
		return shadowOf(((TextView) s.findViewById(id)).getCompoundDrawables()[2]).getCreatedFromResId();
	}

	@Test
	public void tonesToggleSaveAndStartOrStopTheUnreadPoll() {
		app.logIn(1001);
		// setup runs create, start and resume; keeping the controller allows the later pause and
		// resume calls.
		ActivityController<QySettingActivity> c = Robolectric.buildActivity(QySettingActivity.class).setup();
		QySettingActivity s = c.get();
		// Unread replies to this screen's poll, as the screens named in the request receive them.
		int[] polls = { 0 };
		BaseApplication.handlerMap.put(MyQitanActivity.class.getName(), new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				// Replies meant for other screens carry another hashCode and are not counted.
				if (msg.getData().getInt("CONTEXT_HASHCODE") == s.hashCode()) {
					polls[0]++;
				}
			}
		});
		assertEquals(R.drawable.checked, icon(s, R.id.warn_tone_txt));
		assertEquals(R.drawable.checked, icon(s, R.id.msg_tone_txt));

		s.findViewById(R.id.warn_tone_frame).performClick();
		s.findViewById(R.id.msg_tone_frame).performClick();
		// The default of 1 makes a missing key fail, so 0 proves the click saved the new value.
		assertEquals(0, prefs.getInt("qy_setting_warn_tone", 1));
		assertEquals(0, prefs.getInt("qy_setting_msg_tone", 1));
		assertEquals(R.drawable.unchecked, icon(s, R.id.warn_tone_txt));
		assertEquals(R.drawable.unchecked, icon(s, R.id.msg_tone_txt));
		// Pausing with both tones off sets getNewSound and getNew to 0 and starts no service.
		c.pause();
		assertEquals(0, BaseApplication.getNewSound);
		assertEquals(0, BaseApplication.getNew);
		ShadowApplication shadowApp = shadowOf(RuntimeEnvironment.getApplication());
		assertNull(shadowApp.peekNextStartedService());

		c.resume();
		s.findViewById(R.id.msg_tone_frame).performClick();
		// Here the default is 0, so the stored 1 proves the tone was turned back on.
		assertEquals(1, prefs.getInt("qy_setting_msg_tone", 0));
		assertEquals(R.drawable.checked, icon(s, R.id.msg_tone_txt));
		c.pause();
		// Pausing with the message tone on starts a service whose extras describe the unread
		// request: HTTP 4000 and the statuses/unread.json path.
		Bundle poll = shadowApp.peekNextStartedService().getExtras();
		assertEquals(4000, poll.getInt("HTTP"));
		assertEquals("statuses/unread.json", poll.getString("HTTP_URL"));
		app.until(() -> polls[0] == 1);
		ShadowSystemClock.advanceBy(Duration.ofSeconds(10));
		// A second reply after moving the clock 10 seconds shows the poll repeats within that
		// interval.
		app.until(() -> polls[0] == 2);

		// Off again: the request already queued is the last one.
		c.resume();
		s.findViewById(R.id.msg_tone_frame).performClick();
		c.pause();
		ShadowSystemClock.advanceBy(Duration.ofSeconds(10));
		// The request already scheduled still runs once, making 3; another 10 seconds adds none.
		app.until(() -> polls[0] == 3);
		ShadowSystemClock.advanceBy(Duration.ofSeconds(10));
		app.settle();
		assertEquals(3, polls[0]);
	}

	@Test
	public void openingShowsTheStoredTones() {
		// Stored values of 0 and 1 must show as unchecked and checked.
		prefs.edit().putInt("qy_setting_warn_tone", 0).putInt("qy_setting_msg_tone", 1).commit();
		QySettingActivity s = app.launch(QySettingActivity.class);
		assertEquals(R.drawable.unchecked, icon(s, R.id.warn_tone_txt));
		assertEquals(R.drawable.checked, icon(s, R.id.msg_tone_txt));
		s.findViewById(R.id.warn_tone_frame).performClick();
		// The default of 0 means the stored 1 comes from the click.
		assertEquals(1, prefs.getInt("qy_setting_warn_tone", 0));
		assertEquals(R.drawable.checked, icon(s, R.id.warn_tone_txt));
	}

	@Test
	public void clearCacheDeletesTheCachedFilesOnly() throws Exception {
		File cached = new File(DataFile.getCachePath(), "poster.jpg");
		File nested = new File(DataFile.getCachePath(), "img/a.png");
		// A nested file and a file in the data path check that clearing recurses into subfolders
		// but leaves the data path alone.
		File data = new File(DataFile.getDataPath(), "saved.dat");
		assertTrue(cached.createNewFile());
		// The && stops before createNewFile if the folder could not be made.
		assertTrue(nested.getParentFile().mkdirs() && nested.createNewFile());
		assertTrue(data.createNewFile());

		QySettingActivity s = app.launch(QySettingActivity.class);
		s.findViewById(R.id.clear_cache_frame).performClick();
		// The toast shows at once while deletion goes on in the background, hence the wait.
		assertEquals("正在清除...", ShadowToast.getTextOfLatestToast());
		app.until(() -> !cached.exists() && !nested.getParentFile().exists());
		// The cache folder itself is kept; only its contents go.
		assertTrue(new File(DataFile.getCachePath()).isDirectory());
		assertTrue(data.exists());
	}
}
