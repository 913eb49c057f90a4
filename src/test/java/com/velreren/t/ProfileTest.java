/*
 * Checks the user profile screen and the My tab against StubServer while logged in as 1001.
 * profile opens QyUserDetailsActivity with the same user bundle other screens send, then waits
 * until the async load has filled in the name. The follow test toggles the checkbox and reads both
 * the server's relations and a freshly opened profile, so the fans count and checkbox state are
 * proven to come back from the server. The other tests seed unread counters on the server user and
 * expect opening each list to reset them to 0.
 */
package com.velreren.t;

import static com.velreren.t.AppDriver.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;

import com.velreren.t.act.LikesAct;
import com.velreren.t.act.MentionMeAct;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest {
	@Rule
	public final AppDriver app = new AppDriver();

	@Before
	public void logIn() {
		// Every test here runs as user 1001, so "own profile" means uid 1001.
		app.logIn(1001);
	}

	/** Opens the profile of uid the way the app does, and waits until its name shows. */
	private QyUserDetailsActivity profile(String uid, String uname) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), QyUserDetailsActivity.class);
		Bundle user = new Bundle();
		user.putString("uid", uid);
		user.putString("uname", uname);
		QyUserDetailsActivity a = app.launch(intent.putExtra("user", user), null);
		// The name only appears after the server replies, so until is what makes the later
		// assertions see loaded data.
		app.until(() -> uname.equals(text(a, R.id.user_name)));
		return a;
	}

	private boolean follows(int uid, int id) {
		// Reads under the server's monitor, the same lock UserListsTest holds when seeding
		// relations, so a follow request handled meanwhile does not change the list during the
		// stream.
		synchronized (app.server) {
			// Rel uid is the follower and id the followed user: follows(1001, 1003) means 1001
			// follows 1003.
			return app.server.follows.stream().anyMatch(f -> f.uid == uid && f.id == id);
		}
	}

	@Test
	public void otherUsersProfileShowsTheirDataAndOpensSharedLikes() {
		QyUserDetailsActivity a = profile("1002", "bob");
		// Expected values are bob's seeded data; the three bracketed counts are the sizes of his
		// listen, looked and star lists.
		assertEquals("上海", text(a, R.id.user_address));
		assertEquals("狮子座", text(a, R.id.user_constellation));
		assertEquals("1", text(a, R.id.fans_count));
		assertEquals("1", text(a, R.id.attention_count));
		assertEquals("2", text(a, R.id.share_count));
		assertEquals("(2)", text(a, R.id.fcListenCount));
		assertEquals("(2)", text(a, R.id.fcLookedCount));
		assertEquals("(1)", text(a, R.id.fcStarCount));
		// Checked because 1001 already follows bob, and the mention and reply row is hidden on
		// someone else's profile.
		assertTrue(((CheckBox) a.findViewById(R.id.attention_state)).isChecked());
		assertEquals(View.GONE, a.findViewById(R.id.referto_user).getVisibility());
		ImageView face = (ImageView) a.findViewById(R.id.user_info_face);
		// The avatar is loaded after the text, so its drawable needs its own wait.
		app.until(() -> face.getDrawable() != null);

		assertEquals("泰坦尼克号", text(a, R.id.reconmmend1));
		// The recommendation title opens LikesAct with the films both users like, one here.
		a.findViewById(R.id.reconmmend_Title_frame).performClick();
		Activity likes = app.next();
		assertTrue(likes instanceof LikesAct);
		ListView list = (ListView) likes.findViewById(R.id.movielist);
		assertEquals(1, list.getAdapter().getCount());
		list.performItemClick(null, 0, 0);
		// The film row starts its details with the film's aid as the intent action.
		assertEquals("1000001", app.nextIntent().getAction());
	}

	@Test
	public void followAndUnfollowChangeTheServerAndTheNextLoad() {
		// Holding the server-side user lets the test read the unread counter that following
		// raises.
		StubServer.User carol = app.server.users.get(1003);
		QyUserDetailsActivity a = profile("1003", "carol");
		CheckBox follow = (CheckBox) a.findViewById(R.id.attention_state);
		assertFalse(follow.isChecked());
		assertEquals("0", text(a, R.id.fans_count));

		follow.performClick();
		app.until(() -> follows(1001, 1003));
		// A new follower raises the followed user's unread attention count by one, from none to 1.
		assertEquals(Integer.valueOf(1), carol.unread.get("attention"));
		// A fresh profile is opened because only a reload shows the server's new fans count; the
		// old checkbox reference is replaced for the same reason.
		a = profile("1003", "carol");
		assertEquals("1", text(a, R.id.fans_count));
		follow = (CheckBox) a.findViewById(R.id.attention_state);
		assertTrue(follow.isChecked());

		// Clicking the checked box unfollows, and the next profile shows 0 fans again.
		follow.performClick();
		app.until(() -> !follows(1001, 1003));
		a = profile("1003", "carol");
		assertEquals("0", text(a, R.id.fans_count));
		assertFalse(((CheckBox) a.findViewById(R.id.attention_state)).isChecked());
	}

	@Test
	public void ownProfileShowsMentionAndReplyRowsThatOpenTheirLists() {
		StubServer.User me = app.server.users.get(1001);
		// Seeding unread counts before opening makes the mention and reply badges show 2 and 1.
		me.unread.put("atme", 2);
		me.unread.put("comment", 1);
		QyUserDetailsActivity a = profile("1001", "alice");
		// On one's own profile the mention and reply row shows and the follow checkbox is hidden.
		assertEquals(View.VISIBLE, a.findViewById(R.id.referto_user).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.attention_state).getVisibility());
		assertEquals("2", text(a, R.id.refer_me_count));
		assertEquals("1", text(a, R.id.reply_me_count));

		a.findViewById(R.id.atmeCon).performClick();
		assertEquals(MentionMeAct.class.getName(), app.nextIntent().getComponent().getClassName());
		a.findViewById(R.id.answermeCon).performClick();
		Intent comments = app.nextIntent();
		assertEquals(CommentListActivity.class.getName(), comments.getComponent().getClassName());
		// The reply list is started with no feed bundle.
		assertNull(comments.getBundleExtra("feed"));
		// Opening the two lists resets the server's counters; the reset happens asynchronously,
		// hence the wait.
		app.until(() -> me.unread.get("atme") == 0 && me.unread.get("comment") == 0);
	}

	@Test
	public void myTabRowsOpenTheirScreensAndClearTheirCounts() {
		StubServer.User me = app.server.users.get(1001);
		me.unread.put("atme", 2);
		me.unread.put("comment", 1);
		me.unread.put("attention", 3);
		QitanTabActivity host = app.launch(QitanTabActivity.class);
		// Tab index 2 is the My tab.
		Activity my = app.tab(host, 2);
		// The fans badge shows the unread attention count, 3 here, once the tab's load has
		// finished.
		app.until(() -> "3".equals(text(my, R.id.fans_count)));

		my.findViewById(R.id.user_name).performClick();
		Intent own = app.nextIntent();
		assertEquals(QyUserDetailsActivity.class.getName(), own.getComponent().getClassName());
		assertEquals("1001", own.getBundleExtra("user").getString("uid"));

		my.findViewById(R.id.atmeCon).performClick();
		assertEquals(MentionMeAct.class.getName(), app.nextIntent().getComponent().getClassName());
		my.findViewById(R.id.answermeCon).performClick();
		Intent replies = app.nextIntent();
		assertEquals(CommentListActivity.class.getName(), replies.getComponent().getClassName());
		// The action names the screen the reply list was opened from.
		assertEquals("MyQitanActivity", replies.getAction());
		my.findViewById(R.id.fansCon).performClick();
		Intent fans = app.nextIntent();
		assertEquals(AttentionActivity.class.getName(), fans.getComponent().getClassName());
		// ACTIVITY_TYPE 4 opens the fans list, as UserListsTest also uses it.
		assertEquals(4, fans.getIntExtra("ACTIVITY_TYPE", 0));

		app.until(() -> me.unread.get("atme") == 0 && me.unread.get("comment") == 0 && me.unread.get("attention") == 0);
		assertEquals("0", text(my, R.id.refer_me_count));
		assertEquals("0", text(my, R.id.reply_me_count));
		assertEquals("0", text(my, R.id.fans_count));
		// With the attention count back at 0 the new-fans marker is hidden.
		assertEquals(View.GONE, my.findViewById(R.id.fans_new).getVisibility());
	}
}
