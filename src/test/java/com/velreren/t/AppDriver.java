package com.velreren.t;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TabHost;
import android.widget.TextView;

import com.velreren.t.net.HttpService;
import com.velreren.t.utility.BaseApplication;

import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.util.ReflectionHelpers;

import stubs.StubServer;

/**
 * Plays the system's part for the tests: it runs the stub server, hands every startService intent
 * Robolectric records to one real HttpService, runs the replies the workers post to the main
 * thread, and starts the activities and tab contents the app asks for. As a test rule it stops
 * the server after each test.
 */
public class AppDriver extends ExternalResource {
	public final StubServer server = StubServer.start();
	private final ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
	private HttpService service = Robolectric.buildService(HttpService.class).create().get();

	public void stop() {
		server.stop();
	}

	@Override
	protected void after() {
		stop();
	}

	/** Destroys the service as the system may, waits for its workers to end and creates it again. */
	public void restartService() throws InterruptedException {
		service.onDestroy();
		for (String worker : new String[] {"m_HttpThread", "m_HttpThread_Only4New", "m_ImageThread"}) {
			ReflectionHelpers.<Thread>getField(service, worker).join();
		}
		service = Robolectric.buildService(HttpService.class).create().get();
	}

	/** Logs uid in the way a stored session does: the app's account fields. */
	public void logIn(int uid) {
		BaseApplication.uid = String.valueOf(uid);
		BaseApplication.sessionid = server.newSession(uid);
	}

	/** The text a TextView of the activity shows. */
	public static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Dispatches the recorded service intents and runs what has reached the main looper. */
	public void pump() {
		Intent intent;
		while ((intent = app.getNextStartedService()) != null) {
			service.onStart(intent, 0);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Pumps until the condition holds, or fails after ten seconds. */
	public void until(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			pump();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for the app");
			}
			sleep(20);
		}
	}

	/**
	 * Pumps for at least 700 ms and until the server has been quiet for 300 ms, so that every
	 * request sent so far has been answered.
	 */
	public void settle() {
		long start = System.currentTimeMillis();
		while (true) {
			pump();
			long now = System.currentTimeMillis();
			boolean quiet = server.open.get() == 0 && now - server.lastActive > 300;
			if (now - start > 700 && quiet || now - start > 10000) {
				return;
			}
			sleep(20);
		}
	}

	public <T extends Activity> T launch(Class<T> cls) {
		return launch(new Intent(RuntimeEnvironment.getApplication(), cls), null);
	}

	/** Creates, starts and resumes the activity, as a child of parent when it is not null. */
	public <T extends Activity> T launch(Intent intent, Activity parent) {
		try {
			@SuppressWarnings("unchecked")
			Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
			ActivityController<T> controller = Robolectric.buildActivity(cls, intent);
			if (parent != null) {
				shadowOf(controller.get()).setParent(parent);
			}
			return controller.setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** The intent of the next activity the app started, or null. */
	public Intent nextIntent() {
		return app.getNextStartedActivity();
	}

	/** Starts the next activity the app asked for. */
	public Activity next() {
		Intent intent = nextIntent();
		if (intent == null) {
			throw new AssertionError("no activity was started");
		}
		return launch(intent, null);
	}

	/** Starts the content of tab index of a tab host, as the tab host's child. */
	public Activity tab(TabActivity host, int index) {
		return launch(tabIntent(host, index), host);
	}

	/** The intent a tab host gave its tab index. */
	public Intent tabIntent(TabActivity host, int index) {
		return shadowOf(tabs(host).get(index)).getContentAsIntent();
	}

	/** The tabs a tab host holds, as Robolectric recorded them. */
	public List<TabHost.TabSpec> tabs(TabActivity host) {
		return ReflectionHelpers.getField(shadowOf(host.getTabHost()), "tabSpecs");
	}

	static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
