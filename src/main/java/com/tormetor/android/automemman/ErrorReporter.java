/*
 * Writes a report for each uncaught exception to a file in the app's files folder, and on a later
 * start gathers those files into one mail for the user to send. Init must run first: it stores the
 * context that uncaughtException and its file writing rely on, and installs this object as the
 * default handler while keeping the handler it displaced. The report files are the only state that
 * passes from the crashing run to the next one, and they are recognised only by their .stacktrace
 * ending.
 */
package com.tormetor.android.automemman;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Keeps the report of an uncaught exception in the app's files folder and offers it by e-mail on
 * the next start.
 */
public class ErrorReporter implements Thread.UncaughtExceptionHandler {

	private static final String LOG_TAG = "ErrorReporter";
	private static final String REPORT_SUFFIX = ".stacktrace";

	private Thread.UncaughtExceptionHandler previousHandler;
	private Context context;

	/**
	 * Keeps the application context rather than the caller's, so the handler does not hold on to
	 * whatever activity called Init.
	 */
	public void Init(Context context) {
		this.context = context.getApplicationContext();
		Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
		// A reporter installed by an earlier start is replaced, not chained, so each crash is
		// written once.
		previousHandler = (current instanceof ErrorReporter) ? ((ErrorReporter) current).previousHandler
				: current;
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	public void uncaughtException(Thread thread, Throwable ex) {
		StringWriter report = new StringWriter();
		PrintWriter printWriter = new PrintWriter(report);
		// Stays empty when the package lookup fails, so the report still carries a Version line.
		String version = "";
		try {
			version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		printWriter.println("Version: " + version);
		printWriter.println("Device: " + Build.MANUFACTURER + " " + Build.MODEL + ", Android "
				+ Build.VERSION.RELEASE);
		printWriter.println();
		ex.printStackTrace(printWriter);
		printWriter.close();

		try {
			// The time stamp keeps reports from separate crashes in separate files; the suffix is
			// what CheckErrorAndSendMail looks for.
			FileOutputStream out = new FileOutputStream(new File(context.getFilesDir(),
					"stack-" + System.currentTimeMillis() + REPORT_SUFFIX));
			out.write(report.toString().getBytes());
			out.close();
		} catch (IOException e) {
			Log.e(LOG_TAG, "report not saved", e);
		}

		// Handing the exception on lets the handler that was default before Init deal with it as
		// it would have without this reporter.
		if (previousHandler != null) {
			previousHandler.uncaughtException(thread, ex);
		}
	}

	public void CheckErrorAndSendMail(Context context) {
		File[] reports = context.getFilesDir().listFiles();
		if (reports == null) {
			return;
		}
		StringBuilder body = new StringBuilder();
		for (File report : reports) {
			// Any other file in the folder is skipped and left in place.
			if (!report.getName().endsWith(REPORT_SUFFIX)) {
				continue;
			}
			try {
				DataInputStream in = new DataInputStream(new FileInputStream(report));
				byte[] content = new byte[(int) report.length()];
				in.readFully(content);
				in.close();
				body.append("\n\n").append(new String(content));
			} catch (IOException e) {
				e.printStackTrace();
			}
			// Deleted even when reading failed, so a file that cannot be read is not offered again
			// on every start.
			report.delete();
		}
		// No matching report, or only empty ones, means no mail and no chooser.
		if (body.length() == 0) {
			return;
		}

		Intent sendIntent = new Intent(Intent.ACTION_SEND);
		String subject = context.getString(R.string.CrashReport_MailSubject);
		sendIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
		sendIntent.putExtra(Intent.EXTRA_TEXT,
				context.getString(R.string.CrashReport_MailBody) + body);
		sendIntent.setType("message/rfc822");
		// The body is the fixed mail text followed by each report after two line breaks; the
		// chooser lets the user pick the app that sends it.
		context.startActivity(Intent.createChooser(sendIntent, subject));
	}
}
