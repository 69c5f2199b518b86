/*
 * Launches the main screen and checks its two modes, expert with one seek bar per group and basic
 * with a single preset bar, along with the first-start steps, the menu, the ad area and crash
 * reporting. Presets, bars and the Custom button are checked through Phone.nextSettings, compared
 * with threshold strings in 4 KB pages. setUp records the default uncaught exception handler,
 * calls Phone.resetDriver and sets 150 MB free; tearDown puts the handler back because each launch
 * installs ErrorReporter as the process-wide default.
 */
package com.tormetor.android.automemman;

import static com.tormetor.android.automemman.Phone.click;
import static com.tormetor.android.automemman.Phone.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Intent;
import android.view.Menu;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.SeekBar;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

	/**
	 * Same group order as the threshold strings: foreground, visible, secondary, hidden, content,
	 * empty.
	 */
	private static final int[] LABELS = { R.id.tv_foreMB, R.id.tv_VisMB, R.id.tv_SecMB, R.id.tv_HidMB,
			R.id.tv_ContMB, R.id.tv_EmptyMB };

	private Thread.UncaughtExceptionHandler handlerBefore;

	@Before
	public void setUp() {
		handlerBefore = Thread.getDefaultUncaughtExceptionHandler();
		Phone.resetDriver();
		Phone.setAvailableMemory(150);
	}

	@After
	public void tearDown() {
		Thread.setDefaultUncaughtExceptionHandler(handlerBefore);
	}

	private static AutoMemoryManager launch() {
		return Robolectric.buildActivity(AutoMemoryManager.class).setup().get();
	}

	private static List<String> labels(Activity activity) {
		List<String> labels = new ArrayList<String>();
		for (int id : LABELS) {
			labels.add(Phone.text(activity.findViewById(id)));
		}
		return labels;
	}

	private static List<String> mb(String... values) {
		List<String> labels = new ArrayList<String>();
		for (String value : values) {
			labels.add(value + " MB");
		}
		return labels;
	}

	@Test
	public void expertPageShowsTheMinfreeAndAppliesAPreset() {
		AutoMemoryManager activity = launch();

		// At launch the labels show the default minfree exactly, 1536 pages as 6 MB up to 6144 as
		// 24, with no rounding to 5.
		assertEquals(mb("6", "8", "16", "20", "22", "24"), labels(activity));
		assertEquals("Available Memory: 150MB", Phone.text(activity.findViewById(R.id.avail_memory)));
		assertEquals(AMMPreferences.DEFAULT_MINFREE, prefs().getString("thresholdPref", null));

		click(activity.findViewById(R.id.btn_Mild));
		// Custom sends each label × 256 pages: 10 MB → 2560, 35 MB → 8960.
		assertEquals(mb("10", "10", "20", "30", "30", "35"), labels(activity));
		click(activity.findViewById(R.id.btn_Custom));

		assertEquals("2560,2560,5120,7680,7680,8960", Phone.nextSettings());
		assertEquals("Settings applied.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void presetsScaleThePhonesMinfreeAndBarsRoundToFiveMb() {
		AutoMemoryManager activity = launch();

		// The presets are stored at first launch: mild and aggressive are the default minfree ×
		// 1.4 and × 1.8 with fractions dropped, e.g. 6144 pages → 8601.6 → 8601 and 11059.2 →
		// 11059.
		assertEquals(AMMPreferences.DEFAULT_MINFREE, prefs().getString("originalOom", null));
		assertEquals("2150,2867,5734,7168,7884,8601", prefs().getString("mildOom", null));
		assertEquals("2764,3686,7372,9216,10137,11059", prefs().getString("aggressiveOom", null));

		// Preset values are shown rounded to the nearest 5 MB: aggressive 2764 pages are 10.8 MB
		// and show 10, 3686 are 14.4 and show 15, 9216 are 36 and show 35.
		click(activity.findViewById(R.id.btn_Aggressive));
		assertEquals(mb("10", "15", "30", "35", "40", "45"), labels(activity));
		click(activity.findViewById(R.id.btn_Default));
		assertEquals(mb("5", "10", "15", "20", "20", "25"), labels(activity));

		SeekBar bar = (SeekBar) activity.findViewById(R.id.sb_EmptyApp);
		// 23 rounds to 25; 32 rounds to 30 and the bar itself is moved back to 30.
		bar.setProgress(23);
		assertEquals("25 MB", Phone.text(activity.findViewById(R.id.tv_EmptyMB)));
		bar.setProgress(32);
		assertEquals("30 MB", Phone.text(activity.findViewById(R.id.tv_EmptyMB)));
		assertEquals(30, bar.getProgress());
		click(activity.findViewById(R.id.btn_Custom));
		// The bars now hold 5, 10, 15, 20, 20 and 30 MB, each × 256.
		assertEquals("1280,2560,3840,5120,5120,7680", Phone.nextSettings());
	}

	/**
	 * Sets the basic bar, then fires the touch start and stop a finger would, so the snap and the
	 * apply can be checked after release.
	 */
	private static SeekBar release(Activity activity, int progress) {
		SeekBar bar = (SeekBar) activity.findViewById(R.id.basicSettingsSeek);
		bar.setProgress(progress);
		SeekBar.OnSeekBarChangeListener listener = shadowOf(bar).getOnSeekBarChangeListener();
		listener.onStartTrackingTouch(bar);
		listener.onStopTrackingTouch(bar);
		return bar;
	}

	@Test
	public void basicPageSnapsToAPresetAndAppliesIt() {
		prefs().edit().putBoolean("expertMode", false).commit();
		AutoMemoryManager activity = launch();
		// In basic mode the per-group bars are not in the layout.
		assertNull(activity.findViewById(R.id.sb_ForeApp));

		SeekBar bar = release(activity, 60);
		// 60 snaps to 66, the mild position, and the stored mildOom string is the one sent.
		assertEquals(66, bar.getProgress());
		assertEquals("Mild", Phone.text(activity.findViewById(R.id.settingsHeading)));
		assertEquals(activity.getString(R.string.mildDesc), Phone.text(activity.findViewById(R.id.settingsDescription)));
		assertEquals(prefs().getString("mildOom", null), Phone.nextSettings());
		assertEquals("Available Memory: 150MB", Phone.text(activity.findViewById(R.id.avail_memory)));
	}

	@Test
	public void basicBarSnapsAtItsCutPointsAndShowsTheStoredPreset() {
		prefs().edit().putBoolean("expertMode", false).commit();
		AutoMemoryManager activity = launch();
		// Release at 10 and 48 snaps to 33 (default), at 49 and 81 to 66 (mild), at 82 to 99
		// (aggressive), so the cuts lie between 48 and 49 and between 81 and 82.
		int[][] releasedAt = { { 10, 33 }, { 48, 33 }, { 49, 66 }, { 81, 66 }, { 82, 99 } };
		String[] applied = { "originalOom", "originalOom", "mildOom", "mildOom", "aggressiveOom" };
		for (int i = 0; i < releasedAt.length; i++) {
			assertEquals(releasedAt[i][1], release(activity, releasedAt[i][0]).getProgress());
			assertEquals(prefs().getString(applied[i], null), Phone.nextSettings());
		}
		assertEquals("Aggressive", Phone.text(activity.findViewById(R.id.settingsHeading)));

		// A stored thresholdPref equal to mildOom puts the bar at 66 and the Mild heading on the
		// next launch.
		prefs().edit().putString("thresholdPref", prefs().getString("mildOom", null)).commit();
		activity = launch();
		assertEquals(66, ((SeekBar) activity.findViewById(R.id.basicSettingsSeek)).getProgress());
		assertEquals("Mild", Phone.text(activity.findViewById(R.id.settingsHeading)));
	}

	@Test
	public void firstStartRunsItsOneTimeStepsOnce() {
		long now = System.currentTimeMillis();
		ShadowActivity first = shadowOf(launch());

		// The first launch starts PaidVerMsg, then Help at page 1, stores the default whitelist,
		// sets isRoot with nonRootAccess off, and schedules the first feedback reminder 604800000
		// ms, seven days, ahead.
		assertEquals(PaidVerMsg.class.getName(), first.getNextStartedActivity().getComponent().getClassName());
		Intent help = first.getNextStartedActivity();
		assertEquals(Help.class.getName(), help.getComponent().getClassName());
		assertEquals("1", help.getStringExtra("PAGENO"));
		assertEquals(AMMPreferences.DEFAULT_WHITELIST, prefs().getString("whitelist", null));
		assertTrue(prefs().getBoolean("isRoot", false));
		assertFalse(prefs().getBoolean("nonRootAccess", false));
		assertTrue("the root check leaves no su running", Phone.shellsExit());

		ScheduledAlarm alarm = Phone.alarms().getNextScheduledAlarm();
		assertEquals(AlarmManager.RTC, alarm.type);
		assertEquals(now + 604800000L, alarm.triggerAtTime, 60000);
		assertEquals(FeedbackNotificationReceiver.FEEDBACK_NOTIFICATION,
				shadowOf(alarm.operation).getSavedIntent().getAction());

		// The second launch starts nothing, schedules nothing and leaves the whitelist as stored,
		// so none of the one-time steps repeat.
		ShadowActivity second = shadowOf(launch());
		assertNull(second.getNextStartedActivity());
		assertNull(Phone.alarms().getNextScheduledAlarm());
		assertEquals(AMMPreferences.DEFAULT_WHITELIST, prefs().getString("whitelist", null));
	}

	/**
	 * Clicks the menu item and names the started activity's class, followed by its SORT extra when
	 * there is one.
	 */
	private static String opened(AutoMemoryManager activity, int item) {
		assertTrue(shadowOf(activity).clickMenuItem(item));
		Intent intent = shadowOf(activity).getNextStartedActivity();
		return intent.getComponent().getClassName() + (intent.hasExtra("SORT") ? " " + intent.getStringExtra("SORT") : "");
	}

	@Test
	public void menuFollowsTheRootModeAndOpensEachScreen() {
		AutoMemoryManager activity = launch();
		Menu menu = new PopupMenu(activity, activity.findViewById(R.id.adLayout)).getMenu();
		activity.onPrepareOptionsMenu(menu);
		// With nonRootAccess off the whitelist item is absent from this menu, not merely hidden.
		assertNull(menu.findItem(R.id.whitelist));
		assertNotNull(menu.findItem(R.id.runningprocesses).getSubMenu().findItem(R.id.oomgrouping));

		prefs().edit().putBoolean("nonRootAccess", true).commit();
		activity.onPrepareOptionsMenu(menu);
		assertNotNull(menu.findItem(R.id.whitelist));

		assertEquals(Whitelist.class.getName(), opened(activity, R.id.whitelist));
		assertEquals(Help.class.getName(), opened(activity, R.id.help));
		assertEquals(AMMPreferences.class.getName(), opened(activity, R.id.preferences));
		assertEquals(AppList.class.getName(), opened(activity, R.id.nogroup));
		assertEquals(ProcList.class.getName() + " app_lifecycle", opened(activity, R.id.applifecycle));
		assertEquals(ProcList.class.getName() + " oom_priority", opened(activity, R.id.oomgrouping));
		// Services opens the system's running services screen by class name rather than an
		// activity of this app.
		assertEquals("com.android.settings.RunningServices", opened(activity, R.id.services));
		assertEquals(Advance.class.getName(), opened(activity, R.id.advance));
		assertEquals(StatsFragmentTabsPager.class.getName(), opened(activity, R.id.stats));
	}

	@Test
	public void adAreaShowsUnlessHideAdsIsStored() {
		assertEquals(View.VISIBLE, launch().findViewById(R.id.adLayout).getVisibility());
		Activity advance = Robolectric.buildActivity(Advance.class).setup().get();
		assertEquals(View.VISIBLE, advance.findViewById(R.id.adLayout).getVisibility());
		// Launching does not store hideAds; its absence alone keeps the ad area visible.
		assertFalse(prefs().contains("hideAds"));

		prefs().edit().putBoolean("hideAds", true).commit();
		assertEquals(View.GONE, launch().findViewById(R.id.adLayout).getVisibility());
		advance = Robolectric.buildActivity(Advance.class).setup().get();
		assertEquals(View.GONE, advance.findViewById(R.id.adLayout).getVisibility());
	}

	@Test
	public void crashReportIsKeptAndOfferedByMailOnTheNextStart() {
		// Collects what the reporter hands on, to count how often the earlier handler is reached.
		final List<Throwable> handedOn = new ArrayList<Throwable>();
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			public void uncaughtException(Thread thread, Throwable ex) {
				handedOn.add(ex);
			}
		});
		// Two launches run Init twice; the second replaces the first reporter and keeps the test
		// handler as the one to hand on to, so the crash below reaches it once and writes one
		// file.
		launch();
		launch();
		shadowOf(Phone.app()).clearNextStartedActivities();
		IllegalStateException crash = new IllegalStateException("seek bar out of range");
		// Calls the installed default handler directly, as the runtime would for an uncaught
		// exception.
		Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);
		assertEquals(1, handedOn.size());
		File filesDir = Phone.app().getFilesDir();
		// The single report is the only file in the folder at this point.
		assertEquals(1, filesDir.list().length);

		// The next launch finds the report, starts a chooser around an ACTION_SEND mail and
		// deletes the file.
		ShadowActivity next = shadowOf(launch());
		Intent chooser = next.getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent mail = (Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals(Phone.app().getString(R.string.CrashReport_MailSubject), mail.getStringExtra(Intent.EXTRA_SUBJECT));
		String body = mail.getStringExtra(Intent.EXTRA_TEXT);
		assertTrue(body.startsWith(Phone.app().getString(R.string.CrashReport_MailBody)));
		assertTrue(body.contains("IllegalStateException: seek bar out of range"));
		assertEquals(0, filesDir.list().length);
		// With the file gone, a further launch offers no mail.
		assertNull(shadowOf(launch()).getNextStartedActivity());
	}
}
