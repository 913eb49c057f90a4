/*
 * These tests drive the feed detail screen under Robolectric against a stub server. Each test
 * posts feeds into app.server and opens the detail with an intent whose action is the feed id. It
 * waits for the author name to fill, then checks the views and the dialog, toast or next intent
 * that a click produces. The AppDriver rule and logIn put user 1001 in place before every test, so
 * which feeds count as the user's own follows from that login. Native graphics are on for the
 * whole class so that text layout has real widths.
 */
package com.velreren.t;

import static com.velreren.t.AppDriver.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Environment;
import android.os.SystemClock;
import android.text.Layout;
import android.view.KeyEvent;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.velreren.t.act.TrendsAct;
import com.velreren.t.issue.QyFeedDetailActivity;
import com.velreren.t.issue.QyIssuePhotoBrowser;
import com.velreren.t.web.WebAct;

import java.io.File;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import stubs.StubServer;

@RunWith(RobolectricTestRunner.class)
// real text measuring, so that a touch at a link lands on it
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FeedDetailTest {
	@Rule
	public final AppDriver app = new AppDriver();

	@Before
	public void logIn() {
		app.logIn(1001);
	}

	/**
	 * Returns the newest alert's message, or null when there is none, it is not showing, or it is
	 * a ProgressDialog. A loading spinner is itself an AlertDialog, so without that check
	 * app.until would stop polling as soon as one appeared.
	 */
	static String dialogText() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		return d == null || !d.isShowing() || d instanceof ProgressDialog ? null : shadowOf(d).getMessage().toString();
	}

	/** Opens the detail of fid as a feed list row does, and waits for it to load. */
	QyFeedDetailActivity open(int fid) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), QyFeedDetailActivity.class);
		// The feed id travels as the intent action string, the way a list row sends it, not as an
		// extra.
		intent.setAction(String.valueOf(fid));
		QyFeedDetailActivity a = app.launch(intent, null);
		// The reply arrives asynchronously, and an empty author name means it has not been bound
		// yet.
		app.until(() -> text(a, R.id.feed_user_name).length() > 0);
		return a;
	}

	@Test
	public void detailShowsRepostWithQuotedFilmFeedAndRefreshes() {
		// The original is by 1002, on resource 1000001 and with a picture. The repost by the
		// logged-in 1001 quotes it, so the screen must show the repost's own text plus a quoted
		// block with rating and photo.
		StubServer.Feed orig = app.server.post(1002, "重温了 泰坦尼克号", 1000001, 2, 8, "film.png", null);
		StubServer.Feed repost = app.server.post(1001, "同感", 0, 0, 0, null, orig);
		QyFeedDetailActivity a = open(repost.fid);

		assertEquals("alice", text(a, R.id.feed_user_name));
		assertEquals("同感", text(a, R.id.feed_content).trim());
		assertTrue(text(a, R.id.feed_app_tv).startsWith("刚刚 来自"));
		assertEquals(View.VISIBLE, a.findViewById(R.id.feed_fyi_frame).getVisibility());
		assertTrue(text(a, R.id.feed_fyi_title).contains("bob"));
		assertTrue(text(a, R.id.feed_fyi_content).contains("重温了 泰坦尼克号"));
		View rate = a.findViewById(R.id.rt_rate_group);
		assertEquals(View.VISIBLE, rate.getVisibility());
		assertEquals(4f, ((RatingBar) rate.findViewById(R.id.ratingbar)).getRating(), 0f);
		ImageView photo = (ImageView) a.findViewById(R.id.rt_feedImgO);
		assertEquals(View.VISIBLE, photo.getVisibility());
		// The image view's tag holds the URL it was asked to load, built from the stub host and
		// the picture name. The wait after it checks that the bitmap actually arrived.
		assertEquals(StubServer.HOST + "img/" + orig.pic, photo.getTag());
		app.until(() -> photo.getDrawable() != null);

		// A third user forwards the repost on the server side only. The screen learns of it only
		// through the refresh click, after which the forward counter reads "1".
		app.server.post(1003, "转一下", 0, 0, 0, null, repost);
		a.findViewById(R.id.feed_refresh).performClick();
		app.until(() -> text(a, R.id.feed_rt_btn).equals("1"));

		// Once the server marks the feed deleted, the next refresh ends in the feed-deleted dialog
		// instead of leaving the old content as it was.
		repost.deleted = true;
		a.findViewById(R.id.feed_refresh).performClick();
		app.until(() -> dialogText() != null);
		assertEquals(a.getString(R.string.feed_deleted_str), dialogText());
	}

	@Test
	public void unknownFeedShowsServerMessageAndDeletedQuoteBlocksForwarding() {
		// Feed 999 does not exist on the stub, and the dialog must show the server's own message
		// text unchanged.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), QyFeedDetailActivity.class).setAction("999");
		app.launch(intent, null);
		app.until(() -> dialogText() != null);
		assertEquals("该微博不存在", dialogText());

		StubServer.Feed orig = app.server.post(1002, "原文", 0, 0, 0, null, null);
		StubServer.Feed repost = app.server.post(1003, "转发", 0, 0, 0, null, orig);
		// The original is deleted after the repost exists but before the repost is opened, so the
		// repost loads with a dead quote whose title shows the deleted text.
		orig.deleted = true;
		QyFeedDetailActivity a = open(repost.fid);
		assertEquals(a.getString(R.string.rt_deleted_str), text(a, R.id.feed_fyi_title));
		// Forwarding a repost whose quote is gone is refused with a toast. The null next intent
		// shows that no compose screen was started.
		a.findViewById(R.id.feed_forwarding).performClick();
		assertEquals(a.getString(R.string.rt_deleted_fw_failed_str), ShadowToast.getTextOfLatestToast());
		assertEquals(null, app.nextIntent());
	}

	@Test
	public void deletingMyFeedRemovesItAndMarksItInTheList() {
		// This feed belongs to 1001, the logged-in user, which is what makes its delete button
		// enabled.
		StubServer.Feed mine = app.server.post(1001, "要删掉的", 0, 0, 0, null, null);
		Intent trends = new Intent(RuntimeEnvironment.getApplication(), TrendsAct.class).putExtra("uid", "1001");
		TrendsAct list = app.launch(trends, null);
		ListView lv = (ListView) list.findViewById(R.id.feedlist);
		// The count includes any header and footer views; once it passes two, position 1 is the
		// newest feed, the one just posted.
		app.until(() -> lv.getCount() > 2);
		shadowOf(lv).performItemClick(1);
		QyFeedDetailActivity a = (QyFeedDetailActivity) app.next();
		app.until(() -> text(a, R.id.feed_user_name).length() > 0);
		View delete = a.findViewById(R.id.feed_delete);
		assertTrue(delete.isEnabled());

		delete.performClick();
		// Delete finishes the detail screen. mine.deleted then shows that the request reached the
		// stub.
		app.until(a::isFinishing);
		assertTrue(mine.deleted);
		// Tapping the same row again shows the deleted dialog and opens nothing, so the list
		// learned of the deletion without reloading.
		shadowOf(lv).performItemClick(1);
		assertEquals(list.getString(R.string.feed_deleted_str), dialogText());
		assertEquals(null, app.nextIntent());

		// Feed 1 is seeded and is not by 1001, so its delete button stays disabled.
		QyFeedDetailActivity other = open(1);
		assertFalse(other.findViewById(R.id.feed_delete).isEnabled());
	}

	@Test
	public void linkInFeedTextOpensWebActWhoseButtonsWork() {
		String url = StubServer.HOST + "img/film.png";
		StubServer.Feed f = app.server.post(1002, "看这里 " + url + " 好看", 0, 0, 0, null, null);
		QyFeedDetailActivity a = open(f.fid);
		TextView tv = (TextView) a.findViewById(R.id.feed_content);
		// Real touch events go through the text view's own link handling, rather than the test
		// calling the span directly.
		tapLink(tv);

		Intent next = app.nextIntent();
		assertEquals(WebAct.class.getName(), next.getComponent().getClassName());
		WebAct web = app.launch(next, null);
		WebView view = (WebView) web.findViewById(R.id.web_view);
		ShadowWebView sv = shadowOf(view);
		assertEquals(url, sv.getLastLoadedUrl());
		assertTrue(view.getSettings().getJavaScriptEnabled());

		// History is pushed by hand so that back and forward have two entries, url then url2, to
		// move between.
		sv.pushEntryToHistory(url);
		String url2 = StubServer.HOST + "img/tv.png";
		// Returning true means the activity's client handles the link itself by loading it into
		// the same view, as the last loaded URL confirms.
		assertTrue(sv.getWebViewClient().shouldOverrideUrlLoading(view, url2));
		assertEquals(url2, sv.getLastLoadedUrl());
		sv.pushEntryToHistory(url2);
		// The top right button reloads, bottom left steps back and bottom right steps forward.
		// Only the top left button finishes the activity.
		web.findViewById(R.id.top_right_btn).performClick();
		assertEquals(1, sv.getReloadInvocations());
		web.findViewById(R.id.bottom_left_btn).performClick();
		assertEquals(url, view.getOriginalUrl());
		web.findViewById(R.id.bottom_right_btn).performClick();
		assertEquals(url2, view.getOriginalUrl());
		// With url2 current, the back key steps the history back to url instead of closing the
		// screen.
		web.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(url, view.getOriginalUrl());
		assertFalse(web.isFinishing());
		web.findViewById(R.id.top_left_btn).performClick();
		assertTrue(web.isFinishing());
	}

	@Test
	public void aRepeatedLinkAndOneThatStartsAnotherAreEachLinkedOnce() {
		String url = StubServer.HOST + "img/film.png";
		// The same URL appears twice, and a third URL starts with it and goes on with "/2".
		StubServer.Feed f = app.server.post(1002, url + " 和 " + url + " 和 " + url + "/2", 0, 0, 0, null, null);
		Spanned text = (Spanned) ((TextView) open(f.fid).findViewById(R.id.feed_content)).getText();
		URLSpan[] links = text.getSpans(0, text.length(), URLSpan.class);
		// There must be exactly three spans in text order. The repeat gets its own span, and the
		// longer URL is linked whole rather than as the short URL plus a tail. The text itself
		// must stay as posted.
		assertEquals(3, links.length);
		assertEquals(url, links[1].getURL());
		assertEquals(url + "/2", links[2].getURL());
		assertEquals(url + " 和 " + url + " 和 " + url + "/2", text.toString().trim());
	}

	/** Touches the first link of the text view, as a finger would. */
	static void tapLink(TextView tv) {
		Spanned text = (Spanned) tv.getText();
		URLSpan link = text.getSpans(0, text.length(), URLSpan.class)[0];
		Layout layout = tv.getLayout();
		// Layout lines, not text offsets, give the vertical position, so the test first finds the
		// line that holds the link's first character.
		int line = layout.getLineForOffset(text.getSpanStart(link));
		int x = 0;
		// Steps x one pixel at a time until the nearest offset under x passes the link's start.
		// For example, if the link starts at offset 4, the loop stops at the first x that reports
		// 5, which lies inside the link's first character.
		while (layout.getOffsetForHorizontal(line, x) <= text.getSpanStart(link)) {
			x++;
		}
		// y is the middle of that line. Layout coordinates start inside the padding, so the top
		// padding is added here, and the left padding is added to x below.
		float y = (layout.getLineTop(line) + layout.getLineBottom(line)) / 2f + tv.getTotalPaddingTop();
		long t = SystemClock.uptimeMillis();
		// A down and an up at the same point 50 ms apart make a tap, and the link handling acts on
		// the up.
		tv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x + tv.getTotalPaddingLeft(), y, 0));
		tv.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x + tv.getTotalPaddingLeft(), y, 0));
	}

	@Test
	public void feedPhotoOpensBrowserThatSavesIt() {
		// The photo browser saves to external storage, which is reported as mounted for this test.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Feed 3 is a seeded feed with a photo.
		QyFeedDetailActivity a = open(3);
		ImageView photo = (ImageView) a.findViewById(R.id.feedImgO);
		assertEquals(View.VISIBLE, photo.getVisibility());
		photo.performClick();
		QyIssuePhotoBrowser b = (QyIssuePhotoBrowser) app.next();
		View save = b.findViewById(R.id.top_btn_right);
		// The save button becomes visible only once the browser has the image, so waiting for it
		// also waits for the download.
		app.until(() -> save.getVisibility() == View.VISIBLE);
		assertEquals(b.getString(R.string.issue_save_photo), ((TextView) save).getText().toString());

		save.performClick();
		String ok = b.getString(R.string.issue_save_photo_success);
		app.until(() -> ok.equals(ShadowToast.getTextOfLatestToast()));
		// The saved file's place under Pictures is fixed. A non-empty file shows that image bytes
		// were written, not just a name.
		File saved = new File(Environment.getExternalStorageDirectory(), "Pictures/topic.png");
		assertTrue(saved.length() > 0);
	}
}
