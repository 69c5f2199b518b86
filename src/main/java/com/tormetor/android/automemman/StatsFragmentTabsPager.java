/*
 * Shows the stats screen as a pager of two pages, memory freed at position 0 and per-app kill
 * counts at position 1, each titled from a string resource.
 */
package com.tormetor.android.automemman;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

/**
 * Stats screen: two swipeable pages, the memory freed and how often each app was killed.
 */
public class StatsFragmentTabsPager extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.simple_tabs);

		ViewPager pager = (ViewPager) findViewById(R.id.pager);
		pager.setAdapter(new StatsPagerAdapter(getSupportFragmentManager()));
	}

	private class StatsPagerAdapter extends FragmentPagerAdapter {

		public StatsPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// Every position other than 0 gets the kill-count page; getCount limits the pager to
			// positions 0 and 1.
			if (position == 0) {
				return new MemoryStatsFragment();
			}
			return new AppStatsFragment();
		}

		@Override
		public int getCount() {
			return 2;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// Titles follow the same split as getItem, so page and title stay paired.
			return getString(position == 0 ? R.string.memory_stats : R.string.stats);
		}
	}
}
