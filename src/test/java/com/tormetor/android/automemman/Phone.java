package com.tormetor.android.automemman;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

/**
 * Test helper: the phone's side of a test. The lowmemorykiller parameters come from the driver
 * stand-in, running apps are child processes with real /proc entries, and the free memory is
 * what Robolectric's ActivityManager reports.
 */
final class Phone {

	static final String MINFREE = "/sys/module/lowmemorykiller/parameters/minfree";
	private static final List<Process> children = new ArrayList<Process>();

	static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	static SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(app());
	}

	/** Gives this app's package its icon, which Robolectric's package manager lacks until set. */
	static void installAppIcon() {
		shadowOf(app().getPackageManager()).setApplicationIcon(app().getPackageName(),
				app().getResources().getDrawable(R.drawable.icon));
	}

	static ActivityManager activityManager() {
		return (ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE);
	}

	static ShadowAlarmManager alarms() {
		return shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE));
	}

	/** The thresholds that the next start of AMMService is handed. */
	static String nextSettings() {
		Intent service = shadowOf(app()).getNextStartedService();
		assertEquals(AMMService.class.getName(), service.getComponent().getClassName());
		return service.getStringExtra("Settings");
	}

	/** Puts the driver's minfree back to the phone's own thresholds. */
	static void resetDriver() {
		write(MINFREE, AMMPreferences.DEFAULT_MINFREE);
	}

	static String read(String path) {
		try {
			return new String(Files.readAllBytes(Paths.get(path))).trim();
		} catch (IOException e) {
			throw new AssertionError(e);
		}
	}

	static void write(String path, String text) {
		try {
			FileOutputStream out = new FileOutputStream(path);
			out.write((text + "\n").getBytes());
			out.close();
		} catch (IOException e) {
			throw new AssertionError(e);
		}
	}

	/** Starts a process whose /proc/<pid>/oom_adj reads oomAdj (0 to 15) and returns its pid. */
	static int startProcess(int oomAdj) {
		try {
			Process process = new ProcessBuilder("sleep", "600").start();
			children.add(process);
			int pid = (int) process.pid();
			write("/proc/" + pid + "/oom_score_adj", String.valueOf(oomAdj == 15 ? 1000 : (oomAdj * 1000 + 16) / 17));
			return pid;
		} catch (IOException e) {
			throw new AssertionError(e);
		}
	}

	static int oomScoreAdj(int pid) {
		return Integer.parseInt(read("/proc/" + pid + "/oom_score_adj"));
	}

	static void stopProcesses() {
		try {
			for (Process process : children) {
				process.destroy();
				process.waitFor();
			}
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
		children.clear();
	}

	static RunningAppProcessInfo process(String name, int pid, int importance) {
		RunningAppProcessInfo info = new RunningAppProcessInfo(name, pid, new String[] { name });
		info.importance = importance;
		return info;
	}

	static void setProcesses(RunningAppProcessInfo... processes) {
		shadowOf(activityManager()).setProcesses(Arrays.asList(processes));
	}

	static void setAvailableMemory(long megabytes) {
		ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
		memoryInfo.availMem = megabytes * 1000000;
		shadowOf(activityManager()).setMemoryInfo(memoryInfo);
	}

	static String text(View textView) {
		return ((TextView) textView).getText().toString();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Waits until every su shell that this JVM started has exited, then runs what they posted. */
	static boolean shellsExit() {
		try {
			for (int i = 0; i < 200; i++) {
				if (ProcessHandle.current().children()
						.noneMatch(child -> child.info().command().orElse("").endsWith("/su"))) {
					Thread.sleep(50);
					idle();
					return true;
				}
				Thread.sleep(20);
			}
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
		return false;
	}

	static void click(View view) {
		view.performClick();
		idle();
	}

	private Phone() {
	}
}
