/*
 * Runs searches from QySearchActivity against StubServer and checks the result list, the screen
 * each row opens, and the dialogs or toasts shown. search taps the editor, picks a kind button,
 * types the keyword and submits, then takes the started QySearchResultActivity and lets its reply
 * settle. Results come in pages of 25 with a More footer, and an empty further page shows an end
 * dialog. dialogText reads only a dialog that is still showing, so an old dismissed one does not
 * count.
 */
package com.velreren.t;

import static com.velreren.t.FilmBrowserTest.click;
import static com.velreren.t.FilmBrowserTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.velreren.t.issue.QyFeedDetailActivity;
import com.velreren.t.utility.BaseApplication;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.StubServer;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {
	@Rule
	public final AppDriver app = new AppDriver();

	@Before
	public void logIn() {
		app.logIn(1001);
	}

	/** Searches for keyword as kind (search_film, search_feed, search_user) from the search tab; returns the result list. */
	private ListView search(int kind, String keyword) {
		QySearchActivity s = app.launch(QySearchActivity.class);
		// Tapping the editor is what shows the kind buttons and the soft keyboard; the kind must
		// be chosen before submitting.
		s.findViewById(R.id.searchEditor).performClick();
		assertEquals(View.VISIBLE, s.findViewById(R.id.buttonGroupLayout).getVisibility());
		assertTrue(shadowOf((InputMethodManager) s.getSystemService(Context.INPUT_METHOD_SERVICE)).isSoftInputVisible());
		s.findViewById(kind).performClick();
		((EditText) s.findViewById(R.id.searchEditor)).setText(keyword);
		s.findViewById(R.id.search_btn).performClick();
		QySearchResultActivity r = (QySearchResultActivity) app.next();
		assertEquals("搜索结果", ((TextView) r.findViewById(R.id.title_text)).getText().toString());
		ListView lv = (ListView) r.findViewById(R.id.feedlist);
		// settle lets the search reply fill the list before rows are read.
		app.settle();
		return lv;
	}

	private static String dialogText() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// Returning null for a dismissed dialog keeps an earlier search's message from being read
		// as this one's.
		return d == null || !d.isShowing() ? null : shadowOf(d).getMessage().toString();
	}

	@Test
	public void filmsFeedsAndUsersListWhatMatchesAndOpenTheirScreens() {
		// The spaces around the keyword do not stop the film from matching.
		ListView films = search(R.id.search_film, " 泰坦 ");
		assertEquals(Arrays.asList("泰坦尼克号(电影)"), texts(films, R.id.itemName));
		click(films, 0);
		Intent tv = app.nextIntent();
		assertEquals(QyTvDetailsActivity.class.getName(), tv.getComponent().getClassName());
		// A film row passes the film's aid as the intent action, a feed row the feed id.
		assertEquals("1000001", tv.getAction());

		ListView feeds = search(R.id.search_feed, "好片");
		assertEquals(Arrays.asList("周末有什么好片推荐？"), texts(feeds, R.id.feedCnt_tv));
		click(feeds, 0);
		Intent feed = app.nextIntent();
		assertEquals(QyFeedDetailActivity.class.getName(), feed.getComponent().getClassName());
		assertEquals("2", feed.getAction());

		// Upper-case BO still matches bob.
		ListView users = search(R.id.search_user, "BO");
		assertEquals(Arrays.asList("bob"), texts(users, R.id.user_name));
		click(users, 0);
		Intent user = app.nextIntent();
		assertEquals(QyUserDetailsActivity.class.getName(), user.getComponent().getClassName());
		assertEquals("1002", user.getBundleExtra("user").getString("uid"));
	}

	@Test
	public void noMatchShowsNoneResultAndARefusalShowsTheServersMessage() {
		ListView films = search(R.id.search_film, "zzz");
		assertEquals(Collections.emptyList(), texts(films, R.id.itemName));
		assertEquals("没有找到结果", dialogText());
		// Dismissed so that, had the feed search shown nothing, dialogText would return null
		// instead of the film search's message.
		ShadowAlertDialog.getLatestAlertDialog().dismiss();
		ListView feeds = search(R.id.search_feed, "zzz");
		assertEquals(Collections.emptyList(), texts(feeds, R.id.feedCnt_tv));
		assertEquals("没有找到结果", dialogText());

		// An unknown session id makes the server refuse, and its message is shown as a toast
		// rather than a dialog.
		BaseApplication.sessionid = "expired";
		search(R.id.search_user, "bob");
		assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void moreLoadsTheNextPageUntilTheEnd() {
		// 26 matching films and 26 matching feeds by 1002 make one full page of 25 plus one row on
		// the next.
		for (int i = 0; i < 26; i++) {
			StubServer.Res r = new StubServer.Res();
			r.aid = 1100000 + i;
			r.cid = 1;
			r.name = "续集" + i;
			r.alias = "";
			app.server.res.put(r.aid, r);
			app.server.post(1002, "续集观后感" + i, 0, 0, 0, null, null);
		}
		ListView films = search(R.id.search_film, "续集");
		assertEquals(25, texts(films, R.id.itemName).size());
		more(films);
		// After one More the list holds 26 rows, and index 25 is the 26th film, 续集25.
		assertEquals("续集25(电影)", texts(films, R.id.itemName).get(25));
		more(films);
		// The second More gets an empty page, which shows the end dialog.
		assertEquals("没有更多了", dialogText());

		ListView feeds = search(R.id.search_feed, "观后感");
		assertEquals(25, texts(feeds, R.id.feedCnt_tv).size());
		more(feeds);
		// Feeds come newest first, so the 26th row is the first one posted, number 0.
		assertEquals("续集观后感0", texts(feeds, R.id.feedCnt_tv).get(25));
	}

	/** Taps More in the list's footer and waits for the answer. */
	private void more(ListView lv) {
		// The footer is the adapter's last position; getView builds it afresh and its more control
		// is clicked there.
		lv.getAdapter().getView(lv.getAdapter().getCount() - 1, null, lv).findViewById(R.id.more).performClick();
		app.settle();
	}
}
