/*
 * Stand-in for the Flurry analytics agent. The analytics service is not rebuilt here: sessions
 * and events are only written to the log.
 */
package com.flurry.android;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public final class FlurryAgent {

	private static final String LOG_TAG = "FlurryAgent";

	public static void onStartSession(Context context, String apiKey) {
		Log.d(LOG_TAG, "session started by " + context.getClass().getSimpleName());
	}

	public static void onEndSession(Context context) {
		Log.d(LOG_TAG, "session ended by " + context.getClass().getSimpleName());
	}

	public static void onEvent(String eventId, Map<String, String> parameters) {
		Log.d(LOG_TAG, eventId + " " + parameters);
	}

	private FlurryAgent() {
	}
}
