/*
 * Covers the process list screen in each of its sort modes. Tests start real sleep processes
 * through Phone, so /proc holds an oom_score_adj for each pid, then register them with the shadow
 * ActivityManager. Each test then opens the list and polls until its building thread has installed
 * a new adapter. Group headers are read as "label (count)" strings and child rows by view id.
 * Tapping a child opens a dialog whose items act on the process; su shells are waited for through
 * Phone.shellsExit. tearDown destroys every started process so pids do not carry over into later
 * tests.
 */
package com.tormetor.android.automemman;

import static com.tormetor.android.automemman.Phone.prefs;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.ActivityManager.RunningServiceInfo;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.view.Menu;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.PopupMenu;

import java.io.File;
import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ProcListTest {

	/**
	 * The driver's adj thresholds file; one test deletes it and writes its content back in a
	 * finally block.
	 */
	private static final String ADJ = "/sys/module/lowmemorykiller/parameters/adj";

	@After
	public void tearDown() {
		Phone.stopProcesses();
	}

	/** Opens the list and waits until its building thread has handed the adapter over. */
	private static ProcList open(String sort) throws InterruptedException {
		Intent intent = new Intent(Phone.app(), ProcList.class).putExtra("SORT", sort);
		ProcList activity = Robolectric.buildActivity(ProcList.class, intent).setup().get();
		return waitForNewAdapter(activity, null);
	}

	/**
	 * Polls up to 200 times with a 20 ms sleep between tries, about four seconds in all, idling
	 * the looper each round so the posted adapter gets installed. Passing null waits for the first
	 * adapter. On timeout it returns without failing, so the caller's assertions catch the stale
	 * adapter.
	 */
	private static ProcList waitForNewAdapter(ProcList activity, ExpandableListAdapter old) throws InterruptedException {
		for (int i = 0; i < 200 && activity.getExpandableListAdapter() == old; i++) {
			Thread.sleep(20);
			Phone.idle();
		}
		return activity;
	}

	/**
	 * Builds each group view with the activity's list as parent and reads its text1, giving
	 * strings such as "Service (2)".
	 */
	private static String[] groups(ProcList activity) {
		ExpandableListAdapter adapter = activity.getExpandableListAdapter();
		String[] groups = new String[adapter.getGroupCount()];
		for (int i = 0; i < groups.length; i++) {
			View view = adapter.getGroupView(i, false, null, activity.getExpandableListView());
			groups[i] = Phone.text(view.findViewById(android.R.id.text1));
		}
		return groups;
	}

	private static String child(ProcList activity, int group, int child, int id) {
		View view = activity.getExpandableListAdapter().getChildView(group, child, false, null,
				activity.getExpandableListView());
		return Phone.text(view.findViewById(id));
	}

	/**
	 * onChildClick opens the process dialog, and clickOnItem picks the item by index. shellsExit
	 * then waits for su shells to finish and runs what they posted; its result is ignored here.
	 */
	private static AlertDialog tap(ProcList activity, int group, int child, int item) {
		activity.onChildClick(activity.getExpandableListView(), null, group, child, 0);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(dialog).clickOnItem(item);
		Phone.shellsExit();
		return dialog;
	}

	@Test
	public void appLifecycleGroupsByImportance() throws InterruptedException {
		// Two of the five processes have service importance, giving "Service (2)". "Visible (0)"
		// shows that empty groups are still listed.
		Phone.setProcesses(
				Phone.process("com.example.empty", Phone.startProcess(15), RunningAppProcessInfo.IMPORTANCE_EMPTY),
				Phone.process("com.example.fore", Phone.startProcess(0), RunningAppProcessInfo.IMPORTANCE_FOREGROUND),
				Phone.process("com.example.service", Phone.startProcess(5), RunningAppProcessInfo.IMPORTANCE_SERVICE),
				Phone.process("com.example.hidden", Phone.startProcess(7), RunningAppProcessInfo.IMPORTANCE_BACKGROUND),
				Phone.process("com.example.service2", Phone.startProcess(5), RunningAppProcessInfo.IMPORTANCE_SERVICE));
		ProcList activity = open("app_lifecycle");

		assertArrayEquals(new String[] { "Foreground (1)", "Visible (0)", "Service (2)", "Background (1)", "Empty (1)" },
				groups(activity));
		// Group 3 is Background; its row must show the oom_adj that was written for the process.
		assertEquals("com.example.hidden", child(activity, 3, 0, R.id.name));
		assertEquals("OOM priority:7", child(activity, 3, 0, R.id.oom_line));
	}

	@Test
	public void oomGroupingBucketsByTheDriversAdjThresholds() throws InterruptedException {
		// Starting and then stopping a process yields a pid with no /proc entry, which is
		// registered below as com.example.gone.
		int gone = Phone.startProcess(0);
		Phone.stopProcesses();
		// Phone converts each value to oom_score_adj as (adj*1000+16)/17, for example 5 gives
		// 5016/17 = 295, and 15 is written as 1000.
		int[] adj = { 0, 1, 2, 3, 4, 5, 15 };
		RunningAppProcessInfo[] processes = new RunningAppProcessInfo[adj.length + 1];
		for (int i = 0; i < adj.length; i++) {
			processes[i] = Phone.process("com.example.adj" + adj[i], Phone.startProcess(adj[i]),
					RunningAppProcessInfo.IMPORTANCE_BACKGROUND);
		}
		processes[adj.length] = Phone.process("com.example.gone", gone, RunningAppProcessInfo.IMPORTANCE_EMPTY);
		Phone.setProcesses(processes);
		ProcList activity = open("oom_priority");

		// The group counts add up to seven for the eight registered processes.
		assertArrayEquals(new String[] { "Foreground app (1)", "Visible app (1)", "Secondary server (1)",
				"Hidden app (2)", "Content provider (1)", "Empty app (1)" }, groups(activity));
		assertEquals("com.example.adj4", child(activity, 3, 1, R.id.name));
		assertEquals("com.example.adj15", child(activity, 5, 0, R.id.name));
	}

	@Test
	public void servicesGroupByTheirProcessOomAdjAndShowClientCount() throws InterruptedException {
		// One service has a live pid and two clients. The other has no pid set and must not be
		// counted in any group.
		RunningServiceInfo running = new RunningServiceInfo();
		running.pid = Phone.startProcess(3);
		running.process = "com.example.sync";
		running.clientCount = 2;
		running.service = new ComponentName("com.example.sync", "com.example.sync.SyncService");
		RunningServiceInfo stopped = new RunningServiceInfo();
		stopped.process = "com.example.stopped";
		stopped.service = new ComponentName("com.example.stopped", "com.example.stopped.Service");
		shadowOf(Phone.activityManager()).setServices(Arrays.asList(running, stopped));
		ProcList activity = open("services");

		assertArrayEquals(new String[] { "Foreground app (0)", "Visible app (0)", "Secondary server (0)",
				"Hidden app (1)", "Content provider (0)", "Empty app (0)" }, groups(activity));
		// Item 0 opens the details screen. The recorded intent is replayed into a ProcessInfo
		// activity, which for a service shows the client count in place of importance and hides
		// the package list.
		tap(activity, 3, 0, 0);
		Intent info = shadowOf(activity).getNextStartedActivity();
		ProcessInfo screen = Robolectric.buildActivity(ProcessInfo.class, info).setup().get();
		assertEquals("Client count:", Phone.text(screen.findViewById(R.id.importance_header)));
		assertEquals("2", Phone.text(screen.findViewById(R.id.importance)));
		assertEquals(View.GONE, screen.findViewById(R.id.package_list).getVisibility());
		assertEquals("3", Phone.text(screen.findViewById(R.id.oomPriority)));
		assertEquals("com.example.sync", Phone.text(screen.findViewById(R.id.app_name)));

		// Without the adj file every group must be empty. The file's content is written back in
		// finally, even if the assertion fails.
		String adj = Phone.read(ADJ);
		new File(ADJ).delete();
		try {
			assertArrayEquals(new String[] { "Foreground app (0)", "Visible app (0)", "Secondary server (0)",
					"Hidden app (0)", "Content provider (0)", "Empty app (0)" }, groups(open("services")));
		} finally {
			Phone.write(ADJ, adj);
		}
	}

	@Test
	public void tapOffersTheProcessDialogAndTheMenuRefreshesOrOpensTheWhitelist() throws InterruptedException {
		// Adj 14 is written as (14000+16)/17 = 824. Item 4 later sets 1000, which must read back
		// as OOM priority 15.
		int pid = Phone.startProcess(14);
		Phone.setProcesses(Phone.process("com.example.empty", pid, RunningAppProcessInfo.IMPORTANCE_EMPTY));
		ProcList activity = open("oom_priority");

		ExpandableListAdapter before = activity.getExpandableListAdapter();
		// Without nonRootAccess, item 2 only shows the keep-alive toast and the list is rebuilt.
		// Every dialog shown must be closed afterwards.
		tap(activity, 5, 0, 2);
		assertEquals("Process will be kept alive.", ShadowToast.getTextOfLatestToast());
		waitForNewAdapter(activity, before);
		for (Dialog shown : ShadowDialog.getShownDialogs()) {
			assertFalse(shown.isShowing());
		}
		before = activity.getExpandableListAdapter();
		tap(activity, 5, 0, 4);
		assertEquals(1000, Phone.oomScoreAdj(pid));
		assertEquals("OOM priority:15", child(waitForNewAdapter(activity, before), 5, 0, R.id.oom_line));

		// With nonRootAccess set, item 2 stores the package in the whitelist preference. Item 1
		// asks the ActivityManager to kill it as a background package.
		prefs().edit().putBoolean("nonRootAccess", true).commit();
		tap(activity, 5, 0, 2);
		assertEquals("com.example.empty", prefs().getString("whitelist", null));
		tap(activity, 5, 0, 1);
		assertEquals("com.example.empty", shadowOf(Phone.activityManager()).getBackgroundPackage());

		// A PopupMenu supplies a real Menu for onPrepareOptionsMenu. In oom_priority mode the sort
		// entries must be hidden while the whitelist entry stays visible.
		Menu menu = new PopupMenu(activity, activity.getExpandableListView()).getMenu();
		activity.onPrepareOptionsMenu(menu);
		assertTrue(menu.findItem(R.id.whitelist).isVisible());
		assertFalse(menu.findItem(R.id.sortByName).isVisible());
		assertFalse(menu.findItem(R.id.sortByMemUsed).isVisible());
		before = activity.getExpandableListAdapter();
		// Refresh must replace the adapter, and the whitelist entry must start the Whitelist
		// screen.
		assertTrue(activity.onOptionsItemSelected(menu.findItem(R.id.refresh)));
		assertTrue(waitForNewAdapter(activity, before).getExpandableListAdapter() != before);
		assertTrue(activity.onOptionsItemSelected(menu.findItem(R.id.whitelist)));
		assertEquals(Whitelist.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}
}
