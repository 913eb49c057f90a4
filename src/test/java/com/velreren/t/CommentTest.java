/*
 * Drives the comment list screens end to end against the stub server, with user 1001 logged in
 * before each test. A list is reached either from a feed's comment count or from the replies-to-me
 * entry. A row is selected with an item click and then acted on through the options menu, so
 * choose always follows performItemClick. Results are checked on screen through row text and on
 * the server through comment lookups by id.
 */
package com.velreren.t;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.MenuItem;
import android.view.Window;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.velreren.t.adapter.CommentAdapter;
import com.velreren.t.data.FeedCommentItem;
import com.velreren.t.issue.QyFeedDetailActivity;
import com.velreren.t.issue.QyIssueActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowToast;

import stubs.StubServer;

@RunWith(RobolectricTestRunner.class)
public class CommentTest {
	@Rule
	public final AppDriver app = new AppDriver();

	@Before
	public void logIn() {
		app.logIn(1001);
	}

	/** Opens the options menu as the system does and picks the item titled titleRes. */
	static void choose(Activity a, int titleRes) {
		RoboMenu menu = new RoboMenu(a);
		a.onCreateOptionsMenu(menu);
		// Prepare runs after create, in the order the framework uses, so the menu searched is the
		// one a user would see for the current selection.
		a.onPrepareOptionsMenu(menu);
		MenuItem item = menu.findMenuItem(a.getString(titleRes));
		// A missing title fails here, not as a null pointer inside onMenuItemSelected.
		assertNotNull(item);
		a.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, item);
	}

	/** The comment text of list row position (row 0 is the refresh header). */
	static String row(ListView lv, int position) {
		// A null convertView makes the adapter inflate a fresh row, so the text always reflects
		// the adapter's current data even before the list redraws.
		return ((TextView) lv.getAdapter().getView(position, null, lv).findViewById(R.id.conmment_Content)).getText().toString();
	}

	/** Waits until the comment list shows rows comments besides its header and footer. */
	ListView rows(Activity list, int rows) {
		ListView lv = (ListView) list.findViewById(R.id.myqitan_listview);
		// The count includes the refresh header and the footer, so rows(list, 2) waits for
		// getCount() == 4.
		app.until(() -> lv.getAdapter() != null && lv.getCount() == rows + 2);
		return lv;
	}

	StubServer.Comment comment(int cid) {
		for (StubServer.Comment c : app.server.comments) {
			if (c.cid == cid) return c;
		}
		// Null when no comment has that cid, so a wrong id surfaces as a NullPointerException at
		// the caller's field access.
		return null;
	}

	@Test
	public void feedCommentsAndTheRowMenuReplySharesDeletes() {
		Intent detail = new Intent(RuntimeEnvironment.getApplication(), QyFeedDetailActivity.class).setAction("1");
		QyFeedDetailActivity d = app.launch(detail, null);
		TextView count = (TextView) d.findViewById(R.id.feed_comment_btn);
		app.until(() -> count.getText().toString().equals("2"));
		count.performClick();
		CommentListActivity list = (CommentListActivity) app.next();
		ListView lv = rows(list, 2);
		assertEquals("回复bob的", ((TextView) list.findViewById(R.id.title_text)).getText().toString());
		assertEquals("握手", row(lv, 1));
		assertEquals("我也是，每次都哭", row(lv, 2));

		// Row 1 is the newest comment, so the reply must carry that comment's id and author as
		// reCid and reUid.
		shadowOf(lv).performItemClick(1);
		choose(list, R.string.reply_reply);
		QyIssueActivity reply = (QyIssueActivity) app.next();
		((EditText) reply.findViewById(R.id.issue_content)).setText("再握手");
		reply.findViewById(R.id.top_btn_right).performClick();
		app.until(reply::isFinishing);
		StubServer.Comment made = comment(100004);
		assertEquals("再握手", made.text);
		assertEquals(1, made.fid);
		assertEquals(100002, made.reCid);
		assertEquals(1002, made.reUid);

		shadowOf(lv).performItemClick(2);
		choose(list, R.string.reply_share);
		Intent share = app.nextIntent();
		assertEquals(QyFeedDetailActivity.class.getName(), share.getComponent().getClassName());
		assertEquals("1", share.getAction());

		shadowOf(lv).performItemClick(2);
		choose(list, R.string.reply_delete);
		// The list reloads newest first, so the reply moves to row 1 and the older comment to row
		// 2; row 1 changing is the sign that the reload finished.
		app.until(() -> row(lv, 1).equals("再握手"));
		assertTrue(comment(100001).deleted);
		assertEquals("握手", row(lv, 2));
	}

	@Test
	public void myCommentsListedWithoutFeedAndForeignDeleteShowsServerMessage() {
		MyQitanActivity my = app.launch(MyQitanActivity.class);
		my.findViewById(R.id.answermeCon).performClick();
		CommentListActivity list = (CommentListActivity) app.next();
		ListView lv = rows(list, 2);
		assertEquals(list.getString(R.string.refer_me_Tag2), ((TextView) list.findViewById(R.id.title_text)).getText().toString());
		assertEquals("推荐盗梦空间", row(lv, 1));
		assertEquals("握手", row(lv, 2));

		shadowOf(lv).performItemClick(2);
		choose(list, R.string.reply_delete);
		app.until(() -> "只能删除自己的评论或自己微博下的评论".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(!comment(100002).deleted);

		// A comment without a user object still gets its row, and its avatar opens nothing.
		FeedCommentItem orphan = new FeedCommentItem();
		orphan.cmtCnt = "无名";
		((CommentAdapter) ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter()).getUserList().add(orphan);
		assertEquals("无名", row(lv, 3));
		lv.getAdapter().getView(3, null, lv).findViewById(R.id.conmmentUser_Img).performClick();
		assertNull(app.nextIntent());
	}
}
