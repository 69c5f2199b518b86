/*
 * Receives the feedback alarm broadcast and posts a notification whose tap opens AutoMemoryManager
 * with the displayFeedBackDialog extra set to true.
 */
package com.tormetor.android.automemman;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class FeedbackNotificationReceiver extends BroadcastReceiver {
	private static final String LOG_TAG = "AMM";
	/**
	 * Must match exactly the action of the alarm intent built in Feedback.setNewFeedbackAlarm, or
	 * the alarm reaches no receiver.
	 */
	public static final String FEEDBACK_NOTIFICATION = "com.tormetor.android.automemman.FEEDBACK_NOTIFICATION";
	
	/*
	 * Event handler that receives FEEDBACK_NOTIFICATION event fired when the corresponding alarm goes off. 
	 * @see android.content.BroadcastReceiver#onReceive(android.content.Context, android.content.Intent)
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		
		Log.d(LOG_TAG,"Trigger feedback notification");
		DisplayNotification(context);
		
	}

	private void DisplayNotification(Context context) {
		int icon = R.drawable.notification;
		CharSequence tickerText = "Tap the notification to rate AMM.";
		long when = System.currentTimeMillis();
		
		NotificationManager mNotificationManager;

		String ns = Context.NOTIFICATION_SERVICE;
		mNotificationManager = (NotificationManager) context.getSystemService(ns);

		// Posted with the fixed id 1, so a repeat alarm replaces the earlier notification instead
		// of adding another.
		Notification notification = new Notification(icon, tickerText, when);

		CharSequence contentTitle = "Auto Memory Manager";
		CharSequence contentText = "Tap the notification to rate AMM.";
		Intent notificationIntent = new Intent(context, AutoMemoryManager.class);
		notificationIntent.putExtra("displayFeedBackDialog", true);
		// An activity started from a receiver's context, which is not an activity, needs NEW_TASK
		// to have a task to run in.
		notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// Request code 0 and no flags: if a matching PendingIntent already exists it is reused
		// with its original extras, which here are always the same.
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
				notificationIntent, 0);

		notification.setLatestEventInfo(context, contentTitle, contentText,
				contentIntent);
		
		//clear the notification after selecting it
		notification.flags |= Notification.FLAG_AUTO_CANCEL;

		// Pass the Notification to the NotificationManager:
		mNotificationManager.notify(1, notification);

	}
}
