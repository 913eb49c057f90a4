package com.velreren.t.cache;

import android.os.Environment;

import java.io.File;

/**
 * App directories on external storage. Each call creates the directory if it is missing; the
 * paths have no trailing "/".
 */
public class DataFile {
	public static String getCachePath() {
		return getPath("cache");
	}

	public static String getDataPath() {
		return getPath("data");
	}

	private static String getPath(String name) {
		File dir = new File(Environment.getExternalStorageDirectory(), "velreren/" + name);
		dir.mkdirs();
		return dir.getAbsolutePath();
	}
}
