/*
 * Exercises the compose screen in each of its uses: sharing a film or star from search with grades
 * and a photo, marking want-to-see, replying to and forwarding a feed, discussing a film, and
 * sending feedback. The helpers mirror what the system would do around the screen. Started intents
 * are taken from the driver and replayed into the grade or viewer screens, whose results are
 * handed back with receiveResult. Album picks resolve through the Media provider registered for
 * the media authority. Each test then reads what the stub server stored, mainly through lastFeed.
 */
package com.velreren.t;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.velreren.t.act.DiscussFeedListAct;
import com.velreren.t.issue.QyFeedDetailActivity;
import com.velreren.t.issue.QyIssueActivity;
import com.velreren.t.issue.QyIssueGradeActivity;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ComposeTest {
	@Rule
	public final AppDriver app = new AppDriver();

	@Before
	public void logIn() {
		app.logIn(1001);
	}

	/** The system's media store: one picture whose file path is in _data, not the second column. */
	public static class Media extends ContentProvider {
		static String path;

		public boolean onCreate() {
			return true;
		}

		/**
		 * The URI, projection and selection are ignored: every query returns the same single row
		 * with all three columns, so the code under test has to locate the path by the _data
		 * column name.
		 */
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor c = new MatrixCursor(new String[] {"_id", "_display_name", "_data"});
			c.addRow(new Object[] {7, "shot.png", path});
			return c;
		}

		public String getType(Uri uri) {
			return "image/png";
		}

		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	StubServer.Feed lastFeed() {
		// Takes the newest feed as the list's last element; with no feeds this throws
		// IndexOutOfBoundsException.
		return app.server.feeds.get(app.server.feeds.size() - 1);
	}

	void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** Types q into the search box and picks the first suggestion. */
	void pick(QyIssueActivity issue, String q) {
		type(issue, R.id.issue_search_editor, q);
		ListView list = (ListView) issue.findViewById(R.id.issue_suggest_list);
		// The suggestion list fills asynchronously, so this waits for a non-null adapter with at
		// least one row.
		app.until(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
		// The row is built fresh and clicked directly, so this relies on the row's own click
		// listener rather than the ListView's item click.
		list.getAdapter().getView(0, null, list).performClick();
		app.until(() -> issue.findViewById(R.id.issue_s_result_frame).getVisibility() == View.VISIBLE);
	}

	/** Grades stars on the grade screen the compose screen opened, and hands its result back. */
	void grade(QyIssueActivity issue, int barId, float stars) {
		// The intent the compose screen started is reused both to launch the grade screen and in
		// receiveResult, so the result pairs with the original request.
		Intent request = app.nextIntent();
		QyIssueGradeActivity g = app.launch(request, null);
		((RatingBar) g.findViewById(barId)).setRating(stars);
		// The general grade bar uses grate_tv labels and every other bar uses grate_star; for
		// example, 5 stars checks labels[4].
		String[] labels = g.getResources().getStringArray(barId == R.id.issue_s_result_grade ? R.array.grate_tv : R.array.grate_star);
		assertEquals(labels[(int) stars - 1], ((TextView) g.findViewById(R.id.issue_to_grade)).getText().toString());
		View frame = g.findViewById(R.id.grade_frame);
		long t = SystemClock.uptimeMillis();
		// A single ACTION_DOWN on the frame must be enough to finish the grade screen and set its
		// result.
		frame.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		assertTrue(g.isFinishing());
		shadowOf(issue).receiveResult(request, shadowOf(g).getResultCode(), shadowOf(g).getResultIntent());
	}

	/** Picks a small picture from the album through the photo menu, as the system delivers it. */
	void attachAlbumPhoto(QyIssueActivity issue) throws Exception {
		// Storage is reported as mounted so the app writes the picture to shot.png and takes the
		// album path.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File pic = new File(Environment.getExternalStorageDirectory(), "shot.png");
		Files.write(pic.toPath(), app.server.images.get("film.png"));
		Media.path = pic.getPath();
		Robolectric.setupContentProvider(Media.class, "media");
		issue.findViewById(R.id.issue_snatch).performClick();
		CommentTest.choose(issue, R.string.issue_user_photo_album);
		Intent album = app.nextIntent();
		assertEquals(Intent.ACTION_CHOOSER, album.getAction());
		// The returned URI ends in id 7, matching the _id row that Media serves.
		shadowOf(issue).receiveResult(album, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media/external/images/media/7")));
	}

	static int snatchIcon(QyIssueActivity issue) {
		// The drawable's source resource id shows whether a photo is attached: pic_default with
		// one, pic_selector without.
		return shadowOf(((ImageView) issue.findViewById(R.id.issue_snatch)).getDrawable()).getCreatedFromResId();
	}

	void publish(QyIssueActivity issue, String text) {
		type(issue, R.id.issue_content, text);
		issue.findViewById(R.id.top_btn_right).performClick();
		// The compose screen finishing is the only sign a send completed; a rejected send leaves
		// it open and this wait does not return.
		app.until(issue::isFinishing);
	}

	@Test
	public void shareFilmWithGradeAndAlbumPhoto() throws Exception {
		QySearchActivity search = app.launch(QySearchActivity.class);
		ListView timeline = (ListView) search.findViewById(R.id.feedlist);
		// The timeline's header and footer account for two rows, so more than 2 means at least one
		// feed has loaded.
		app.until(() -> timeline.getCount() > 2);
		search.findViewById(R.id.top_btn_right).performClick();
		QyIssueActivity issue = (QyIssueActivity) app.next();

		pick(issue, "张国");
		assertEquals("张国荣", ((TextView) issue.findViewById(R.id.issue_s_result_name)).getText().toString());
		// The seen box is hidden for a star and shown for a film.
		assertEquals(View.INVISIBLE, issue.findViewById(R.id.issue_s_result_seen).getVisibility());
		issue.findViewById(R.id.issue_s_result_likeu).performClick();
		grade(issue, R.id.issue_s_result_grade_heart, 5);
		assertEquals(5f, ((RatingBar) issue.findViewById(R.id.issue_s_result_grade_heart)).getRating(), 0f);
		assertNotNull(((TextView) issue.findViewById(R.id.issue_s_result_likeu)).getCompoundDrawables()[0]);

		issue.findViewById(R.id.issue_s_result_clear).performClick();
		assertEquals(View.VISIBLE, issue.findViewById(R.id.issue_search_frame).getVisibility());
		pick(issue, "泰坦");
		assertEquals("泰坦尼克号", ((TextView) issue.findViewById(R.id.issue_s_result_name)).getText().toString());
		CheckBox seen = (CheckBox) issue.findViewById(R.id.issue_s_result_seen);
		RatingBar stars = (RatingBar) issue.findViewById(R.id.issue_s_result_grade);
		assertTrue(seen.isChecked());
		assertEquals(View.VISIBLE, issue.findViewById(R.id.issue_s_result_grade_frame).getVisibility());
		seen.performClick();
		// Two clicks leave the seen box checked again, with the grade frame still in use.
		seen.performClick();
		grade(issue, R.id.issue_s_result_grade, 3);
		assertEquals(3f, stars.getRating(), 0f);

		attachAlbumPhoto(issue);
		assertEquals(R.drawable.pic_default, snatchIcon(issue));

		publish(issue, "又看了一遍");
		StubServer.Feed f = lastFeed();
		assertEquals("又看了一遍", f.text);
		assertEquals(1000001, f.aid);
		assertEquals(2, f.viewRecord);
		// The 3 stars given above are stored on the server as 6, both on the feed and on the
		// user's record of the film.
		assertEquals(6, f.score);
		assertArrayEquals(app.server.images.get("film.png"), app.server.images.get(f.pic));
		StubServer.Rel rec = null;
		for (StubServer.Rel r : app.server.records) {
			if (r.uid == 1001 && r.id == 1000001) rec = r;
		}
		// rec stays null when no record matches, which fails as a NullPointerException here.
		assertEquals(6, rec.score);

		timeline.getAdapter().getView(0, null, timeline).findViewById(R.id.refresh_Con).performClick();
		// Timeline rows carry their fid as a string tag, so a match at row 1 means the new feed is
		// first after the refresh.
		app.until(() -> String.valueOf(f.fid).equals(timeline.getAdapter().getView(1, null, timeline).getTag()));
	}

	@Test
	public void wantToSeeWithAPhotoViewedAndDeleted() throws Exception {
		QyIssueActivity issue = app.launch(QyIssueActivity.class);
		pick(issue, "盗梦");
		issue.findViewById(R.id.issue_s_result_w2c).performClick();
		attachAlbumPhoto(issue);
		CommentTest.choose(issue, R.string.issue_see_photo);
		Intent view = app.nextIntent();
		Activity browser = app.launch(view, null);
		TextView delete = (TextView) browser.findViewById(R.id.top_btn_right);
		assertEquals(browser.getString(R.string.issue_delete_photo), delete.getText().toString());
		delete.performClick();
		// The viewer's delete result, once handed back, must clear the attachment and restore the
		// pick icon.
		shadowOf(issue).receiveResult(view, shadowOf(browser).getResultCode(), shadowOf(browser).getResultIntent());
		assertEquals(R.drawable.pic_selector, snatchIcon(issue));

		publish(issue, "想看");
		StubServer.Feed f = lastFeed();
		assertEquals(1000003, f.aid);
		assertEquals(1, f.viewRecord);
		assertEquals(0, f.score);
		// After the photo is deleted, the feed goes out with no picture and no score.
		assertEquals(null, f.pic);
	}

	@Test
	public void emptyOrOverlongTextIsNotSent() {
		QyIssueActivity issue = app.launch(QyIssueActivity.class);
		int before = app.server.feeds.size();
		type(issue, R.id.issue_content, "   ");
		issue.findViewById(R.id.top_btn_right).performClick();
		assertEquals("发布内容不能为空", ShadowToast.getTextOfLatestToast());

		StringBuilder b = new StringBuilder();
		// 141 characters is over the allowed length.
		for (int i = 0; i < 141; i++) b.append('长');
		type(issue, R.id.issue_content, b.toString());
		issue.findViewById(R.id.top_btn_right).performClick();
		assertEquals(issue.getString(R.string.issue_content_out_of_limit), ShadowToast.getTextOfLatestToast());
		// Both rejections happen before any sending dialog appears; settle lets pending work run
		// so that a stray send would still show in the feed count.
		assertNull("no sending dialog", ShadowDialog.getLatestDialog());
		app.settle();
		assertEquals(before, app.server.feeds.size());
		assertFalse(issue.isFinishing());
	}

	@Test
	public void replyWithAndWithoutMyFeedAndForward() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), QyFeedDetailActivity.class).setAction("4");
		QyFeedDetailActivity d = app.launch(intent, null);
		app.until(() -> ((TextView) d.findViewById(R.id.feed_comment_btn)).getText().length() > 0);
		int feeds = app.server.feeds.size();

		d.findViewById(R.id.feed_reply).performClick();
		QyIssueActivity reply = (QyIssueActivity) app.next();
		assertEquals(reply.getString(R.string.issue_reply_comment), ((TextView) reply.findViewById(R.id.title_text)).getText().toString());
		publish(reply, "说得对");
		StubServer.Comment c = app.server.comments.get(app.server.comments.size() - 1);
		assertEquals("说得对", c.text);
		assertEquals(4, c.fid);
		// A plain reply adds a comment but no feed.
		assertEquals(feeds, app.server.feeds.size());

		d.findViewById(R.id.feed_reply).performClick();
		reply = (QyIssueActivity) app.next();
		// This toggle makes the reply also post a feed that forwards feed 4.
		reply.findViewById(R.id.issue_fyi_my_trend).performClick();
		publish(reply, "也转给大家");
		assertEquals("也转给大家", app.server.comments.get(app.server.comments.size() - 1).text);
		assertEquals("也转给大家", lastFeed().text);
		assertEquals(4, lastFeed().fwdFid);

		d.findViewById(R.id.feed_forwarding).performClick();
		QyIssueActivity fwd = (QyIssueActivity) app.next();
		EditText content = (EditText) fwd.findViewById(R.id.issue_content);
		// Forwarding pre-fills the text with a leading space and the chain of earlier authors and
		// texts.
		assertEquals(" //@alice:同感 //@bob:又看了一遍泰坦尼克号，还是哭了。", content.getText().toString());
		fwd.findViewById(R.id.top_btn_right).performClick();
		app.until(fwd::isFinishing);
		assertEquals(4, lastFeed().fwdFid);
		// fwdFid is the feed forwarded directly and rootFid the feed at the start of the chain.
		assertEquals(1, lastFeed().rootFid);

		d.findViewById(R.id.feed_refresh).performClick();
		app.until(() -> ((TextView) d.findViewById(R.id.feed_rt_btn)).getText().toString().equals("2"));
		assertEquals("2", ((TextView) d.findViewById(R.id.feed_comment_btn)).getText().toString());
	}

	@Test
	public void discussAFilmAndSendFeedback() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), DiscussFeedListAct.class)
				.putExtra("aid", "1000004").putExtra("name", "霸王别姬");
		DiscussFeedListAct list = app.launch(intent, null);
		ListView lv = (ListView) list.findViewById(R.id.feedlist);
		app.until(() -> lv.getCount() > 2);
		list.findViewById(R.id.top_btn_right).performClick();
		QyIssueActivity discuss = (QyIssueActivity) app.next();
		assertEquals("发布评论", ((TextView) discuss.findViewById(R.id.title_text)).getText().toString());
		publish(discuss, "经典");
		assertEquals(1000004, lastFeed().aid);
		String fid = String.valueOf(lastFeed().fid);
		lv.getAdapter().getView(0, null, lv).findViewById(R.id.refresh_Con).performClick();
		app.until(() -> fid.equals(lv.getAdapter().getView(1, null, lv).getTag()));

		MoreActivity more = app.launch(MoreActivity.class);
		more.findViewById(R.id.suggest_layout).performClick();
		QyIssueActivity feedback = (QyIssueActivity) app.next();
		assertEquals(feedback.getString(R.string.issue_feedback), ((TextView) feedback.findViewById(R.id.title_text)).getText().toString());
		attachAlbumPhoto(feedback);
		// 2 << 20 appends 2,097,152 zero bytes, which pushes the picture over the size limit.
		Files.write(new File(Media.path).toPath(), new byte[2 << 20], StandardOpenOption.APPEND);
		type(feedback, R.id.issue_content, "附图");
		feedback.findViewById(R.id.top_btn_right).performClick();
		assertEquals("图片过大", ShadowToast.getTextOfLatestToast());
		// After the too-large error, the publish button re-enables and the sending dialog closes,
		// leaving the screen usable for a second attempt.
		app.until(() -> feedback.findViewById(R.id.top_btn_right).isEnabled());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		feedback.findViewById(R.id.issue_snatch).performClick();
		// Removing the oversized photo lets the same feedback go through as text only.
		CommentTest.choose(feedback, R.string.issue_delete_photo);
		publish(feedback, "希望有夜间模式");
		assertEquals("希望有夜间模式", lastFeed().text);
		assertEquals(3000083, lastFeed().aid);
	}
}
