/*
 * Keeps two private SharedPreferences stores: per-day totals of memory freed, keyed by a
 * "dd/MM/yyyy" date string, and kill counts keyed by process name. addMemoryFreed adds to today's
 * total, and getMemoryFreed sums today and windows of days ending today through
 * getMemoryFreedPreviously. Both stores are static fields set by the constructor, so an instance
 * must be created before any method is used, and the most recently constructed instance's Context
 * is the one used.
 */
package com.tormetor.android.automemman;

import android.content.Context;
import android.content.SharedPreferences;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.Set;

public class StatsManager {

	private static final String MEMORY_STATS_PREF_NAME = "memoryStats";
	private static final String APP_STATS_PREF_NAME = "appStats";
	/**
	 * Writers and readers must format dates with this same pattern, or the day keys will not
	 * match.
	 */
	private static final SimpleDateFormat dateFormat = new SimpleDateFormat(
			"dd/MM/yyyy");

	private static SharedPreferences memoryStatsDataStore;
	private static SharedPreferences appStatsDataStore;

	public StatsManager(Context context) {
		memoryStatsDataStore = context.getSharedPreferences(
				MEMORY_STATS_PREF_NAME, Context.MODE_PRIVATE);
		appStatsDataStore = context.getSharedPreferences(APP_STATS_PREF_NAME,
				Context.MODE_PRIVATE);
	}

	/**
	 * Get amount of RAM freed (today, last 7 days and last month)
	 */
	public HashMap<String, Float> getMemoryFreed() {
		String today = dateFormat.format(System.currentTimeMillis());
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(System.currentTimeMillis());
		float memoryFreedToday = 0;
		float memoryFreedLast7Days = 0;
		float memoryFreedLastMonth = 0;

		memoryFreedToday = memoryStatsDataStore.getFloat(today, 0);
		memoryFreedLast7Days = getMemoryFreedPreviously(7);
		// The month window is the length of the current calendar month. In a 28-day February it
		// sums today plus the 27 days before it.
		memoryFreedLastMonth = getMemoryFreedPreviously(cal
				.getActualMaximum(Calendar.DAY_OF_MONTH));

		HashMap<String, Float> memoryStats = new HashMap<String, Float>();
		memoryStats.put("today", memoryFreedToday);
		memoryStats.put("last7days", memoryFreedLast7Days);
		memoryStats.put("lastMonth", memoryFreedLastMonth);

		return memoryStats;
	}

	/**
	 * Get total memory freed over the past x number of days, today included
	 * 
	 * @return memoryFreed
	 */
	private float getMemoryFreedPreviously(int days) {
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(System.currentTimeMillis());
		float memoryFreed = 0;
		String alterDate;

		/* initialize current date */
		alterDate = dateFormat.format(System.currentTimeMillis());
		memoryFreed += memoryStatsDataStore.getFloat(alterDate, 0);

		// The loop runs days - 1 times, so days = 7 reads today plus the 6 previous days, and days
		// of 1 or less reads only today. Days with no stored entry add 0.
		for (int i = 0; i < (days - 1); i++) {
			// Calendar.add rolls the year back as well, so windows that cross January 1 still
			// produce the right keys.
			cal.add(Calendar.DAY_OF_YEAR, -1);
			alterDate = dateFormat.format(cal.getTimeInMillis());
			memoryFreed += memoryStatsDataStore.getFloat(alterDate, 0);
		}

		return memoryFreed;
	}

	/**
	 * Add memory freed to statistics
	 * 
	 * @param memoryFreed
	 */
	public void addMemoryFreed(double memoryFreed) {
		float memoryFreedToday = 0;
		SharedPreferences.Editor preferenceEditor = memoryStatsDataStore.edit();
		String today = dateFormat.format(System.currentTimeMillis());

		// This reads, adds and writes today's key, so the value accumulates across calls. The
		// double is narrowed to float when it is stored.
		memoryFreedToday = memoryStatsDataStore.getFloat(today, 0);
		memoryFreedToday += memoryFreed;

		preferenceEditor.putFloat(today, memoryFreedToday);
		preferenceEditor.commit();
	}

	/**
	 * Update number of times an app has been killed
	 * 
	 * @param procName
	 */
	public void updateAppKillCount(String procName) {
		// An unseen process name starts at 0, so its first kill stores 1.
		int appKillCont = appStatsDataStore.getInt(procName, 0);
		SharedPreferences.Editor appStatsEditor = appStatsDataStore.edit();

		appKillCont++;
		appStatsEditor.putInt(procName, appKillCont);
		appStatsEditor.commit();
	}

	/**
	 * The map holds every process name recorded by updateAppKillCount, mapped to its count.
	 */
	public Map<String, ?> getAllAppKillCount() {
		return appStatsDataStore.getAll();
	}

	/**
	 * Create random test data for the past 31 days
	 */
	public void createTestData() {
		SharedPreferences.Editor preferenceEditor = memoryStatsDataStore.edit();
		String alterDate = null;

		/* initialize current date */
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(System.currentTimeMillis());

		/* create test data */
		Random randomGenerator = new Random();
		// It writes 31 days, starting with yesterday, so today's key is untouched. Each value is
		// from 1 to 100 and overwrites any real total for that day.
		for (int i = 0; i < 31; i++) {
			cal.add(Calendar.DAY_OF_YEAR, -1);
			alterDate = dateFormat.format(cal.getTimeInMillis());

			preferenceEditor.putFloat(alterDate,
					(float) (randomGenerator.nextInt(100) + 1));
			preferenceEditor.commit();
		}
	}

	/**
	 * Clear all memory statistics
	 */
	public void clearTestData() {
		/* initialize SharedPreferences.Editor */
		SharedPreferences.Editor preferenceEditor = memoryStatsDataStore.edit();

		/* clear all data */
		Map<String, ?> stats = memoryStatsDataStore.getAll();
		Set<String> statsKey = stats.keySet();
		// Every key in the memory store is removed, including real totals, not only generated
		// ones.
		for (String statKey : statsKey) {
			preferenceEditor.remove(statKey);
			preferenceEditor.commit();
		}
	}

	public static HashMap<Date, Double> memoryStorage = new HashMap<Date, Double>();
}
