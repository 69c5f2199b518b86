/*
 * Runs AMMService under Robolectric against a simulated phone whose ActivityManager records each
 * kill and adds 10 MB of free memory for it, then checks what the service writes, kills, counts
 * and schedules. Each test stores preferences, sets up processes with an oom adj and an
 * importance, and sends six thresholds in 4 KB pages through the Settings extra, in the order
 * foreground, visible, secondary, hidden, content, empty. setUp calls Phone.resetDriver before
 * each test and tearDown stops the processes the test started.
 */
package com.tormetor.android.automemman;

import static com.tormetor.android.automemman.Phone.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = KillingActivityManager.class)
public class AMMServiceTest {

	@Before
	public void setUp() {
		Phone.resetDriver();
	}

	@After
	public void tearDown() {
		Phone.stopProcesses();
	}

	private static void run(Intent intent) {
		Robolectric.buildService(AMMService.class, intent).create().startCommand(0, 1);
	}

	private static void apply(String settings) {
		run(new Intent(Phone.app(), AMMService.class).putExtra("Settings", settings));
	}

	private static List<Notification> notifications() {
		NotificationManager manager = (NotificationManager) Phone.app()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		return shadowOf(manager).getAllNotifications();
	}

	@Test
	public void rootedPhoneGetsTheThresholdsWrittenThroughSuAndStopsTheRepeatAlarm() {
		// The first run, with nonRootAccess set, schedules the repeat alarm; the second, with root
		// access chosen, has to write the thresholds to minfree, save them and cancel that alarm.
		prefs().edit().putBoolean("isRoot", true).putBoolean("nonRootAccess", true).commit();
		Phone.setProcesses(Phone.process("com.example.fore", Phone.startProcess(0), RunningAppProcessInfo.IMPORTANCE_FOREGROUND));
		apply("1024,1024,1024,1024,1024,1024");
		assertNotNull(Phone.alarms().peekNextScheduledAlarm());

		prefs().edit().putBoolean("nonRootAccess", false).commit();
		apply("1024,2048,3072,4096,5120,6144");

		assertEquals("1024,2048,3072,4096,5120,6144", Phone.read(Phone.MINFREE));
		assertEquals("1024,2048,3072,4096,5120,6144", prefs().getString("thresholdPref", null));
		assertNull(Phone.alarms().getNextScheduledAlarm());
	}

