/*
 * Short-lived started service that applies low-memory thresholds, given as comma-separated
 * numbers, in one of two ways. With root and the non-root option off, the string is written to the
 * kernel minfree parameter through su and then saved; otherwise it is saved and used to kill
 * processes directly, walking six oom_adj groups from the last to the first and killing from the
 * highest oom_adj down until free memory reaches each group's threshold. The non-root path also
 * keeps a repeating alarm that broadcasts ACTION_REFRESH_OOM_ALARM, while the root path cancels
 * it. Each start runs handleCommand once and then stops the service.
 */
package com.tormetor.android.automemman;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.IBinder;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.util.Log;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class AMMService extends Service {

	private static final String LOG_TAG = "AMMSERVICE";
	SharedPreferences preference;
	/**
	 * Fallback when neither the intent nor preferences supply thresholds; the same numbers as
	 * AMMPreferences.BASIC_MILD.
	 */
	private static final String strDefaultSettings = "1536,2048,4096,5120,8192,10240";
	AlarmManager alarms;
	PendingIntent alarmIntent;
	PendingIntent feedbackAlarmIntent;
	/**
	 * Static and replaced on every handleCommand call, so each run records kills and freed memory
	 * through a fresh StatsManager.
	 */
	private static StatsManager statsManager;

	@Override
	public void onStart(Intent intent, int startId) {
		// Each start request is handled synchronously here; handleCommand reads extras from the
		// intent, so it must not be null.
		handleCommand(intent);
		
	}

	@Override
	public void onCreate() {
		super.onCreate();
		Log.d(LOG_TAG, "onCreate");
		preference = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		// The alarm PendingIntent is built in every mode, so that root mode can cancel the
		// alarm that an earlier non-root pass set.
		alarms = (AlarmManager) getSystemService(ALARM_SERVICE);

		Intent intentToFire = new Intent(
				AMMRepeatReceiver.ACTION_REFRESH_OOM_ALARM);
		// Request code 0 and flags 0 yield a matching PendingIntent each time, which is what lets
		// cancel in root mode find the alarm set by startAlarm in an earlier run.
		alarmIntent = PendingIntent.getBroadcast(this, 0, intentToFire, 0);
	}

	void handleCommand(Intent intent) {
		statsManager = new StatsManager(getApplicationContext());
		// An explicit Settings extra wins; otherwise the saved thresholds are used, then
		// strDefaultSettings.
		String settings = intent.getStringExtra("Settings");

		if (settings == null) {
			settings = preference.getString(
					AMMPreferences.PREFS_STRING, strDefaultSettings);
		}
		// Root mode means the stored isRoot flag is set and non-root access is off; the inverted
		// test below picks the alarm branch, so each run takes exactly one of the two paths.
		if (preference.getBoolean("isRoot", false)
				&& !preference.getBoolean(
						AMMPreferences.PREFS_NON_ROOT_ACCESS, false)) {
			applySettings(settings);
		} else {
			saveSettings(settings);
			nonRootMemoryManager(settings);
		}

		// ON non-ROOT or non-root access mode - use alarm manager to maintain
		// OOM
		if (!preference.getBoolean("isRoot", false)
				|| preference.getBoolean(
						AMMPreferences.PREFS_NON_ROOT_ACCESS, false)) {
			// Re-arming on every non-root run replaces any earlier alarm set with the same
			// PendingIntent.
			startAlarm();
		}
		
		else {
			// if rooted - dont start alarms. alarmManager doesnt need to wake
			// device
			if (alarms != null) {
				alarms.cancel(alarmIntent);
			}

		}
		
		// The work is done synchronously, so the service ends after one command until an alarm
		// broadcast or the settings screen starts it again.
		stopSelf();
	}

	private void startAlarm() {
		// The interval preference is in minutes, default 1; for "5" the first broadcast comes
		// 300000 ms from now and then roughly every 300000 ms, on elapsed time that does not wake
		// a sleeping device.
		int repeatInterval = Integer.parseInt(preference.getString(
				AMMPreferences.PREFS_CLEAN_UP_INTERVAL, "1")); // every 1 min
		Log.d(LOG_TAG, "Interval set at " + repeatInterval);
		int alarmType = AlarmManager.ELAPSED_REALTIME;
		long timeToRefresh = SystemClock.elapsedRealtime() + repeatInterval * 60
				* 1000;
		alarms.setInexactRepeating(alarmType, timeToRefresh, repeatInterval
				* 60 * 1000, alarmIntent);
		Log.d(LOG_TAG, "Alarm started");
	}

	private void nonRootMemoryManager(String settings) {
		AppInfoComparator byAppOOM = new AppInfoComparator();

		Log.d(LOG_TAG, "nonRootMemoryManager = " + settings);
		// string format - 0,1,2,3,4,5
		String[] memoryThreshold = settings.split(",");
		String[] whitelist = preference
				.getString(AMMPreferences.WHITELIST, "").split(",");
		// Sorted because binarySearch below requires a sorted array; a name not found gives a
		// negative result.
		Arrays.sort(whitelist);

		ActivityManager activityManager = (ActivityManager) this
				.getSystemService(ACTIVITY_SERVICE);

		ArrayList<List<AppInfoHolder>> sortedList = sortByProcessLifecycle(activityManager);
		int memoryFreedUp = 0;
		int startAvailableMemory = getAvailableMemory(activityManager);

		ArrayList<String> killedApps = new ArrayList<String>();

		// Lists are visited from index 5 down to 0, so processes in the later lists are considered
		// before those in the earlier ones.
		for (int i = 5; i >= 0; i--) {
			Log.d(LOG_TAG, "List " + i);
			List<AppInfoHolder> arrList = sortedList.get(i);
			// Ascending by oom_adj then by name, so taking from the tail picks the highest oom_adj
			// first.
			Collections.sort(arrList, byAppOOM);
			if (arrList.size() > 0) {
				int tailOfList = arrList.size() - 1;
				// Each value is treated as 4 KB pages converted to MB: 1536 gives 6.
				int threshold = Integer.parseInt(memoryThreshold[i]) * 4 / 1024;
				int availableMemory = getAvailableMemory(activityManager);
				// Kills until free memory reaches this group's threshold or the list runs out; a
				// whitelisted process is skipped but still uses a step, and free memory is re-read
				// after each step. Example: entry 8192 gives 32 MB, so with 20 MB free, processes
				// are killed until at least 32 MB is reported.
				while (availableMemory < threshold && tailOfList >= 0) {
					AppInfoHolder appInfoHolder = arrList.get(tailOfList);
					String processName = appInfoHolder.procName.toString();
					if (Arrays.binarySearch(whitelist, processName) < 0) {
						killedApps.add(processName);
						activityManager.restartPackage(processName);
						statsManager.updateAppKillCount(processName);
						Log.d(LOG_TAG, appInfoHolder.appName);
					}
					availableMemory = getAvailableMemory(activityManager);
					Log.d(LOG_TAG, String.valueOf(availableMemory));
					tailOfList--;
				}
			}
		}
		// Net change across the whole pass, so memory taken or released by other apps meanwhile is
		// included; zero or a negative result shows no notification and adds nothing to stats.
		memoryFreedUp = getAvailableMemory(activityManager) - startAvailableMemory;

		if (memoryFreedUp > 0) {
			// display notification
			if (!preference.getBoolean(AMMPreferences.NOTIFICATION_OPTION,
					false)) {
				displayNotification(memoryFreedUp, killedApps);
			}
			// Add the amount of freed up memory to stats
			statsManager.addMemoryFreed(memoryFreedUp);
		}

	}

	private void displayNotification(int memoryFreedUp,
			ArrayList<String> killedApps) {
		int icon = R.drawable.notification;
		CharSequence tickerText = String.valueOf(memoryFreedUp)
				+ "MB freed up.";
		long when = System.currentTimeMillis();

		Context context = getApplicationContext();
		CharSequence contentTitle = "Auto Memory Manager";
		CharSequence contentText = "AMM has recently freed up "
				+ memoryFreedUp + "MB";

		// Tapping opens the stats screen carrying the names of the processes killed in this pass.
		Intent intent = new Intent(context, StatsFragmentTabsPager.class);
		intent.putStringArrayListExtra("killedApps", killedApps);

		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
				intent, 0);

		@SuppressWarnings("deprecation")
		Notification notification = new Notification(icon, tickerText, when);
		notification.setLatestEventInfo(context, contentTitle, contentText,
				contentIntent);

		notification.flags |= Notification.FLAG_AUTO_CANCEL;

		String ns = Context.NOTIFICATION_SERVICE;
		NotificationManager mNotificationManager = (NotificationManager) getSystemService(ns);

		// A fixed id means each new notification replaces the previous one instead of stacking.
		final int noti_id = 1;

		mNotificationManager.notify(noti_id, notification);
	}

	private int getAvailableMemory(ActivityManager activityManager) {

		ActivityManager.MemoryInfo mInfo = new ActivityManager.MemoryInfo();
		activityManager.getMemoryInfo(mInfo);
		// Integer division by 1000000 truncates, so 52,428,800 bytes available gives 52.
		return (int) (mInfo.availMem / 1000000);// in MB
	}

	/**
	 * Splits running processes into six lists by comparing each process's oom_adj with the six
	 * bounds read from the kernel adj parameter; a process goes to the first list whose bound is
	 * at least its value. Example: bounds 0,1,2,4,9,15 put oom_adj 3 in list 3. Values above the
	 * last bound land in no list, and exceptions while comparing are swallowed, dropping that
	 * process.
	 */
	private ArrayList<List<AppInfoHolder>> sortByProcessLifecycle(
			ActivityManager activityManager) {
		List<AppInfoHolder> ForeList = new ArrayList<AppInfoHolder>();
		List<AppInfoHolder> VisList = new ArrayList<AppInfoHolder>();
		List<AppInfoHolder> ServiceList = new ArrayList<AppInfoHolder>();
		List<AppInfoHolder> HiddenList = new ArrayList<AppInfoHolder>();
		List<AppInfoHolder> ContentList = new ArrayList<AppInfoHolder>();
		List<AppInfoHolder> EmptyList = new ArrayList<AppInfoHolder>();
		ArrayList<List<AppInfoHolder>> arrList = new ArrayList<List<AppInfoHolder>>();

		String[] OOMGrouping = getOOMGrouping();

		List<ActivityManager.RunningAppProcessInfo> appList = activityManager
				.getRunningAppProcesses();
		ApplicationInfo appInfo;
		String oomPriority;
		PackageManager pm = getPackageManager();

		for (ActivityManager.RunningAppProcessInfo app : appList) {
			oomPriority = getOOMPriority(app.pid);
			// A process whose oom_adj could not be read comes back as the process_killed string
			// and is left out.
			if (!oomPriority.equals(getString(R.string.process_killed))) {

				AppInfoHolder appHolder = new AppInfoHolder();
				try {
					// Looks up the label by process name; when no package has that name, the
					// process name serves as the display name.
					appInfo = pm.getApplicationInfo(app.processName.toString(),
							PackageManager.GET_META_DATA);
					appHolder.appName = appInfo.loadLabel(pm).toString();
				} catch (PackageManager.NameNotFoundException e) {
					appHolder.appName = app.processName.toString();
				}

				appHolder.procName = app.processName.toString();

				appHolder.omm = Integer.parseInt(oomPriority);
				appHolder.importance = app.importance;

				try {
					int intPriority = appHolder.omm;

					if (intPriority <= Integer.parseInt(OOMGrouping[0]))
						ForeList.add(appHolder);
					else if (intPriority <= Integer.parseInt(OOMGrouping[1]))
						VisList.add(appHolder);
					else if (intPriority <= Integer.parseInt(OOMGrouping[2]))
						ServiceList.add(appHolder);
					else if (intPriority <= Integer.parseInt(OOMGrouping[3]))
						HiddenList.add(appHolder);
					else if (intPriority <= Integer.parseInt(OOMGrouping[4]))
						ContentList.add(appHolder);
					else if (intPriority <= Integer.parseInt(OOMGrouping[5]))
						EmptyList.add(appHolder);

				} catch (ClassCastException e) {
				} catch (Exception e) {
				}

			}

		} // end for loop all apps

		arrList.add(ForeList);// index 0
		arrList.add(VisList);// index 1
		arrList.add(ServiceList);// index 2
		arrList.add(HiddenList);// index 3
		arrList.add(ContentList);// index 4
		arrList.add(EmptyList);// index 5

		return arrList;

	}

	private String[] getOOMGrouping() {
		String[] OOMGrouping = null;
		DataInputStream in = null;
		try {
			FileInputStream is = new FileInputStream(
					"/sys/module/lowmemorykiller/parameters/adj");
			in = new DataInputStream(is);

			// Only the first line is read; its comma-separated values are the group bounds used in
			// sortByProcessLifecycle.
			OOMGrouping = in.readLine().split(",");
			in.close();

		} catch (IOException e) {
			// handle the exception
			e.printStackTrace();
		}

		return OOMGrouping;
	}

	/**
	 * Returns the first line of the process's oom_adj file, or the process_killed string when the
	 * read gives nothing, for example because the file could not be opened.
	 */
	private String getOOMPriority(int pid) {
		String procOOMPriority = "";
		DataInputStream in = null;
		try {
			FileInputStream is = new FileInputStream("/proc/" + pid + "/oom_adj");

			in = new DataInputStream(is);
			procOOMPriority = in.readLine();
			in.close();

		} catch (IOException e) {
			// handle the exception
			e.printStackTrace();
		}

		if (procOOMPriority.equals(""))
			procOOMPriority = (String) getText(R.string.process_killed);

		return procOOMPriority;
	}

	/**
	 * Writes the thresholds to the kernel through a su shell and saves them only after the shell
	 * has exited without an exception; strings that fail the digits-and-commas check are neither
	 * written nor saved.
	 */
	private void applySettings(String settings) {

		// only digits and commas may reach the root shell
		if (settings == null || !settings.matches("[0-9,]+")) {
			return;
		}

		try {
			Process p = Runtime.getRuntime().exec("su");
			DataOutputStream os = new DataOutputStream(p.getOutputStream());
			os.writeBytes("echo \"" + settings
					+ "\" > /sys/module/lowmemorykiller/parameters/minfree\n");
			os.writeBytes("exit\n");
			os.flush();
			Log.d(LOG_TAG, "settings applied");
			p.waitFor();
			p.destroy();
			saveSettings(settings);
		} catch (IOException e) {
			// handle the exception
			e.printStackTrace();
		} catch (InterruptedException e) {
			// handle the exception
			e.printStackTrace();
		}

		return;
	}

	/**
	 * commit writes synchronously, so the value is stored before handleCommand goes on; any
	 * registered change listener, such as AMMPreferences', sees PREFS_STRING change.
	 */
	private void saveSettings(String settings) {
		SharedPreferences.Editor editor = preference.edit();
		editor.putString(AMMPreferences.PREFS_STRING, settings);
		editor.commit();
		Log.d(LOG_TAG, "settings saved to preferences - "
				+ preference.getString(AMMPreferences.PREFS_STRING,
						strDefaultSettings));
		return;
	}

	/**
	 * Per-process data built in sortByProcessLifecycle; omm holds the value read from the
	 * process's oom_adj file, and procName is used both for killing and for whitelist lookups.
	 */
	class AppInfoHolder {
		String appName;
		String procName;
		int pid;
		int omm;
		int importance;

	}

	/**
	 * Orders by omm ascending, with ties broken by appName ignoring case.
	 */
	class AppInfoComparator implements Comparator<AppInfoHolder> {

		@Override
		public int compare(AppInfoHolder object1, AppInfoHolder object2) {
			int comp = (object1.omm - object2.omm);
			if (comp == 0)
				comp = object1.appName.compareToIgnoreCase(object2.appName);
			return comp;
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.d(LOG_TAG, "onDestroy");
	}

}
