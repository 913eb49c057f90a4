package com.velreren.t.cache;

import android.os.AsyncTask;

import java.io.File;

/**
 * Deletes everything under each given directory; the directories themselves stay.
 */
public class DeleteFilesTask extends AsyncTask<String, Void, Void> {
	@Override
	protected Void doInBackground(String... paths) {
		for (String path : paths) {
			if (path != null) {
				deleteUnder(new File(path));
			}
		}
		return null;
	}

	private static void deleteUnder(File dir) {
		File[] files = dir.listFiles();
		if (files == null) {
			return;
		}
		for (File f : files) {
			deleteUnder(f);
			f.delete();
		}
	}
}
