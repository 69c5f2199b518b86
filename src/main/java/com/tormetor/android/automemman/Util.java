package com.tormetor.android.automemman;

import android.app.Activity;
import android.util.Log;

import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class Util {

	private static final String LOG_TAG = "Util";

	/**
	 * Get total memory size from /proc/meminfo, divided by 1024
	 */
	public static long getTotalMemory(int pid) {
		FileInputStream is;
		DataInputStream in;
		String mem = "";

		/* get total memory size from meminfo */
		try {
			is = new FileInputStream("/proc/meminfo");
			in = new DataInputStream(is);
			// Only the first line is read, expected as "MemTotal: <n> kB". Its digits divided by
			// 1024 give MB, e.g. 2048000 kB becomes 2000. If the read fails, mem stays empty and
			// Long.valueOf throws NumberFormatException.
			mem = in.readLine();
			in.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

		/* keep only the digits of the "MemTotal: ... kB" line */
		mem = mem == null ? "" : mem.replaceAll("[^0-9]", "");

		/* return shortened memory size */
		return Long.valueOf(mem) / 1024;
	}

	public static String getDate(long milliSeconds) {
		// hh is the 12-hour field and no AM/PM marker is printed.
		DateFormat formatter = new SimpleDateFormat(
				"dd/MM/yyyy hh:mm:ss.SSS");

		// Create a calendar object that will convert the date and time value in
		// milliseconds to date.
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(milliSeconds);
		return formatter.format(calendar.getTime());
	}

	/**
	 * 
	 * @return minfree for current phone
	 */
	public static String getOOMSettingsOnPhone() {
		Process process = null;
		String minFree = null;

		RuntimeExec echo = new RuntimeExec();

		try {
			process = Runtime
					.getRuntime()
					.exec("cat /sys/module/lowmemorykiller/parameters/minfree");
			RuntimeExec.StreamWrapper output = echo.getStreamWrapper(
					process.getInputStream(), "OUTPUT");
			output.start();
			// Waits at most 3 seconds for the reader thread before reading its message.
			output.join(3000);
			Log.d(LOG_TAG, "settings applied");
			process.waitFor(); // return code
			process.destroy();
			minFree = output.message;
			Log.d(LOG_TAG, minFree);
		} catch (IOException e) {
			e.printStackTrace();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		// Stays null when the command could not be started or the wait was interrupted.
		return minFree;
	}

	/**
	 * Waits on a thread of its own until the shell has exited, so that a slow su does not hold the
	 * screen, then ends the shell and runs done on the activity's UI thread.
	 */
	public static void afterShell(final Activity activity, final Process shell, final Runnable done) {
		new Thread() {
			public void run() {
				try {
					shell.waitFor();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				shell.destroy();
				activity.runOnUiThread(done);
			}
		}.start();
	}

	private Util() {

	}
}
