/*
 * Settings screen for the memory manager, built from the preferences XML resource and backed by
 * the default shared preferences, whose keys and preset threshold strings are the constants
 * declared here and are read by AMMService as well. Clicking the reset or non-root items, or
 * changing the clean-up interval, starts AMMService with a threshold string taken from those
 * preferences, while the donate and offer-code items open other screens. A shared-preference
 * listener, registered in onCreate and removed in onDestroy, rewrites the kernel minfree parameter
 * through a su shell whenever the non-root access option changes.
 */
package com.tormetor.android.automemman;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;

import java.io.DataOutputStream;
import java.io.IOException;

public class AMMPreferences extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {

	private ListPreference mCleanUpInterval;
	private Preference mNotRootMethod;
	private SharedPreferences myPrefs;
	private boolean isRooted;
	private Context context;

	private static final String LOG_TAG = "AMMService";
	public static final String ORIGINAL_OOM = "originalOom";
	public static final String AGGRESSIVE_OOM = "aggressiveOom";
	public static final String MILD_OOM = "mildOom";
	public static final String PREFS_NON_ROOT_ACCESS = "nonRootAccess";
	public static final String PREFS_CLEAN_UP_INTERVAL = "cleanUpInterval";
	public static final String PREFS_STRING = "thresholdPref";
	public static final String IS_FIRST_RUN = "isFirstRun";
	public static final String HIDE_ADS = "hideAds";
	public static final String ISROOT = "isRoot";
	/**
	 * Comma-separated minfree strings written to the kernel as given; AMMService reads each entry
	 * as a count of 4 KB pages, so 6144 is taken as 24 MB.
	 */
	public static final String DEFAULT_MINFREE = "1536,2048,4096,5120,5632,6144";
	public static final String BASIC_MILD = "1536,2048,4096,5120,8192,10240";
	public static final String BASIC_AGGRESSIVE = "1536,3072,4096,21000,23000,25000";
	public static final String WHITELIST = "whitelist";
	public static final String LOAD_DEFAULT_WHITELIST = "loadDefaultWhitelist";
	public static final String ERROR_REPORTING = "errorReporting";
	public static final String COLLECT_USAGE_DATA = "usageData";
	public static final String SHOW_POP_UP = "showPopUp";
	/**
	 * Comma-separated process names, in the same format AMMService expects for the WHITELIST
	 * preference, which it splits on commas and skips when killing.
	 */
	public static final String DEFAULT_WHITELIST = "android.process.acore,android.process.media,com.google.process.gapps,com.android.alarmclock,com.android.mms,com.google.android.gm,com.tormetor.android.automemman";
	public static final String NOTIFICATION_OPTION = "notificationOption";
	public static final String IS_EXPERT_MODE = "expertMode";
	public static final String NUMBER_OF_TIMES_FEEDBACK_DISPLAYED = "numberOfTimesFeedbackDisplayed";
	public static final String HELP_MESSAGE_DISPLAYED = "HelpMsgDisplayed";
	public static final String PAID_VER_MSG_DISPLAYED = "PaidVersionMsgDisplayed";
	public static final long[] FEEDBACK_INTERVALS = { 604800000, 604800000, 1209600000 }; // 1wk,
																															// 1wk,
																															// 2wk

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences);
		PreferenceScreen myPrefScreen = this.getPreferenceScreen();
		context = getApplicationContext();

		myPrefs = PreferenceManager.getDefaultSharedPreferences(context);
		// Once registered, onSharedPreferenceChanged runs for preference edits made anywhere in
		// the app while this screen is alive, including the service's own saveSettings writes;
		// only the non-root key is acted on.
		myPrefs.registerOnSharedPreferenceChangeListener(this);

		mCleanUpInterval = (ListPreference) myPrefScreen
				.findPreference(PREFS_CLEAN_UP_INTERVAL);
		mNotRootMethod = myPrefScreen
				.findPreference(PREFS_NON_ROOT_ACCESS);

		/* Preference Listeners */
		Preference donateLink = findPreference("donatePref");
		donateLink
				.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
					@Override
					public boolean onPreferenceClick(Preference preference) {
						String url = "https://www.paypal.com/cgi-bin/webscr?cmd=_s-xclick&hosted_button_id=YOUR_BUTTON_ID";
						// Opens the donation page in whatever app handles ACTION_VIEW for that
						// URI; no result is awaited.
						Intent i = new Intent(Intent.ACTION_VIEW);
						i.setData(Uri.parse(url));
						startActivity(i);
						return true;
					}
				});

		Preference resetOom = findPreference("resetOom");
		resetOom.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				// Sends back the thresholds saved under ORIGINAL_OOM; if none were stored, the
				// empty default reaches the service, whose root path rejects it because it fails
				// the digits-and-commas check.
				String originalOomSettings = myPrefs.getString(ORIGINAL_OOM,
						"");
				startService(new Intent(context, AMMService.class).putExtra(
						"Settings", originalOomSettings));
				return true;
			}
		});

		/* OFFERCODE */
		Preference offerCodePreference = findPreference("offerCode");
		Preference.OnPreferenceClickListener offerCodePreferenceClickListener = new Preference.OnPreferenceClickListener() {

			@Override
			public boolean onPreferenceClick(Preference preference) {
				Intent intent = new Intent();
				// Explicit component given by package and class name, so only that activity in
				// this package is started.
				intent.setClassName("com.tormetor.android.automemman",
						"com.tormetor.android.automemman.OfferCodeDialog");
				startActivity(intent);
				return true;
			}

		};
		offerCodePreference
				.setOnPreferenceClickListener(offerCodePreferenceClickListener);

		Preference nonRootAccess = findPreference(PREFS_NON_ROOT_ACCESS);
		Preference.OnPreferenceClickListener onNonRootAccessPreferenceClickListener = new Preference.OnPreferenceClickListener() {

			@Override
			public boolean onPreferenceClick(Preference preference) {
				// Uses the saved thresholds, or the phone's current values from Util when none are
				// saved, so the service runs its root or non-root path with the same numbers.
				String strSettings = myPrefs.getString(
						AMMPreferences.PREFS_STRING,
						Util.getOOMSettingsOnPhone());
				context.startService(new Intent(context, AMMService.class)
						.putExtra("Settings", strSettings));
				return true;
			}
		};
		nonRootAccess
				.setOnPreferenceClickListener(onNonRootAccessPreferenceClickListener);
		
		Preference cleanUpInterval = findPreference(PREFS_CLEAN_UP_INTERVAL);
		Preference.OnPreferenceChangeListener onCleanUpIntervalChangeListener = new Preference.OnPreferenceChangeListener(){

			@Override
			public boolean onPreferenceChange(Preference preference,
					Object newValue) {
				// Restarts the service so handleCommand runs again and, in non-root mode, calls
				// startAlarm, which schedules the repeating alarm from the interval preference.
				String strSettings = myPrefs.getString(
						AMMPreferences.PREFS_STRING,
						Util.getOOMSettingsOnPhone());
				context.startService(new Intent(context, AMMService.class)
						.putExtra("Settings", strSettings));
				// Returning true lets the preference store the new interval.
				return true;
			}
			
		};
		cleanUpInterval
		.setOnPreferenceChangeListener(onCleanUpIntervalChangeListener);

		isRooted = myPrefs.getBoolean(ISROOT, false);
	}

	@Override
	protected void onDestroy() {
		myPrefs.unregisterOnSharedPreferenceChangeListener(this);
		super.onDestroy();
	}

	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String key) {
		// Only the non-root access key is handled; other changes, such as the service saving
		// PREFS_STRING, fall through untouched.
		if (key.equals(PREFS_NON_ROOT_ACCESS)) {
			try {
				// Opens a root shell and feeds commands to its standard input; the shell sees them
				// only after flush.
				Process p = Runtime.getRuntime().exec("su");
				DataOutputStream os = new DataOutputStream(p.getOutputStream());
				// With root mode in effect the kernel gets the fixed DEFAULT_MINFREE; otherwise it
				// gets the saved thresholds, falling back to DEFAULT_MINFREE when none are saved.
				if (myPrefs.getBoolean(ISROOT, false)
						&& !myPrefs.getBoolean(PREFS_NON_ROOT_ACCESS, false))
					os.writeBytes("echo \"" + DEFAULT_MINFREE
							+ "\" > /sys/module/lowmemorykiller/parameters/minfree\n");
				else {
					String minfree = myPrefs.getString(PREFS_STRING, DEFAULT_MINFREE);
					// only digits and commas may reach the root shell
					if (minfree != null && minfree.matches("[0-9,]+"))
						os.writeBytes("echo \""
								+ minfree
								+ "\" > /sys/module/lowmemorykiller/parameters/minfree\n");
				}
				// Sent on every path, even when no echo was written because the saved string
				// failed the check, so the su process ends and waitFor returns.
				os.writeBytes("exit\n");
				os.flush();
				// Blocks this callback until the shell exits; destroy then releases the process.
				p.waitFor();
				p.destroy();
			} catch (IOException e) {
				// handle the exception
				e.printStackTrace();
			} catch (InterruptedException e) {
				// handle the exception
				e.printStackTrace();
			}
		}
		return;
	}

}
