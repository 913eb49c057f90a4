/*
 * These tests drive the film browser and the ranked list screens its rows open. Each tap on a
 * browser row starts a QyFvListActivity, which open takes with app.next and waits on until its
 * adapter has rows. rows renders every data row through the adapter to read rank and name as
 * drawn. tapRow clicks a row and returns the intent it started, which is checked for target
 * screen, id in the action and name extras. The second test never logs in, so the list request is
 * refused.
 */
package com.velreren.t;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;


import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FilmBrowserTest {
	@Rule
	public final AppDriver app = new AppDriver();


	/** Taps row id of from and waits for the list screen it opens to fill. */
	private QyFvListActivity open(Activity from, int id) {
		from.findViewById(id).performClick();
		QyFvListActivity list = (QyFvListActivity) app.next();
		ListView lv = (ListView) list.findViewById(R.id.feedlist);
		// The list fills asynchronously, and an empty adapter means the reply is not in yet.
		app.until(() -> lv.getAdapter().getCount() > 0);
		return list;
	}

	/** The rows as drawn: "rank name(cname)". */
	static List<String> rows(Activity a) {
		ListView lv = (ListView) a.findViewById(R.id.feedlist);
		List<String> l = new ArrayList<String>();
		List<String> ranks = texts(lv, R.id.rank_tv);
		List<String> names = texts(lv, R.id.itemName);
		// Ranks and names are paired by index. trim drops the joining space when a row has no rank
		// text.
		for (int i = 0; i < names.size(); i++) l.add((ranks.get(i) + " " + names.get(i)).trim());
		return l;
	}

	/** The text of view id in each data row of lv (headers and footers left out). */
	static List<String> texts(ListView lv, int id) {
		ListAdapter ad = lv.getAdapter();
		// With headers or footers set, the list wraps its adapter. Unwrapping makes index 0 the
		// first data row and leaves the extra views out.
		if (ad instanceof HeaderViewListAdapter) ad = ((HeaderViewListAdapter) ad).getWrappedAdapter();
		List<String> l = new ArrayList<String>();
		// Passing a null convertView builds a fresh view for each row, so the result does not
		// depend on which rows are on screen.
		for (int i = 0; i < ad.getCount(); i++) l.add(((TextView) ad.getView(i, null, lv).findViewById(id)).getText().toString());
		return l;
	}

	/** Clicks the row at position of lv (counting headers) the way the list does. */
	static void click(ListView lv, int position) {
		// Calls the list's item click listener with a freshly built row view. The position indexes
		// lv.getAdapter(), so it counts any header views.
		lv.performItemClick(lv.getAdapter().getView(position, null, lv), position, 0);
	}

	private Intent tapRow(Activity a, int position) {
		click((ListView) a.findViewById(R.id.feedlist), position);
		// Returns the intent the click started, without launching that screen.
		return app.nextIntent();
	}

	@Test
	public void eachRowOpensItsRankedListAndARowOpensItsScreen() {
		app.logIn(1001);
		// The feed is on resource 4000003, the id that the star list's first row later carries.
		app.server.post(1002, "喜剧之王也好看", 4000003, 0, 0, null, null);
		QyFvBrowserActivity b = app.launch(QyFvBrowserActivity.class);

		QyFvListActivity rec = open(b, R.id.fv_recom_layout);
		assertEquals("推荐影视", ((TextView) rec.findViewById(R.id.title_text)).getText().toString());
		// Only the first three recommended rows are compared.
		assertEquals(Arrays.asList("1 泰坦尼克号(电影)", "2 霸王别姬(电影)", "3 今天看什么(话题)"), rows(rec).subList(0, 3));
		Intent tv = tapRow(rec, 0);
		assertEquals(QyTvDetailsActivity.class.getName(), tv.getComponent().getClassName());
		// The tapped row's resource id travels as the intent action.
		assertEquals("1000001", tv.getAction());

		assertEquals(Arrays.asList("1 泰坦尼克号(电影)", "2 霸王别姬(电影)", "3 阿凡达(电影)", "4 盗梦空间(电影)", "5 大话西游(电影)"),
				rows(open(b, R.id.fv_ec_layout)));
		assertEquals(Arrays.asList("1 霸王别姬(电影)", "2 武林外传(电视剧)", "3 大话西游(电影)", "4 快乐大本营(综艺)"),
				rows(open(b, R.id.local_layout)));

		QyFvListActivity topics = open(b, R.id.hot_subject_layout);
		assertEquals(Arrays.asList("1 今天看什么(话题)", "2 意见反馈(话题)", "3 经典台词(话题)"), rows(topics));
		// Row 1 is "意见反馈". It carries its id as the action and its name as the "topic" extra.
		Intent topic = tapRow(topics, 1);
		assertEquals(QyTopicDetail.class.getName(), topic.getComponent().getClassName());
		assertEquals("3000083", topic.getAction());
		assertEquals("意见反馈", topic.getStringExtra("topic"));

		// The hot row opens a discussion screen rather than a list. That screen's own rows then
		// open the star and film lists.
		b.findViewById(R.id.fv_hot_layout).performClick();
		Activity discuss = app.next();
		QyFvListActivity stars = open(discuss, R.id.fv_discuss_star);
		assertEquals(Arrays.asList("1 周星驰(明星)", "2 莱昂纳多·迪卡普里奥(明星)", "3 张国荣(明星)"), rows(stars));
		Intent star = tapRow(stars, 0);
		assertEquals(QyStarDetailsActivity.class.getName(), star.getComponent().getClassName());
		assertEquals("4000003", star.getAction());
		assertEquals("周星驰", star.getStringExtra("star_name"));
		assertEquals(Arrays.asList("1 泰坦尼克号(电影)", "2 霸王别姬(电影)", "3 阿凡达(电影)"),
				rows(open(discuss, R.id.fv_discuss_film)).subList(0, 3));
	}

	@Test
	public void aRefusedListShowsTheServersMessage() {
		// No login here, so the server refuses the list. The toast carries its message and the
		// list stays empty.
		QyFvBrowserActivity b = app.launch(QyFvBrowserActivity.class);
		b.findViewById(R.id.fv_recom_layout).performClick();
		QyFvListActivity list = (QyFvListActivity) app.next();
		app.until(() -> "请先登录".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, ((ListView) list.findViewById(R.id.feedlist)).getAdapter().getCount());
	}
}