	@Test
	public void nonRootKillsTheHighestOomAdjOfEachGroupUntilItsThresholdIsMet() {
		prefs().edit().putBoolean("isRoot", true).putBoolean("nonRootAccess", true)
				.putString("whitelist", "com.example.kept,com.example.other").putString("cleanUpInterval", "5").commit();
		Phone.setProcesses(
				Phone.process("com.example.fore", Phone.startProcess(0), RunningAppProcessInfo.IMPORTANCE_FOREGROUND),
				Phone.process("com.example.hidden", Phone.startProcess(3), RunningAppProcessInfo.IMPORTANCE_BACKGROUND),
				Phone.process("com.example.empty.b", Phone.startProcess(9), RunningAppProcessInfo.IMPORTANCE_EMPTY),
				Phone.process("com.example.empty.a", Phone.startProcess(15), RunningAppProcessInfo.IMPORTANCE_EMPTY),
				Phone.process("com.example.kept", Phone.startProcess(15), RunningAppProcessInfo.IMPORTANCE_EMPTY));
		KillingActivityManager.start(10);

		// Page counts 1024, 10240 and 2816 are 4, 40 and 11 MB.
		apply("1024,1024,1024,10240,1024,2816");

		// Free memory starts at 10 MB. In the empty group (2816 pages, 11 MB) com.example.kept is
		// whitelisted, so com.example.empty.a at oom adj 15 goes first and brings 20 MB, which
		// meets 11, and com.example.empty.b survives. The hidden group (40 MB) then loses
		// com.example.hidden, reaching 30 MB with nobody left, and the foreground needs only 4 MB.
		assertEquals(Arrays.asList("com.example.empty.a", "com.example.hidden"), KillingActivityManager.killed);
		// Without root the phone's minfree keeps its default even though the new thresholds are
		// saved.
		assertEquals(AMMPreferences.DEFAULT_MINFREE, Phone.read(Phone.MINFREE));
		assertEquals("1024,1024,1024,10240,1024,2816", prefs().getString("thresholdPref", null));

		// Two kills at 10 MB each give the 20 MB in the notice and in today's stats.
		Notification notification = notifications().get(0);
		assertEquals("20MB freed up.", notification.tickerText.toString());
		Intent stats = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(StatsFragmentTabsPager.class.getName(), stats.getComponent().getClassName());
		StatsManager statsManager = new StatsManager(Phone.app());
		assertEquals(20f, statsManager.getMemoryFreed().get("today"), 0);
		assertEquals(1, statsManager.getAllAppKillCount().get("com.example.hidden"));
		// The whitelisted app gets no kill-count entry.
		assertFalse(statsManager.getAllAppKillCount().containsKey("com.example.kept"));

		// A cleanUpInterval of 5 becomes a repeat every 5 × 60 × 1000 ms on the elapsed-time
		// clock.
		ScheduledAlarm alarm = Phone.alarms().getNextScheduledAlarm();
		assertEquals(AlarmManager.ELAPSED_REALTIME, alarm.type);
		assertEquals(5 * 60 * 1000, alarm.interval);
		assertEquals(AMMRepeatReceiver.ACTION_REFRESH_OOM_ALARM, shadowOf(alarm.operation).getSavedIntent().getAction());
	}

	@Test
	public void notificationOptionSilencesTheNoticeButStillCounts() {
		prefs().edit().putBoolean("isRoot", false).putBoolean("notificationOption", true).commit();
		Phone.setProcesses(Phone.process("com.example.empty", Phone.startProcess(15), RunningAppProcessInfo.IMPORTANCE_EMPTY));
		KillingActivityManager.start(10);

		// 5120 pages are 20 MB, so from 10 MB one kill reaches 20 and ends the run; the notice is
		// suppressed but the 10 MB is still counted.
		apply("1024,1024,1024,1024,1024,5120");

		assertEquals(Collections.singletonList("com.example.empty"), KillingActivityManager.killed);
		assertTrue(notifications().isEmpty());
		assertEquals(10f, new StatsManager(Phone.app()).getMemoryFreed().get("today"), 0);
	}

	@Test
	public void repeatAlarmRunsTheServiceAgainWithTheSavedThresholds() {
		prefs().edit().putBoolean("isRoot", false).commit();
		Phone.setProcesses(Phone.process("com.example.empty", Phone.startProcess(15), RunningAppProcessInfo.IMPORTANCE_EMPTY));
		// 20480 pages are 80 MB; the service's own default for the empty group is 40 MB.
		KillingActivityManager.start(50);
		apply("1024,1024,1024,1024,1024,20480");
		assertEquals(1, KillingActivityManager.killed.size());
		// Cleared so that the next started service can only come from the fired alarm.
		shadowOf(Phone.app()).clearStartedServices();

		Phone.alarms().fireAlarm(Phone.alarms().peekNextScheduledAlarm());
		Phone.idle();
		Intent again = shadowOf(Phone.app()).getNextStartedService();
		assertEquals(AMMService.class.getName(), again.getComponent().getClassName());
		// The repeat run carries no Settings extra, so the service has to fall back on the saved
		// thresholdPref.
		assertNull(again.getStringExtra("Settings"));

		// At 50 MB the service's own 40 MB default would kill nothing, so a kill here proves the
		// saved 80 MB threshold was used.
		KillingActivityManager.start(50);
		run(again);
		assertEquals(Collections.singletonList("com.example.empty"), KillingActivityManager.killed);
	}
}
