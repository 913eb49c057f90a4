/*
 * These tests exercise the home screen's three tabs and the glance screen against the stub server.
 * setUp resets NewMsg and BaseApplication.getNew before logging in 1001, because that static state
 * outlives a single test. The helpers read the wrapped adapter so that counts exclude the refresh
 * header, while row(i) asks the outer adapter for position i + 1. Tests post feeds or add records
 * on app.server, open a tab, wait for rows, then check text, paging, badges, intents and error
 * toasts. Some replace the session id or clear server sessions to make replies fail.
 */
package com.velreren.t;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.velreren.t.act.FavorAct;
import com.velreren.t.act.GlanceAct;
import com.velreren.t.act.HomeTabAct;
import com.velreren.t.act.TopicAct;
import com.velreren.t.feed.data.Feed;
import com.velreren.t.feed.data.User;
import com.velreren.t.issue.QyFeedDetailActivity;
import com.velreren.t.issue.QyIssueActivity;
import com.velreren.t.msg.NewMsg;
import com.velreren.t.net.HttpRequest;
import com.velreren.t.utility.BaseApplication;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.StubServer;

@RunWith(RobolectricTestRunner.class)
public class HomeTimelineTest {
	@Rule
	public final AppDriver app = new AppDriver();

	@Before
	public void setUp() {
		NewMsg.init();
		BaseApplication.getNew = 0;
		app.logIn(1001);
	}


	private HomeTabAct home() {
		return app.launch(HomeTabAct.class);
	}

	/** Starts tab i of a home screen and waits for its first page. */
	private Activity tab(HomeTabAct home, int i) {
		// Waits for at least one data row. Tests that expect the load to fail call app.tab
		// directly, because this helper would wait forever.
		Activity act = app.tab(home, i);
		app.until(() -> rows(act) > 0);
		return act;
	}

	private static ListView list(Activity act) {
		return (ListView) act.findViewById(R.id.feedlist);
	}

	private static int rows(Activity act) {
		// The cast holds because every list here carries the refresh header, so its adapter is a
		// HeaderViewListAdapter.
		return ((HeaderViewListAdapter) list(act).getAdapter()).getWrappedAdapter().getCount();
	}

