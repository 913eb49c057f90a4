package com.velreren.t.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;

import com.velreren.t.debug.Log;
import com.velreren.t.utility.BaseActivity;

import dalvik.system.VMRuntime;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class XBitmapFactory extends BitmapFactory {
	public static int MSG_WHAT_BITMAP_DRAWABLE = 1150;
	public static int MSG_WHAT_BITMAP_PATH = 1151;

	// heap vars
	/** A higher utilization number will make the heap grow with less free
	* space. */
	private static final float TARGET_HEAP_UTILIZATION = 0.75f;

	/** Minimum VM heap size, 6MB. */
	private static final int CWJ_HEAP_SIZE = 6 * 1024 * 1024;
	// heap vars end.
	// file size vars start.
	public static final long MAX_LENGTH_BYTE = 2 * 1024 * 1024;
	public static final long MAX_LENGTH_KB = 5 * 1024;
	public static final long MAX_LENGTH_MB = 5;

	public static final long HUGE_BITMAP_SIZE_BYTE = 1 * 1024 * 1024;
	public static final long EXTRA_BITMAP_SIZE_BYTE = 5 * 1024 * 1024;

	/**
	 * A null or blank name gives 0 instead of touching the file system.
	 */
	public static long lengthFile(String fileName) {
		long len;
		if (fileName == null || fileName.trim().length() == 0) {
			len = 0;
		} else {
			File f = new File(fileName);
			len = f.length();
		}

		return len;
	}

	public static boolean outOfMaxLength(String fileName) {
		// Files of 2 MB or more count as too long; a missing file has length 0, so it never does.
		return lengthFile(fileName) >= MAX_LENGTH_BYTE;
	}

	/**
	 * Checks the length of a fixed test file; urlPath is not used.
	 */
	public static boolean _outOfMaxLength(String urlPath) {

		String fileName;
		fileName = "/sdcard/x2.jpg";

		long len = lengthFile(fileName);

		Log.d("len=" + len);

		return len >= MAX_LENGTH_BYTE;
	}

	public static void gc() {
		System.gc();

		Bitmap mBitmap = null;
		if (mBitmap != null) mBitmap.recycle();

		// 增加VM对堆的最小要求，表示VM至少会分配heapsize的空间
		VMRuntime.getRuntime().setMinimumHeapSize(CWJ_HEAP_SIZE);

		// 增加heap利用
		VMRuntime.getRuntime().setTargetHeapUtilization(TARGET_HEAP_UTILIZATION);

	}

	public static Drawable createDrawableFromStream(InputStream is, String srcName) {
		Drawable draw = null;
		int size = 0;
		try {
			size = is.available();
		} catch (IOException e) {
			e.printStackTrace();
		}

		// A stream reporting fewer than Bitmap_Max_B (5 MB) available bytes, or one whose
		// available() threw and left size at 0, decodes directly; larger streams or an
		// OutOfMemoryError go to the scaled path.
		if ((Keys.Bitmap_Max_B) > size) {
			try {
				draw = Drawable.createFromStream(is, srcName);
				return draw;
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
				Log.d("OutOfMemoryError");
				System.gc();
			}
		}

		draw = createScaledDrawableFromStream(is, srcName);

		return draw;
	}

	public static Drawable createScaledDrawableFromStream(InputStream is,
			String srcName) {
		BitmapDrawable mBitmapDrawable = null;

		// The screen size is the limit, so the result is no larger than the display after
		// sampling.
		final DisplayMetrics metrics = BaseActivity.getDisplayMetrics();
		final int screenWidth = metrics.widthPixels;
		final int screenHeight = metrics.heightPixels;

		Bitmap tmpBitmap = createScaledBitmapFromStream(is, srcName,
				screenWidth, screenHeight, null);

		if (tmpBitmap != null) {
			mBitmapDrawable = new BitmapDrawable(null, tmpBitmap);
		}

		return mBitmapDrawable;
	}

	public static Bitmap createScaledBitmapFromStream(InputStream is,
			String srcName, int maxWidth, int maxHeight, Rect pading) {
		Bitmap map = null;
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = 1;
		options.inJustDecodeBounds = true;
		options.inPreferredConfig = Bitmap.Config.RGB_565;
		options.inPurgeable = true;
		options.inInputShareable = true;
		// This pass only fills outWidth and outHeight, which computeSampleSize reads before the
		// real decode. It reads the stream, so the stream is marked here and reset before each
		// later decode.
		if (!is.markSupported())
			is = new BufferedInputStream(is);
		is.mark(Integer.MAX_VALUE);
		decodeStream(is, pading, options);

		options.inSampleSize = computeSampleSize(options, maxWidth, maxHeight, pading);

		options.inJustDecodeBounds = false;
		try {
			is.reset();
			map = decodeStream(is, pading, options);
		} catch (IOException e) {
			e.printStackTrace();
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			Log.d("OutOfMemoryError");
			//取不到则加载小的
			System.gc();
			try {
				is.reset();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			// Each retry halves both limits, which roughly doubles the sample size.
			map = createScaledBitmapFromStream(is, srcName, maxWidth/2, maxHeight/2, null);
		}
		
		return map;
	}
	
	public static int computeSampleSize(BitmapFactory.Options options,
            int maxWidth, int maxHeight, Rect pading) {
		int heightRatio;
		int widthRatio;
        int sampleSize = 1;
        // Calculate ratios of height and width to requested height and width
		int bw = options.outWidth;
		int bh = options.outHeight;
		// Integer division, so maxWidth and maxHeight must not be 0. Example: 2000x1500 into
		// 480x800 gives ratios 4 and 1, so the sample size is 4.
		widthRatio = bw / maxWidth;
		heightRatio = bh / maxHeight;
		
		sampleSize = Math.max(widthRatio, heightRatio);
		
		// Images smaller than the limits give ratio 0, which is raised to 1.
		sampleSize = sampleSize > 1 ? sampleSize : 1;
        return sampleSize;
    }
}
