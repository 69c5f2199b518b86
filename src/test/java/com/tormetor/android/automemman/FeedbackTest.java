/*
 * Follows the feedback reminder from start to end: the broadcast posts a notification that reopens
 * the main screen with displayFeedBackDialog set, the dialog's positive button opens the app's
 * market page, and its negative button schedules the next reminder. setUp calls Phone.resetDriver
 * before each test so counts and alarms start empty.
 */
package com.tormetor.android.automemman;

import static com.tormetor.android.automemman.Phone.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class FeedbackTest {

	@Before
	public void setUp() {
		Phone.resetDriver();
	}

	private static AlertDialog openDialog(Intent intent) {
		// Idling runs what the activity posted during setup, so the dialog exists before the
		// latest one is fetched.
		Robolectric.buildActivity(AutoMemoryManager.class, intent).setup();
		Phone.idle();
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static Intent reminder() {
		return new Intent(Phone.app(), AutoMemoryManager.class).putExtra("displayFeedBackDialog", true);
	}

	@Test
	public void reminderNotificationReopensTheMainScreenWhoseDialogOpensTheMarket() {
		Phone.app().sendBroadcast(new Intent(FeedbackNotificationReceiver.FEEDBACK_NOTIFICATION));
		Phone.idle();
		NotificationManager manager = (NotificationManager) Phone.app().getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = shadowOf(manager).getAllNotifications().get(0);
		Intent reopen = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(AutoMemoryManager.class.getName(), reopen.getComponent().getClassName());
		assertTrue(reopen.getBooleanExtra("displayFeedBackDialog", false));

		AlertDialog dialog = openDialog(reopen);
		assertEquals("Feedback...", shadowOf(dialog).getTitle().toString());
		// Cleared so that the next started activity is the one the positive button launches.
		shadowOf(Phone.app()).clearNextStartedActivities();
		Phone.click(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
		Intent market = shadowOf(Phone.app()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		assertEquals("market://details?id=com.tormetor.android.automemman", market.getDataString());
	}

	@Test
	public void maybeLaterSetsTheNextReminderUntilTheIntervalsRunOut() {
		// With the count at 3, maybe later sets an RTC alarm FEEDBACK_INTERVALS[2] from now and
		// raises the count to 4; at 4 it sets no alarm and leaves the count as it is.
		prefs().edit().putInt("numberOfTimesFeedbackDisplayed", 3).commit();
		long now = System.currentTimeMillis();
		Phone.click(openDialog(reminder()).getButton(DialogInterface.BUTTON_NEGATIVE));

		ScheduledAlarm alarm = Phone.alarms().getNextScheduledAlarm();
		assertEquals(AlarmManager.RTC, alarm.type);
		// 60 s of slack covers the time between reading now and the click.
		assertEquals(now + AMMPreferences.FEEDBACK_INTERVALS[2], alarm.triggerAtTime, 60000);
		assertEquals(FeedbackNotificationReceiver.FEEDBACK_NOTIFICATION,
				shadowOf(alarm.operation).getSavedIntent().getAction());
		assertEquals(4, prefs().getInt("numberOfTimesFeedbackDisplayed", 0));

		Phone.click(openDialog(reminder()).getButton(DialogInterface.BUTTON_NEGATIVE));
		assertNull(Phone.alarms().getNextScheduledAlarm());
		assertEquals(4, prefs().getInt("numberOfTimesFeedbackDisplayed", 0));
	}
}
