package com.velreren.t.cache;

import android.graphics.drawable.Drawable;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.SoftReference;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Type 1 is the text reply cache, kept as files under DataFile.getCachePath(), so "clear cache"
 * empties it. Type 2 is the image cache, kept in memory. Both are safe to use from several threads.
 */
public class CacheFactory {
	@SuppressWarnings("unchecked")
	public static <T> ICacheManager<T> creator(byte type) {
		if (type == 1) {
			return (ICacheManager<T>) new TextCache();
		}
		return (ICacheManager<T>) new DrawableCache();
	}

	private static class TextCache implements ICacheManager<String> {
		private static final Object LOCK = new Object();

		private static File getFile(String key) {
			try {
				byte[] md5 = MessageDigest.getInstance("MD5").digest(key.getBytes("UTF-8"));
				return new File(DataFile.getCachePath(), new BigInteger(1, md5).toString(16) + ".txt");
			} catch (Exception e) {
				return null;
			}
		}

		public String getCache(String key) {
			synchronized (LOCK) {
				File file = getFile(key);
				if (file == null || !file.exists()) {
					return null;
				}
				try {
					FileInputStream in = new FileInputStream(file);
					byte[] buf = new byte[(int) file.length()];
					int n = 0;
					while (n < buf.length) {
						int r = in.read(buf, n, buf.length - n);
						if (r < 0) {
							break;
						}
						n += r;
					}
					in.close();
					return new String(buf, 0, n, "UTF-8");
				} catch (IOException e) {
					return null;
				}
			}
		}

		public void putCache(String key, String value) {
			synchronized (LOCK) {
				File file = getFile(key);
				if (file == null || value == null) {
					return;
				}
				try {
					FileOutputStream out = new FileOutputStream(file);
					out.write(value.getBytes("UTF-8"));
					out.close();
				} catch (IOException e) {
					file.delete();
				}
			}
		}
	}

	private static class DrawableCache implements ICacheManager<Drawable> {
		private final ConcurrentHashMap<String, SoftReference<Drawable>> map = new ConcurrentHashMap<String, SoftReference<Drawable>>();

		/**
		 * Each caller gets its own Drawable from the shared state, because one Drawable cannot
		 * be shown in two views at once.
		 */
		public Drawable getCache(String key) {
			SoftReference<Drawable> ref = map.get(key);
			Drawable d = ref == null ? null : ref.get();
			if (d == null || d.getConstantState() == null) {
				return d;
			}
			return d.getConstantState().newDrawable();
		}

		public void putCache(String key, Drawable value) {
			if (value != null) {
				map.put(key, new SoftReference<Drawable>(value));
			}
		}
	}
}