	/** The view of list row i (0 = first item, after the refresh header). */
	private static View row(Activity act, int i) {
		ListView lv = list(act);
		// Position 0 of the outer adapter is the refresh header, so data row i sits at i + 1.
		return lv.getAdapter().getView(i + 1, null, lv);
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private static String dialog() {
		// Reads the latest alert whether or not it is still showing. It fails if no alert was
		// created since the last reset.
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	private void click(Activity act, int id) {
		act.findViewById(id).performClick();
	}

	/** Gets every row's view down the list and back up, as scrolling does; true when a view of the last five rows was let go. */
	private static boolean lastRowsDroppedAfterScrollingBack(Activity act) {
		// Builds each row's view top to bottom, walks back up, then builds the last five again. A
		// view object that differs from the first pass means the adapter did not keep it. With 35
		// rows, rows 30 to 34 are compared, and fewer than five rows would give a negative index.
		ListAdapter rows = ((HeaderViewListAdapter) list(act).getAdapter()).getWrappedAdapter();
		int n = rows.getCount();
		View[] seen = new View[n];
		for (int i = 0; i < n; i++) seen[i] = rows.getView(i, null, list(act));
		for (int i = n - 1; i >= 0; i--) rows.getView(i, null, list(act));
		for (int i = n - 5; i < n; i++) if (rows.getView(i, null, list(act)) != seen[i]) return true;
		return false;
	}

	private void postBy(int uid, int n) {
		for (int i = 1; i <= n; i++) {
			// Posts get the texts "post 1" to "post n", so the newest of them reads "post n".
			app.server.post(uid, "post " + i, 0, 0, 0, null, null);
		}
	}

	// ---- one test per job ----

	@Test
	public void homeTabsSwitchRefreshAndCompose() {
		HomeTabAct home = home();
		Activity care = tab(home, 0);
		// Each radio button switches the tab host, and the indicator lines under the buttons
		// change visibility with the current tab.
		click(home, R.id.radio_button1);
		assertEquals(1, home.getTabHost().getCurrentTab());
		assertEquals(View.INVISIBLE, home.findViewById(R.id.line2).getVisibility());
		click(home, R.id.radio_button2);
		assertEquals(2, home.getTabHost().getCurrentTab());
		assertEquals(View.VISIBLE, home.findViewById(R.id.line1).getVisibility());
		click(home, R.id.radio_button0);
		assertEquals(0, home.getTabHost().getCurrentTab());

		app.server.post(1002, "fresh from bob", 0, 0, 0, null, null);
		// The top left button refreshes the current tab; the new feed must end up as the first
		// row.
		click(home, R.id.top_btn_left);
		app.until(() -> text(row(care, 0), R.id.feedCnt_tv).equals("fresh from bob"));

		// The top right button starts the compose screen.
		click(home, R.id.top_btn_right);
		assertEquals(QyIssueActivity.class.getName(), app.nextIntent().getComponent().getClassName());
	}

	@Test
	public void careTimelineShowsPagesAndEnds() {
		app.server.post(1002, "hello from bob", 0, 0, 0, null, null);
		Activity care = tab(home(), 0);
		View first = row(care, 0);
		assertTrue(text(first, R.id.feedacting).contains("bob"));
		assertEquals("hello from bob", text(first, R.id.feedCnt_tv));
		assertTrue(text(first, R.id.feedAppid_tv).startsWith("刚刚"));

		// User 1003's post must not appear in 1001's care list. Bob's thirty posts push the total
		// past one page.
		postBy(1003, 1);
		postBy(1002, 30);
		care.findViewById(R.id.refresh_Con).performClick();
		app.until(() -> text(row(care, 0), R.id.feedCnt_tv).equals("post 30"));
		// A page holds 25 rows, so after the refresh the list shows "post 30" down to "post 6".
		assertEquals(25, rows(care));
		int total = rows(care);
		click(care, R.id.more);
		app.until(() -> rows(care) > total);
		// alice's own and bob's feeds (4 seeded + 31), without carol's and without repeats
		assertEquals(35, rows(care));
		// Row 25 follows "post 6" and must be "post 5", showing that the second page continues
		// with no gap or repeat.
		assertEquals("post 5", text(row(care, 25), R.id.feedCnt_tv));
		shadowOf(list(care)).populateItems();
		// After the second page arrives, the selection moves to row 25, the first new row.
		assertEquals(25, list(care).getSelectedItemPosition());
		assertTrue(lastRowsDroppedAfterScrollingBack(care));

		// With nothing older left, "more" shows the end dialog at once, without a request to wait
		// for.
		click(care, R.id.more);
		assertEquals(care.getString(R.string.is_end_str), dialog());
		click(care, R.id.back2top);
		shadowOf(list(care)).populateItems();
		assertEquals(0, list(care).getSelectedItemPosition());
	}

	@Test
	public void topicTimelineShowsFeedsAboutSubscriptions() {
		// Two feeds by 1003 are on different resources, and only the one on 1000001 may show in
		// 1001's topic tab. The row names the resource, not just the author.
		app.server.post(1003, "Titanic again", 1000001, 2, 8, null, null);
		app.server.post(1003, "about Avatar", 1000002, 0, 0, null, null);
		Activity topic = tab(home(), 1);
		assertTrue(topic instanceof TopicAct);
		View first = row(topic, 0);
		assertEquals("Titanic again", text(first, R.id.feedCnt_tv));
		assertTrue(text(first, R.id.feedacting).contains("泰坦尼克号"));
		for (int i = 0; i < rows(topic); i++) {
			assertFalse(text(row(topic, i), R.id.feedCnt_tv).equals("about Avatar"));
		}
	}

	@Test
	public void guessListRecommendsFromRecordsAndOpensDetails() {
		Activity favor = tab(home(), 2);
		assertTrue(favor instanceof FavorAct);
		// alice likes the star Leonardo DiCaprio: Inception is recommended for him
		View first = row(favor, 0);
		// The source line names the liked star with a kind suffix; the pattern allows the padding
		// spaces around the name.
		assertTrue(text(first, R.id.sourceMovie_tv).matches("根据你喜欢 +莱昂纳多·迪卡普里奥 *\\(明星\\)向你推荐"));
		assertEquals("盗梦空间", text(first, R.id.guessMovie_tv));
		// Position 1 matches row 0 plus the header. A film recommendation opens TV details with
		// the resource id as action.
		list(favor).performItemClick(first, 1, 0);
		Intent tv = app.nextIntent();
		assertEquals(QyTvDetailsActivity.class.getName(), tv.getComponent().getClassName());
		assertEquals("1000003", tv.getAction());

		app.logIn(1002);
		Activity bobs = tab(home(), 2);
		for (int i = 0; i < rows(bobs); i++) {
			// For 1002 a row whose guess is a star opens star details. That screen gets its id as
			// the "aid" extra, not as the action.
			if (text(row(bobs, i), R.id.guessMovie_tv).equals("莱昂纳多·迪卡普里奥")) {
				list(bobs).performItemClick(row(bobs, i), i + 1, 0);
			}
		}
		Intent star = app.nextIntent();
		assertEquals(QyStarDetailsActivity.class.getName(), star.getComponent().getClassName());
		assertEquals("4000001", star.getStringExtra("aid"));
	}

	@Test
	public void guessListPagesAgainAfterAFailedMore() {
		// Forty extra resources share cid 1 and a country field, and a record ties 1001 to the
		// first of them. Together they make the guess list run longer than one 25-row page.
		for (int i = 0; i < 40; i++) {
			StubServer.Res r = new StubServer.Res();
			r.aid = 1100000 + i;
			r.cid = 1;
			r.name = "续集" + i;
			r.extra.put("country", "续国");
			app.server.res.put(r.aid, r);
		}
		StubServer.Rel seen = new StubServer.Rel();
		seen.uid = 1001;
		seen.id = 1100000;
		seen.status = 2;
		seen.time = System.currentTimeMillis();
		app.server.records.add(seen);
		Activity favor = tab(home(), 2);
		assertEquals(25, rows(favor));

		// An expired session makes the "more" request fail with the server's toast. After logging
		// in again, "more" must still load, so a failed page does not stop paging.
		BaseApplication.sessionid = "expired";
		click(favor, R.id.more);
		app.until(() -> "请先登录".equals(ShadowToast.getTextOfLatestToast()));
		app.logIn(1001);
		click(favor, R.id.more);
		app.until(() -> rows(favor) > 25);
		assertTrue(lastRowsDroppedAfterScrollingBack(favor));
	}

	@Test
	public void unreadBadgesShowAndClearWhenTabsAreRead() {
		app.server.post(1002, "bob posts", 0, 0, 0, null, null);
		app.server.post(1003, "on Titanic", 1000001, 0, 0, null, null);
		// Sets a server-side unread count for "rec". With the two posts, all three home badges
		// then have something to show.
		app.server.users.get(1001).unread.put("rec", 1);
		HomeTabAct home = home();
		int[] badges = {R.id.mycare_new, R.id.mytopic_new, R.id.myfavor_new};
		// Asks the server for new counts. The wait is for the last badge, and the loop then checks
		// that all three are visible.
		HttpRequest.sendNewCmd2Svr(home);
		app.until(() -> home.findViewById(R.id.myfavor_new).getVisibility() == View.VISIBLE);
		for (int id : badges) {
			assertEquals(View.VISIBLE, home.findViewById(id).getVisibility());
		}
		for (int i = 0; i < 3; i++) {
			// Opening each tab must clear that tab's badge.
			tab(home, i);
			int id = badges[i];
			app.until(() -> home.findViewById(id).getVisibility() == View.GONE);
		}
		// Lets the pending requests finish. The server's counters must then all be zero, so
		// reading a tab resets its count there too. The compared string follows the map's own
		// order.
		app.settle();
		assertEquals("{comment=0, attention=0, feed=0, msg=0, atme=0, rec=0, sub=0}",
				app.server.users.get(1001).unread.toString());
	}

	@Test
	public void glanceShowsPublicFeedAndAsksToLogIn() {
		// Both statics are cleared so the app is logged out, and the look button opens GlanceAct
		// without a session.
		BaseApplication.uid = null;
		BaseApplication.sessionid = null;
		Activity login = app.launch(LoginActivity.class);
		click(login, R.id.look_btn);
		Activity glance = app.next();
		assertTrue(glance instanceof GlanceAct);
		app.until(() -> rows(glance) == 6);
		assertEquals("建议增加夜间模式。", text(row(glance, 0), R.id.feedCnt_tv));
		String pls = glance.getString(R.string.app_loginpls_str);
		View au = row(glance, 1);
		// The row, the author icon and the poster each ask for login instead of opening a screen.
		// The reset between clicks makes each dialog() read come from its own click.
		list(glance).performItemClick(au, 2, 0);
		assertEquals(pls, dialog());
		ShadowAlertDialog.reset();
		au.findViewById(R.id.iconXS).performClick();
		assertEquals(pls, dialog());
		ShadowAlertDialog.reset();
		au.findViewById(R.id.posturlS_img).performClick();
		assertEquals(pls, dialog());
		assertEquals(null, app.nextIntent());
	}

	@Test
	public void feedRowOpensAuthorPosterAndDetail() {
		Activity care = tab(home(), 0);
		// newest first: fid 5 is bob's feed about 霸王别姬 (aid 1000004, a film)
		View au = row(care, 0);
		// The author icon opens the user screen, with the uid inside the "user" bundle extra.
		au.findViewById(R.id.iconXS).performClick();
		Intent user = app.nextIntent();
		assertEquals(QyUserDetailsActivity.class.getName(), user.getComponent().getClassName());
		assertEquals("1002", user.getBundleExtra("user").getString("uid"));

		// The poster opens the resource's details, with the resource id as the action.
		au.findViewById(R.id.posturlS_img).performClick();
		Intent detail = app.nextIntent();
		assertEquals(QyTvDetailsActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("1000004", detail.getAction());

		// The row itself opens the feed detail, with the fid as the action.
		list(care).performItemClick(au, 1, 0);
		Intent feed = app.nextIntent();
		assertEquals(QyFeedDetailActivity.class.getName(), feed.getComponent().getClassName());
		assertEquals("5", feed.getAction());
	}

	@Test
	public void aServiceCreatedAgainStillLoadsRowsAndImages() throws InterruptedException {
		// Runs the same image check once the service has been created again.
		app.restartService();
		rowImagesLoadThroughTheImageThread();
	}

	@Test
	public void rowImagesLoadThroughTheImageThread() {
		Activity care = tab(home(), 0);
		View au = row(care, 0);
		ImageView icon = (ImageView) au.findViewById(R.id.iconXS);
		ImageView poster = (ImageView) au.findViewById(R.id.posturlS_img);
		// Icon and poster load on their own thread, so the test waits until both have drawables.
		app.until(() -> icon.getDrawable() != null && poster.getDrawable() != null);
		assertTrue(icon.getDrawable().getIntrinsicWidth() > 0);
	}

	/** Native graphics, so that a body that is no picture decodes to nothing, as on a device. */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void anIconThatWasNoPictureLoadsOnceItIsOne() {
		app.server.users.get(1002).icon = "later.png";
		// The icon URL first serves bytes that are not an image, so with native graphics it
		// decodes to nothing.
		app.server.images.put("later.png", "不是图片".getBytes());
		Activity care = tab(home(), 0);
		// Lets the failed load run out before the bytes are swapped for a real image.
		app.settle();
		app.server.images.put("later.png", app.server.images.get("film.png"));
		click(care, R.id.refresh_Con);
		// After a refresh the same icon URL must be fetched again and shown, so a failed decode is
		// not kept as the final result.
		app.until(() -> {
			Drawable d = ((ImageView) row(care, 0).findViewById(R.id.iconXS)).getDrawable();
			return d != null && d.getIntrinsicWidth() > 0;
		});
	}

	// ---- rules and error paths ----

	@Test
	public void nonOkRepliesShowTheServerMessage() {
		BaseApplication.sessionid = "expired";
		HomeTabAct home = home();
		app.tab(home, 0);
		app.until(() -> "请先登录".equals(ShadowToast.getTextOfLatestToast()));
		// The toast is reset so that the second wait cannot be met by the first tab's toast.
		ShadowToast.reset();
		app.tab(home, 2);
		app.until(() -> "请先登录".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void failedRefreshEmptiesTheList() {
		Activity care = tab(home(), 0);
		// Clearing server sessions invalidates the login. A failed refresh then empties the list
		// instead of keeping the old rows.
		app.server.sessions.clear();
		care.findViewById(R.id.refresh_Con).performClick();
		app.until(() -> rows(care) == 0);
		assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void cachedFirstPageKeepsTheBadge() {
		tab(home(), 0);
		app.server.post(1002, "not yet seen", 0, 0, 0, null, null);
		// The first home screen's page serves as the cached first page. The new post and the
		// raised flag mean a newer feed exists unseen.
		NewMsg.hasNew_arry[0] = true;
		HomeTabAct home = home();
		Activity care = tab(home, 0);
		app.settle();
		// The second home screen shows the cached page, with the seeded fid 5 on top, and keeps
		// the badge because the new post has not been loaded.
		assertEquals("霸王别姬，不疯魔不成活。", text(row(care, 0), R.id.feedCnt_tv));
		assertEquals(View.VISIBLE, home.findViewById(R.id.mycare_new).getVisibility());
	}

	@Test
	public void aMorePageThatComesBackEmptyEndsTheList() {
		postBy(1002, 30);
		Activity care = tab(home(), 0);
		assertEquals(25, rows(care));
		// Every feed is deleted, so the next page comes back empty.
		for (StubServer.Feed f : app.server.feeds) f.deleted = true;
		click(care, R.id.more);
		app.settle();
		click(care, R.id.more);
		// After an empty page, "more" ends the list at once with the end dialog.
		assertEquals(care.getString(R.string.is_end_str), dialog());
	}

	@Test
	public void aForwardShowsItsOwnTextUnescaped() {
		StubServer.Feed bobs = null;
		for (StubServer.Feed f : app.server.feeds) if (f.fid == 5) bobs = f;
		// Bob forwards fid 5 with text containing & and < >. The row must show these characters as
		// typed, not as entities.
		app.server.post(1002, "转发 & <好>", 0, 0, 0, null, bobs);
		Activity care = tab(home(), 0);
		assertEquals("转发 & <好>", text(row(care, 0), R.id.rt_feedCnt_tv));
	}

	@Test
	public void aFeedAndItsAuthorCrossAParcel() {
		Feed feed = new Feed();
		feed.feedCnt = "hello";
		feed.feedUser = new User();
		feed.feedUser.uname = "bob";
		Parcel parcel = Parcel.obtain();
		feed.writeToParcel(parcel, 0);
		// Parcels are read from the current position, so it is moved back to the start after
		// writing.
		parcel.setDataPosition(0);
		assertEquals("bob", Feed.CREATOR.createFromParcel(parcel).feedUser.uname);
	}

	@Test
	public void deletedFeedRowShowsDeletedDialog() {
		Activity care = tab(home(), 0);
		View first = row(care, 0);
		// The fid goes in the broadcast as a string, and pump delivers the broadcast to the open
		// list.
		care.sendBroadcast(new Intent("ACTION_FEED_DELETED").putExtra("fid", "5"));
		app.pump();
		// After the broadcast, the deleted row shows the dialog and starts no detail screen.
		list(care).performItemClick(first, 1, 0);
		assertEquals(care.getString(R.string.feed_deleted_str), dialog());
		assertEquals(null, app.nextIntent());
	}
}
