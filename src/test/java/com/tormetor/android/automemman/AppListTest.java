/*
 * Drives the process list screen: rows built from the running processes, the dialog a tap opens,
 * whose items differ between non-root mode (info, kill, whitelist) and root mode (oom adj changes,
 * keep alive), and the options menu. setUp installs an app icon before each test, and tearDown
 * stops the processes the test started. Each process comes from Phone.startProcess with an oom
 * adj, which its row shows as the OOM priority.
 */
package com.tormetor.android.automemman;

import static com.tormetor.android.automemman.Phone.prefs;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupMenu;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = KillingActivityManager.class)
public class AppListTest {

	private static final String APP = "com.tormetor.android.automemman";

	@Before
	public void setUp() {
		Phone.installAppIcon();
	}

	@After
	public void tearDown() {
		Phone.stopProcesses();
	}

	private static AppList open() {
		return Robolectric.buildActivity(AppList.class).setup().get();
	}

	/**
	 * Asks the adapter for a new view of the row, so the text reflects the adapter's current data
	 * after a sort or refresh.
	 */
	private static String row(AppList activity, int position, int id) {
		ListView list = activity.getListView();
		View row = list.getAdapter().getView(position, null, list);
		return Phone.text(row.findViewById(id));
	}

	/**
	 * Taps a row, then the given item of the dialog it opens, and calls Phone.shellsExit before
	 * handing the dialog back for checks on its items.
	 */
	private static AlertDialog tap(AppList activity, int position, int item) {
		ListView list = activity.getListView();
		list.performItemClick(null, position, position);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(dialog).clickOnItem(item);
		Phone.shellsExit();
		return dialog;
	}

	@Test
	public void listsEveryProcessWithLabelIconOomAdjAndMemory() {
		int pid = Phone.startProcess(0);
		Phone.setProcesses(Phone.process(APP, pid, RunningAppProcessInfo.IMPORTANCE_FOREGROUND),
				Phone.process("com.example.other", Phone.startProcess(8), RunningAppProcessInfo.IMPORTANCE_EMPTY));
		AppList activity = open();
		// The second field of statm is the resident size in pages; times 4 gives KB, and the row
		// shows KB / 1024 as whole MB.
		int residentKb = Integer.parseInt(Phone.read("/proc/" + pid + "/statm").split(" ")[1]) * 4;

		assertEquals(2, activity.getListView().getAdapter().getCount());
		assertEquals("Auto Memory Manager", row(activity, 0, R.id.name));
		// The app's own package shows its label, while row 1 below shows the bare package name.
		assertEquals("OOM priority: 0", row(activity, 0, R.id.oom_line));
		assertEquals("Mem used: " + residentKb / 1024 + "MB", row(activity, 0, R.id.mem_usage));
		ListView list = activity.getListView();
		assertNotNull(((ImageView) list.getAdapter().getView(1, null, list).findViewById(R.id.image)).getDrawable());
		assertEquals("com.example.other", row(activity, 1, R.id.name));
		assertEquals("OOM priority: 8", row(activity, 1, R.id.oom_line));
	}

	@Test
	public void nonRootTapOffersInfoKillAndWhitelist() {
		prefs().edit().putBoolean("nonRootAccess", true).putString("whitelist", "android.process.acore").commit();
		int pid = Phone.startProcess(4);
		Phone.setProcesses(Phone.process(APP, pid, RunningAppProcessInfo.IMPORTANCE_SERVICE),
				Phone.process("com.example.other", Phone.startProcess(8), RunningAppProcessInfo.IMPORTANCE_EMPTY));
		AppList activity = open();

		// Item 0 opens ProcessInfo with the oom adj 4 passed as the string extra oomPriority.
		AlertDialog dialog = tap(activity, 0, 0);
		assertEquals("Add to whitelist", shadowOf(dialog).getItems()[2].toString());
		Intent info = shadowOf(activity).getNextStartedActivity();
		assertEquals(ProcessInfo.class.getName(), info.getComponent().getClassName());
		assertEquals("4", info.getStringExtra("oomPriority"));

		ProcessInfo screen = Robolectric.buildActivity(ProcessInfo.class, info).setup().get();
		assertEquals("Auto Memory Manager", Phone.text(screen.findViewById(R.id.app_name)));
		assertEquals(APP, Phone.text(screen.findViewById(R.id.process_name)));
		assertEquals(APP, Phone.text(((android.view.ViewGroup) screen.findViewById(R.id.package_list)).getChildAt(0)));
		// IMPORTANCE_SERVICE is shown as Secondary server.
		assertEquals("Secondary server", Phone.text(screen.findViewById(R.id.importance)));
		assertEquals("4", Phone.text(screen.findViewById(R.id.oomPriority)));
		assertNotNull(((ImageView) screen.findViewById(R.id.app_icon)).getDrawable());

		// Item 2 appends the package to the stored whitelist after a comma.
		tap(activity, 1, 2);
		assertEquals("android.process.acore,com.example.other", prefs().getString("whitelist", null));

		// Item 1 kills the package in the background and removes its row, leaving one.
		tap(activity, 1, 1);
		assertEquals("com.example.other", shadowOf(Phone.activityManager()).getBackgroundPackage());
		assertEquals(1, activity.getListView().getAdapter().getCount());
	}

