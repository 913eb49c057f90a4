/*
 * The main tab screen must hold five tabs in a fixed order, each starting its own screen, with the
 * "my" label on the third indicator. Two mentions of 1001 posted before login must show as a count
 * and badge on the my screen. They must also light the badges on the my and home tab indicators.
 */
package com.velreren.t;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import com.velreren.t.act.HomeTabAct;

import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainTabsTest {
	@Rule
	public final AppDriver app = new AppDriver();

	@Test
	public void fiveTabsInOrderAndTheUnreadCountsShowOnTheMyAndHomeTabs() {
		// bob mentions alice twice
		app.server.post(1002, "@alice 你好", 0, 0, 0, null, null);
		app.server.post(1002, "@alice 再见", 0, 0, 0, null, null);
		app.logIn(1001);

		QitanTabActivity tabs = app.launch(QitanTabActivity.class);
		List<TabHost.TabSpec> specs = app.tabs(tabs);
		assertEquals(5, specs.size());
		Class<?>[] screens = { HomeTabAct.class, QyFvBrowserActivity.class, MyQitanActivity.class,
				QySearchActivity.class, MoreActivity.class };
		for (int i = 0; i < 5; i++) {
			assertEquals(screens[i].getName(), app.tabIntent(tabs, i).getComponent().getClassName());
		}
		assertEquals(tabs.getString(R.string.my),
				((TextView) shadowOf(specs.get(2)).getIndicatorAsView().findViewById(R.id.main_tab_text)).getText().toString());

		app.tab(tabs, 0);
		MyQitanActivity my = (MyQitanActivity) app.tab(tabs, 2);
		TextView mentions = (TextView) my.findViewById(R.id.refer_me_count);
		// The mention count arrives asynchronously, and "contains" lets the view hold text around
		// the number.
		app.until(() -> mentions.getText().toString().contains("2"));
		assertEquals(View.VISIBLE, my.findViewById(R.id.atme_new).getVisibility());
		// Only mentions are unread, so the fans badge stays hidden.
		assertEquals(View.GONE, my.findViewById(R.id.fans_new).getVisibility());
		assertEquals(View.VISIBLE, shadowOf(specs.get(2)).getIndicatorAsView().findViewById(R.id.main_tab_new).getVisibility());
		// bob's posts are new in alice's home timeline: the home tab's badge shows too
		assertEquals(View.VISIBLE, shadowOf(specs.get(0)).getIndicatorAsView().findViewById(R.id.main_tab_new).getVisibility());
	}
}
