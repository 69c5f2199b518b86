/*
 * Seeds the statistics in two ways and then opens the tabbed stats screen. StatsManager records
 * today's freed memory and the kill counts, while older dated entries are written straight into
 * the memoryStats preferences. The test then reads both the memory page and the per-app page. Each
 * page's fragment is found by the tag that a FragmentPagerAdapter assigns from the pager id and
 * position.
 */
package com.tormetor.android.automemman;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.support.v4.app.ListFragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StatsTest {

	/**
	 * Dates are counted back from today and stored as dd/MM/yyyy keys, so the expected totals do
	 * not depend on the day the test runs.
	 */
	private static void freedDaysAgo(int days, float megabytes) {
		Calendar day = Calendar.getInstance();
		day.add(Calendar.DAY_OF_YEAR, -days);
		Phone.app().getSharedPreferences("memoryStats", Context.MODE_PRIVATE).edit()
				.putFloat(new SimpleDateFormat("dd/MM/yyyy").format(day.getTime()), megabytes).commit();
	}

	private static String text(View parent, int id) {
		return Phone.text(parent.findViewById(id));
	}

	/**
	 * Collects only the direct TextView children, which are used here to read the tab titles from
	 * the indicator.
	 */
	private static List<String> texts(ViewGroup group) {
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i < group.getChildCount(); i++) {
			if (group.getChildAt(i) instanceof TextView) {
				texts.add(Phone.text(group.getChildAt(i)));
			}
		}
		return texts;
	}

	@Test
	public void pagesShowTheMemoryFreedAndHowOftenEachAppWasKilled() {
		Phone.installAppIcon();
		StatsManager stats = new StatsManager(Phone.app());
		stats.addMemoryFreed(20);
		stats.addMemoryFreed(5);
		for (int i = 0; i < 3; i++) {
			stats.updateAppKillCount("com.tormetor.android.automemman");
		}
		// Today totals 20+5 = 25. The 7-day figure adds only the 6-day entry, giving 125, so 7
		// days ago falls outside it. The month figure adds 1000 and 10000, giving 11125, so 31
		// days ago falls outside it.
		freedDaysAgo(6, 100);
		freedDaysAgo(7, 1000);
		freedDaysAgo(27, 10000);
		freedDaysAgo(31, 100000);

		StatsFragmentTabsPager activity = Robolectric.buildActivity(StatsFragmentTabsPager.class).setup().get();
		View memoryPage = activity.getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.pager + ":0").getView();
		assertEquals("25.0 MB", text(memoryPage, R.id.memoryFreedToday));
		assertEquals("125.0 MB", text(memoryPage, R.id.memoryFreedLast7Days));
		assertEquals("11125.0 MB", text(memoryPage, R.id.memoryFreedInLastMonth));
		assertTrue(texts((ViewGroup) activity.findViewById(R.id.indicator)).contains("Memory"));

		((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(1);
		Phone.idle();
		assertTrue(texts((ViewGroup) activity.findViewById(R.id.indicator)).contains("Stats"));
		ListFragment appPage = (ListFragment) activity.getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.pager + ":1");
		ListView list = appPage.getListView();
		// Three kills of one package give a single row with count 3. The installed icon lets the
		// row be built showing the app's label.
		assertEquals(1, list.getAdapter().getCount());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("Auto Memory Manager", text(row, R.id.appName));
		assertEquals("Number of times killed: 3", text(row, R.id.numberOfTimesKilled));
	}
}