	@Test
	public void rootTapKeepsAliveAndRaisesOrLowersTheOomAdjWithinBounds() {
		// gone is started and stopped before listing, so its row stands for a process that has
		// already ended.
		int gone = Phone.startProcess(0);
		Phone.stopProcesses();
		int pid = Phone.startProcess(5);
		int lowest = Phone.startProcess(15);
		Phone.setProcesses(Phone.process("com.example.five", pid, RunningAppProcessInfo.IMPORTANCE_BACKGROUND),
				Phone.process("com.example.lowest", lowest, RunningAppProcessInfo.IMPORTANCE_EMPTY),
				Phone.process("com.example.gone", gone, RunningAppProcessInfo.IMPORTANCE_EMPTY));
		AppList activity = open();

		// Item 4 lowers the priority: oom adj 5 becomes 6, which reads back as oom_score_adj 6 ×
		// 1000 / 17 = 352.
		AlertDialog dialog = tap(activity, 0, 4);
		assertEquals("Keep alive", shadowOf(dialog).getItems()[2].toString());
		assertEquals(6 * 1000 / 17, Phone.oomScoreAdj(pid));
		assertEquals("OOM priority updated.", ShadowToast.getTextOfLatestToast());

		tap(activity, 0, 3);
		assertEquals("OOM priority updated.", ShadowToast.getTextOfLatestToast());
		tap(activity, 0, 2);
		assertEquals("Process will be kept alive.", ShadowToast.getTextOfLatestToast());

		// At oom adj 15 item 4 only shows a toast, and the score reads 1000.
		tap(activity, 1, 4);
		assertEquals("Already at the lowest priority.", ShadowToast.getTextOfLatestToast());
		assertEquals(1000, Phone.oomScoreAdj(lowest));

		// Item 3 on the process that has already ended shows Process killed.
		tap(activity, 2, 3);
		assertEquals("Process killed", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void menuRefreshesSortsAndOpensTheWhitelist() {
		// Using the test JVM's own pid gives com.example.c the largest resident memory, so sorting
		// by memory puts it first.
		int jvm = (int) ProcessHandle.current().pid();
		Phone.setProcesses(Phone.process("com.example.b", Phone.startProcess(0), RunningAppProcessInfo.IMPORTANCE_EMPTY),
				Phone.process("com.example.c", jvm, RunningAppProcessInfo.IMPORTANCE_FOREGROUND),
				Phone.process("com.example.a", Phone.startProcess(0), RunningAppProcessInfo.IMPORTANCE_EMPTY));
		AppList activity = open();
		Menu menu = new PopupMenu(activity, activity.getListView()).getMenu();
		activity.onPrepareOptionsMenu(menu);
		// The whitelist item is shown only with nonRootAccess set, and onPrepareOptionsMenu
		// rereads the preference each time it runs.
		assertFalse(menu.findItem(R.id.whitelist).isVisible());
		prefs().edit().putBoolean("nonRootAccess", true).commit();
		activity.onPrepareOptionsMenu(menu);
		assertTrue(menu.findItem(R.id.whitelist).isVisible());

		assertTrue(activity.onOptionsItemSelected(menu.findItem(R.id.sortByName)));
		String[] names = new String[3];
		for (int i = 0; i < 3; i++) {
			names[i] = row(activity, i, R.id.name);
		}
		assertArrayEquals(new String[] { "com.example.a", "com.example.b", "com.example.c" }, names);
		assertTrue(activity.onOptionsItemSelected(menu.findItem(R.id.sortByMemUsed)));
		assertEquals("com.example.c", row(activity, 0, R.id.name));
		Phone.setProcesses(Phone.process("com.example.new", Phone.startProcess(0), RunningAppProcessInfo.IMPORTANCE_EMPTY));
		// Refresh rereads the process list, replacing all three rows with the one new process.
		assertTrue(activity.onOptionsItemSelected(menu.findItem(R.id.refresh)));
		assertEquals(1, activity.getListView().getAdapter().getCount());
		assertEquals("com.example.new", row(activity, 0, R.id.name));

		assertTrue(activity.onOptionsItemSelected(menu.findItem(R.id.whitelist)));
		assertEquals(Whitelist.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}
}
