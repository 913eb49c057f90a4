/*
 * Checks the user list screens, follows, fans, a user's feeds, mentions, subscriptions and seen,
 * want or star lists, against StubServer while logged in as 1001. start builds the intent a
 * profile sends, a uid extra plus ACTIVITY_TYPE when not 0, and open waits until rows arrive. The
 * static helpers read the list through HeaderViewListAdapter and child views offset by one for the
 * header, and they are shared with other tests. Removals and refusals are checked both on the
 * server's collections and in the list or toast shown.
 */
package com.velreren.t;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.velreren.t.act.MentionMeAct;
import com.velreren.t.act.TrendsAct;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.StubServer;

@RunWith(RobolectricTestRunner.class)
public class UserListsTest {
	@Rule
	public final AppDriver app = new AppDriver();

	@Before
	public void logIn() {
		app.logIn(1001);
	}

	/** Starts cls with the extras a profile gives it (type 0: none). */
	private <T extends Activity> T start(Class<T> cls, int type, String uid) {
		// A null uid is still put, and opens the logged-in user's own list.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), cls).putExtra("uid", uid);
		if (type != 0) {
			intent.putExtra("ACTIVITY_TYPE", type);
		}
		return app.launch(intent, null);
	}

	/** Starts cls as start does, and waits until its list has rows. */
	private <T extends Activity> T open(Class<T> cls, int type, String uid) {
		T a = start(cls, type, uid);
		app.until(() -> rows(a) > 0);
		return a;
	}

	/** The list of a screen (myqitan_listview, or feedlist for feed screens), laid out. */
	static ListView list(Activity a) {
		// findViewById gives null when the layout has no myqitan_listview, so feed screens fall
		// back to feedlist.
		ListView l = (ListView) a.findViewById(R.id.myqitan_listview);
		if (l == null) {
			l = (ListView) a.findViewById(R.id.feedlist);
		}
		// populateItems creates the child views without a real layout pass, so getChildAt works.
		shadowOf(l).populateItems();
		return l;
	}

	/** Rows of a screen's list, without header and footer (0 before it has an adapter). */
	static int rows(Activity a) {
		HeaderViewListAdapter adapter = (HeaderViewListAdapter) list(a).getAdapter();
		// The header and footer make the adapter a HeaderViewListAdapter; the wrapped count leaves
		// them out and is 0 before the first load sets an adapter.
		return adapter == null ? 0 : adapter.getWrappedAdapter().getCount();
	}

	static String rowText(Activity a, int row, int id) {
		// Child 0 is the header, so data row r is child r + 1.
		return ((TextView) list(a).getChildAt(row + 1).findViewById(id)).getText().toString();
	}

	private Intent tapRow(Activity a, int row) {
		ListView l = list(a);
		// Position and id get the same header offset of one.
		l.performItemClick(l.getChildAt(row + 1), row + 1, row + 1);
		return app.nextIntent();
	}

	static boolean endShown(Activity a) {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// String.valueOf turns a null message into text instead of throwing.
		return d != null && d.isShowing() && a.getString(R.string.is_end_str).equals(String.valueOf(shadowOf(d).getMessage()));
	}

	@Test
	public void followsAndFansListTheUsersAndOpenTheirProfiles() {
		// Type 5 lists whom the uid follows and type 4 the uid's fans.
		AttentionActivity follows = open(AttentionActivity.class, 5, "1001");
		assertEquals(1, rows(follows));
		assertEquals("bob", rowText(follows, 0, R.id.user_name));
		Intent profile = tapRow(follows, 0);
		assertEquals(QyUserDetailsActivity.class.getName(), profile.getComponent().getClassName());
		assertEquals("1002", profile.getBundleExtra("user").getString("uid"));

		AttentionActivity fans = open(AttentionActivity.class, 4, "1001");
		assertEquals(2, rows(fans));
		// 1003 is the first fan of 1001.
		assertEquals("1003", tapRow(fans, 0).getBundleExtra("user").getString("uid"));
	}

	@Test
	public void usersFeedsAndMyMentionsListTheirFeeds() {
		TrendsAct trends = open(TrendsAct.class, 0, "1002");
		assertEquals(2, rows(trends));
		assertEquals("霸王别姬，不疯魔不成活。", rowText(trends, 0, R.id.feedCnt_tv));

		MentionMeAct mentions = open(MentionMeAct.class, 0, null);
		assertEquals(1, rows(mentions));
		assertEquals("第一次来，大家好！@alice", rowText(mentions, 0, R.id.feedCnt_tv));
	}

