package com.velreren.t.utility;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Holds the logged-in account, the tone settings and the handlers that server replies go to.
 */
public class BaseApplication extends Application {
	public static String uid;
	public static String sessionid;
	/** Message tone: while non-zero the unread poll repeats. */
	public static int getNew = 1;
	/** Warning tone. */
	public static int getNewSound = 1;
	/**
	 * Sender class name to the handler of the screen of that class that registered last. Written
	 * on the main thread, read by the network threads.
	 */
	public static ConcurrentHashMap<String, Handler> handlerMap = new ConcurrentHashMap<String, Handler>();
	/** The application context, for code that runs without one (static initialisers). */
	public static Context mAppContext;

	@Override
	public void onCreate() {
		super.onCreate();
		mAppContext = this;
		// A stored session lets the next start skip the login screen.
		SharedPreferences prefs = getSharedPreferences("QT_FILES", MODE_PRIVATE);
		uid = prefs.getString("ACCOUNT_UID", null);
		sessionid = prefs.getString("ACCOUNT_SESSIONID", null);
		getNew = prefs.getInt("qy_setting_msg_tone", 1);
		getNewSound = prefs.getInt("qy_setting_warn_tone", 1);
	}

	static void registerHandler(Object owner, Handler handler) {
		if (handler != null) {
			handlerMap.put(owner.getClass().getName(), handler);
		}
	}

	static void unregisterHandler(Object owner, Handler handler) {
		if (handler != null) {
			handlerMap.remove(owner.getClass().getName(), handler);
		}
	}
}
