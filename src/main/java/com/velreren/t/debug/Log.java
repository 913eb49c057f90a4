package com.velreren.t.debug;

import android.os.Environment;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/**
 * Debug output, silent unless isDebug is set. Null text is logged as "null".
 */
public class Log {
	public static boolean isDebug = false;
	private static final String TAG = "velreren";

	public static void d(String msg) {
		if (isDebug) {
			android.util.Log.d(TAG, String.valueOf(msg));
		}
	}

	public static void out_v(String tag, String msg) {
		if (isDebug) {
			android.util.Log.v(String.valueOf(tag), String.valueOf(msg));
		}
	}

	/**
	 * Appends the text to velreren/log.txt on external storage.
	 */
	public static void out_sd(String msg) {
		if (!isDebug) {
			return;
		}
		try {
			File dir = new File(Environment.getExternalStorageDirectory(), "velreren");
			dir.mkdirs();
			FileWriter w = new FileWriter(new File(dir, "log.txt"), true);
			w.write(msg + "\n");
			w.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
