/*
 * Checks the detail screens for a film, a star and a topic, and the film discussion list, against
 * the stub server. Each screen is opened with its id as the intent action plus at most one extra.
 * Each test waits for loaded text, then toggles subscribe, viewed, wish or like controls. Those
 * changes are confirmed twice: in the drawable resource ids the screen shows and in the server's
 * records and subs lists. Buttons that open the compose screen are checked through the static
 * iSearchObjParameter they fill in before starting it.
 */
package com.velreren.t;

import static com.velreren.t.AppDriver.text;
import static com.velreren.t.FilmBrowserTest.rows;
import static com.velreren.t.FilmBrowserTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.velreren.t.act.DiscussFeedListAct;
import com.velreren.t.issue.QyIssueActivity;
import com.velreren.t.utility.BaseApplication;
import com.velreren.t.web.WebAct;

import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;

import stubs.StubServer;

@RunWith(RobolectricTestRunner.class)
public class DetailsTest {
	@Rule
	public final AppDriver app = new AppDriver();


	private <T extends Activity> T open(Class<T> cls, String aid, String key, String value) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), cls).setAction(aid);
		// A null key sends no extra; only the film screen is opened that way.
		if (key != null) intent.putExtra(key, value);
		return app.launch(intent, null);
	}

	private static int resId(Drawable d) {
		return shadowOf(d).getCreatedFromResId();
	}

	private static int leftIcon(Activity a, int id) {
		// Index 0 of getCompoundDrawables is the left drawable; a TextView without one makes resId
		// fail on null.
		return resId(((TextView) a.findViewById(id)).getCompoundDrawables()[0]);
	}

	/** The status of uid's view record of aid on the server (0: none). */
	private int record(int uid, int aid) {
		// The first matching record wins, and no match gives 0.
		for (StubServer.Rel r : app.server.records) if (r.uid == uid && r.id == aid) return r.status;
		return 0;
	}

	private boolean subscribed(int uid, int aid) {
		for (StubServer.Rel r : app.server.subs) if (r.uid == uid && r.id == aid) return true;
		return false;
	}

	/** Taps id, checks that it opened compose mode 4 about aid. */
	private void assertDiscuss(Activity a, int id, String aid) {
		a.findViewById(id).performClick();
		assertEquals(QyIssueActivity.class.getName(), app.nextIntent().getComponent().getClassName());
		// The parameters live in a static field, so they are read straight after the click, before
		// any other compose launch can overwrite them.
		assertEquals(4, QyIssueActivity.iSearchObjParameter.Create_Issue_Type);
		assertEquals(aid, QyIssueActivity.iSearchObjParameter.aid);
	}

	@Test
	public void tvDetailsShowSubscribeMarkAndOpenTheirScreens() {
		app.logIn(1001);
		QyTvDetailsActivity a = open(QyTvDetailsActivity.class, "1000001", null, null);
		app.until(() -> text(a, R.id.movie_name).equals("泰坦尼克号"));
		assertEquals("8.5分", text(a, R.id.rating_score));
		assertEquals(Arrays.asList("2", "0", "1"), Arrays.asList(text(a, R.id.viewed_Count), text(a, R.id.wish_Count), text(a, R.id.listen_Count)));
		assertEquals("詹姆斯·卡梅隆", text(a, R.id.director_Name));
		assertEquals("莱昂纳多·迪卡普里奥/凯特·温斯莱特", text(a, R.id.lead_name));
		assertEquals("剧情/爱情 美国 英语 1997-12-19", text(a, R.id.type_Name) + " " + text(a, R.id.country_Name) + " "
				+ text(a, R.id.language_Name) + " " + text(a, R.id.showTime_Name));
		assertEquals("盗梦空间", text(a, R.id.reconmmend1));
		app.until(() -> ((ImageView) a.findViewById(R.id.movie_img)).getDrawable() != null);
		a.findViewById(R.id.movie_img).performClick();
		assertEquals(WebAct.class.getName(), app.nextIntent().getComponent().getClassName());

		View listen = a.findViewById(R.id.listen_state);
		// The check background means user 1001 starts subscribed to this film; each tap flips the
		// state on the server as well as on screen.
		assertEquals(R.drawable.listen_check_bg, resId(listen.getBackground()));
		listen.performClick();
		app.until(() -> resId(listen.getBackground()) == R.drawable.listen_btn_bg);
		assertFalse(subscribed(1001, 1000001));
		listen.performClick();
		app.until(() -> resId(listen.getBackground()) == R.drawable.listen_check_bg);
		assertTrue(subscribed(1001, 1000001));

		assertEquals(R.drawable.icon_looked_selector2, leftIcon(a, R.id.btn_viewed));
		a.findViewById(R.id.btn_wish).performClick();
		// Marking wish moves the record to status 1 and clears the viewed icon; marking viewed
		// then moves it to 2, and tapping viewed again removes the record.
		app.until(() -> leftIcon(a, R.id.btn_wish) == R.drawable.hook);
		assertEquals(R.drawable.seen_little_selector, leftIcon(a, R.id.btn_viewed));
		assertEquals(1, record(1001, 1000001));
		a.findViewById(R.id.btn_viewed).performClick();
		app.until(() -> leftIcon(a, R.id.btn_viewed) == R.drawable.icon_looked_selector2);
		assertEquals(R.drawable.want_see_little_selector, leftIcon(a, R.id.btn_wish));
		assertEquals(2, record(1001, 1000001));
		a.findViewById(R.id.btn_viewed).performClick();
		app.until(() -> leftIcon(a, R.id.btn_viewed) == R.drawable.seen_little_selector);
		assertEquals(0, record(1001, 1000001));

		a.findViewById(R.id.storyCon).performClick();
		Activity story = app.next();
		app.until(() -> text(story, R.id.summary).startsWith("一艘豪华邮轮"));
		assertEquals("剧情简介", text(story, R.id.title_text));

		a.findViewById(R.id.reconmmend_Title_frame).performClick();
		Activity films = app.next();
		assertEquals("精彩推荐", text(films, R.id.title_text));
		assertEquals(Arrays.asList("盗梦空间(电影)", "阿凡达(电影)", "霸王别姬(电影)"), rows(films).subList(0, 3));
		a.findViewById(R.id.reconmmendImg1).performClick();
		// The recommended film opens with its id as the intent action.
		assertEquals("1000003", app.nextIntent().getAction());

		a.findViewById(R.id.discussCon).performClick();
		Intent discuss = app.nextIntent();
		assertEquals(DiscussFeedListAct.class.getName(), discuss.getComponent().getClassName());
		assertEquals("1000001", discuss.getStringExtra("aid"));
		assertDiscuss(a, R.id.btn_listen, "1000001");
	}

	@Test
	public void starDetailsShowSubscribeLikeAndOpenBiographyAndWorks() {
		app.logIn(1001);
		QyStarDetailsActivity a = open(QyStarDetailsActivity.class, "4000001", "star_name", "莱昂纳多·迪卡普里奥");
		app.until(() -> text(a, R.id.star_name).equals("莱昂纳多·迪卡普里奥"));
		assertEquals(Arrays.asList("1", "0", "男", "天蝎座", "183cm", "1974-11-11", "演员/制片人", "美国", "环保", "9.0分"),
				Arrays.asList(text(a, R.id.like_count), text(a, R.id.listen_count), text(a, R.id.star_sex),
						text(a, R.id.star_constellation), text(a, R.id.star_height), text(a, R.id.star_bornTime),
						text(a, R.id.star_Job), text(a, R.id.star_nation), text(a, R.id.star_hobby), text(a, R.id.rating_score)));

		View listen = a.findViewById(R.id.listen_state);
		listen.performClick();
		app.until(() -> resId(listen.getBackground()) == R.drawable.listen_check_bg);
		assertTrue(subscribed(1001, 4000001));
		CheckBox like = (CheckBox) a.findViewById(R.id.btn_like);
		// The like box starts checked; unticking removes the record and ticking again stores
		// status 3.
		assertTrue(like.isChecked());
		like.performClick();
		app.until(() -> record(1001, 4000001) == 0);
		like.performClick();
		app.until(() -> record(1001, 4000001) == 3);

		a.findViewById(R.id.infoCon).performClick();
		Activity bio = app.next();
		app.until(() -> text(bio, R.id.summary).startsWith("美国演员"));
		assertEquals("明星资料", text(bio, R.id.title_text));
		a.findViewById(R.id.reconmmend_Title_frame).performClick();
		Activity works = app.next();
		assertEquals("作品", text(works, R.id.title_text));
		assertEquals(Arrays.asList("泰坦尼克号(电影)", "盗梦空间(电影)"), rows(works));
	}

	@Test
	public void topicDetailsShowHeaderSubscribeFeedsAndDiscuss() {
		app.logIn(1002);
		QyTopicDetail a = open(QyTopicDetail.class, "3000001", "topic", "今天看什么");
		app.until(() -> text(a, R.id.toptic_name).equals("今天看什么(话题)"));
		assertEquals("1", text(a, R.id.viewed_Count));
		assertEquals("2", text(a, R.id.wish_Count));
		assertEquals("创建者：alice", text(a, R.id.topic_creator_label));
		app.until(() -> ((ImageView) a.findViewById(R.id.movie_img)).getDrawable() != null);
		assertEquals(Arrays.asList("周末有什么好片推荐？"), texts((ListView) a.findViewById(R.id.feedlist), R.id.feedCnt_tv));

		CheckBox listen = (CheckBox) a.findViewById(R.id.listen_state);
		assertFalse(listen.isChecked());
		listen.performClick();
		app.until(() -> subscribed(1002, 3000001));
		assertDiscuss(a, R.id.comment_button, "3000001");
	}

	@Test
	public void aFailedMoreOnATopicIsAskedForAgain() {
		for (int i = 1; i <= 30; i++) app.server.post(1002, "话题 " + i, 3000001, 0, 0, null, null);
		app.logIn(1001);
		QyTopicDetail a = open(QyTopicDetail.class, "3000001", "topic", "今天看什么");
		ListView feeds = (ListView) a.findViewById(R.id.feedlist);
		// 30 extra topic feeds fill the first page of 25, newest first, so the page holds posts 30
		// down to 6.
		app.until(() -> texts(feeds, R.id.feedCnt_tv).size() == 25);
		// An invalid session makes the next request fail with the login toast instead of returning
		// a page.
		BaseApplication.sessionid = "expired";
		a.findViewById(R.id.more).performClick();
		app.until(() -> "请先登录".equals(ShadowToast.getTextOfLatestToast()));
		app.logIn(1001);
		a.findViewById(R.id.more).performClick();
		app.until(() -> texts(feeds, R.id.feedCnt_tv).size() > 25);
		// After logging in again, the same page is asked for once more: index 25 is post 5, the
		// next one after the first page, so no page was skipped.
		assertEquals("话题 5", texts(feeds, R.id.feedCnt_tv).get(25));
	}

	@Test
	public void aRestoredTopicSubscriptionIsNotSentAgainAndUncheckingCancelsIt() {
		app.logIn(1001);
		QyTopicDetail a = open(QyTopicDetail.class, "3000001", "topic", "今天看什么");
		CheckBox listen = (CheckBox) a.findViewById(R.id.listen_state);
		app.until(() -> listen.isChecked());
		// settle runs any pending work after the box shows the restored state, proving that
		// restoring it did not send a toggle that would cancel the subscription.
		app.settle();
		assertTrue(subscribed(1001, 3000001));
		listen.performClick();
		app.until(() -> !subscribed(1001, 3000001));
	}

	@Test
	public void aTopicTickedHereCanBeUntickedAfterComingBack() {
		app.logIn(1002);
		QyTopicDetail a = open(QyTopicDetail.class, "3000001", "topic", "今天看什么");
		CheckBox listen = (CheckBox) a.findViewById(R.id.listen_state);
		app.until(() -> text(a, R.id.toptic_name).equals("今天看什么(话题)"));
		listen.performClick();
		app.until(() -> subscribed(1002, 3000001));
		Instrumentation system = ShadowInstrumentation.getInstrumentation();
		// Stop, restart and start replay returning to the screen; the box's state afterwards must
		// still let one tap cancel the subscription.
		system.callActivityOnStop(a);
		system.callActivityOnRestart(a);
		system.callActivityOnStart(a);
		app.settle();
		listen.performClick();
		app.until(() -> !subscribed(1002, 3000001));
	}

	@Test
	public void discussionListRefreshesAndPages() {
		app.logIn(1001);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), DiscussFeedListAct.class).putExtra("aid", "1000001").putExtra("name", "泰坦尼克号");
		Activity a = app.launch(intent, null);
		ListView lv = (ListView) a.findViewById(R.id.feedlist);
		app.until(() -> texts(lv, R.id.feedCnt_tv).size() == 1);
		assertEquals("又看了一遍泰坦尼克号，还是哭了。", texts(lv, R.id.feedCnt_tv).get(0));
		assertEquals("泰坦尼克号", text(a, R.id.top_btn_left));

		for (int i = 0; i < 25; i++) app.server.post(1003, "第" + i + "遍", 1000001, 0, 0, null, null);
		lv.getAdapter().getView(0, null, lv).findViewById(R.id.refresh_Con).performClick();
		// The 25 new posts replace the single feed on refresh, newest first.
		app.until(() -> texts(lv, R.id.feedCnt_tv).size() == 25);
		assertEquals("第24遍", texts(lv, R.id.feedCnt_tv).get(0));
		View footer = lv.getAdapter().getView(lv.getAdapter().getCount() - 1, null, lv);
		assertEquals(View.VISIBLE, footer.getVisibility());
		footer.findViewById(R.id.more).performClick();
		app.until(() -> texts(lv, R.id.feedCnt_tv).size() == 26);
		// The second page holds the older feed at index 25; asking for more after that shows the
		// no-more dialog instead of loading.
		assertEquals("又看了一遍泰坦尼克号，还是哭了。", texts(lv, R.id.feedCnt_tv).get(25));
		footer.findViewById(R.id.more).performClick();
		assertEquals("没有更多了", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		a.findViewById(R.id.top_btn_right).performClick();
		assertEquals(4, QyIssueActivity.iSearchObjParameter.Create_Issue_Type);
		assertEquals("1000001", QyIssueActivity.iSearchObjParameter.aid);
	}
}
