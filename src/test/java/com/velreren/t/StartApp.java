/*
 * Launches LoadAct against the stub server, follows the first intent it starts, and launches that
 * screen. The visible view tree is printed with resource names and texts, then laid out at 480 by
 * 800 and drawn into a PNG under target. It asserts nothing; the print and the image are its
 * output.
 */
package com.velreren.t;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velreren.t.ota.LoadAct;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app (README: mvn -q test -Dtest=StartApp): the launch screen runs its start-up against
 * the stub server and opens the first screen, whose views are printed and drawn to
 * target/first-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
	@Test
	public void start() throws Exception {
		// Made directly rather than as a rule, so stop is called at the end.
		AppDriver app = new AppDriver();
		app.launch(LoadAct.class);
		Intent[] next = new Intent[1];
		app.until(() -> (next[0] = app.nextIntent()) != null);
		Activity first = app.launch(next[0], null);
		app.settle();
		System.out.println("First screen: " + first.getClass().getName());
		View root = first.getWindow().getDecorView();
		print(root, "  ");
		// The window has no size of its own here, so it is measured and laid out at exactly the
		// bitmap's 480 by 800.
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// The stream is closed by try-with-resources; the target folder must already exist.
		try (FileOutputStream out = new FileOutputStream("target/first-screen.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		app.stop();
	}

	private static void print(View v, String indent) {
		// Views that are not visible are skipped together with all their children.
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		// Only ids whose top byte is 0x7f, the app's own resources, get a name; 0x7f0a0001 >>> 24
		// is 0x7f, while framework and generated ids stay blank.
		String id = v.getId() > 0 && (v.getId() >>> 24) == 0x7f ? v.getResources().getResourceEntryName(v.getId()) : "";
		String text = v instanceof TextView ? " \"" + ((TextView) v).getText() + "\"" : "";
		// Views with neither id nor text are not printed, but their children still are.
		if (!id.isEmpty() || !text.isEmpty()) {
			System.out.println(indent + v.getClass().getSimpleName() + " " + id + text);
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				print(((ViewGroup) v).getChildAt(i), indent + "  ");
			}
		}
	}
}