	@Test
	public void subscriptionsListAndCancellingOneOfMineRemovesIt() {
		ListenActivity bobs = open(ListenActivity.class, 0, "1002");
		assertEquals(2, rows(bobs));
		// On someone else's list the cancel control is disabled.
		assertFalse(list(bobs).getChildAt(1).findViewById(R.id.cancle_listen).isEnabled());
		// A subscription row starts its screen with the subscription id as action.
		assertEquals("4000002", tapRow(bobs, 0).getAction());

		ListenActivity mine = open(ListenActivity.class, 0, null);
		assertEquals(2, rows(mine));
		assertEquals("今天看什么", rowText(mine, 0, R.id.movie_name));
		// Cancelling the first row of one's own list removes it on the server, and the list
		// reloads to the remaining row.
		list(mine).getChildAt(1).findViewById(R.id.cancle_listen).performClick();
		app.until(() -> rows(mine) == 1);
		assertEquals("泰坦尼克号", rowText(mine, 0, R.id.movie_name));
		assertTrue(app.server.subs.stream().noneMatch(s -> s.uid == 1001 && s.id == 3000001));
	}

	@Test
	public void seenWantAndStarListsShowTitlesAndDeletingOneOfMineRemovesIt() {
		LookedActivity seen = open(LookedActivity.class, 2, "1002");
		assertEquals(2, rows(seen));
		assertEquals("霸王别姬", rowText(seen, 0, R.id.movie_name));
		assertEquals("阿凡达", rowText(open(LookedActivity.class, 1, null), 0, R.id.movie_name));

		LookedActivity stars = open(LookedActivity.class, 3, null);
		// Type 3 lists stars, whose rows open QyStarDetailsActivity with the star id as action.
		assertEquals("莱昂纳多·迪卡普里奥", rowText(stars, 0, R.id.movie_name));
		Intent star = tapRow(stars, 0);
		assertEquals(QyStarDetailsActivity.class.getName(), star.getComponent().getClassName());
		assertEquals("4000001", star.getAction());
		list(stars).getChildAt(1).findViewById(R.id.cancle_listen).performClick();
		// The only star row is deleted, so the list drops to 0 rows and the server record is gone.
		app.until(() -> rows(stars) == 0);
		assertTrue(app.server.records.stream().noneMatch(r -> r.uid == 1001 && r.id == 4000001));
	}

	@Test
	public void moreAddsPagesUntilTheEndAndRefreshStartsOver() {
		// Seeded under the server's lock so no request reads the collections while they change.
		synchronized (app.server) {
			for (int i = 0; i < 26; i++) {
				StubServer.User u = new StubServer.User();
				// Fan uids run from 2000 to 2025, 26 in all, which with the 2 seeded fans makes
				// 28.
				u.uid = 2000 + i;
				u.uname = "fan" + i;
				u.gender = "1";
				app.server.users.put(u.uid, u);
				StubServer.Rel f = new StubServer.Rel();
				f.uid = u.uid;
				f.id = 1001;
				app.server.follows.add(f);
			}
		}
		AttentionActivity fans = open(AttentionActivity.class, 4, null);
		// The first page holds 25, More adds the remaining 3, and a further More finds nothing and
		// shows the end dialog.
		assertEquals(25, rows(fans));
		fans.findViewById(R.id.more).performClick();
		app.until(() -> rows(fans) == 28);
		assertFalse(endShown(fans));
		fans.findViewById(R.id.more).performClick();
		app.until(() -> endShown(fans));
		assertEquals(28, rows(fans));

		fans.findViewById(R.id.refresh_Con).performClick();
		// Refresh starts over from the first page, so 25 rows again.
		app.until(() -> rows(fans) == 25);
	}

	@Test
	public void refusedListsAndRemovalsShowTheServersMessage() {
		// 9999 is no user, so the server refuses and its message is shown as a toast.
		start(AttentionActivity.class, 5, "9999");
		app.until(() -> ShadowToast.shownToastCount() == 1);
		assertEquals("用户不存在", ShadowToast.getTextOfLatestToast());

		ListenActivity subs = open(ListenActivity.class, 0, null);
		LookedActivity seen = open(LookedActivity.class, 2, null);
		// Clearing the sessions makes every later request fail as not logged in.
		app.server.sessions.clear();
		list(subs).getChildAt(1).findViewById(R.id.cancle_listen).performClick();
		// shownToastCount counts all toasts of this test, so each refusal raises it by one.
		app.until(() -> ShadowToast.shownToastCount() == 2);
		assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
		list(seen).getChildAt(1).findViewById(R.id.cancle_listen).performClick();
		app.until(() -> ShadowToast.shownToastCount() == 3);
		assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
		// Refused removals leave both lists as they were, 2 and 1 rows.
		assertEquals(2, rows(subs));
		assertEquals(1, rows(seen));
	}
}
