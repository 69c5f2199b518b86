/*
 * Shows a feedback dialog that either opens this package's store listing or, on "Maybe later.",
 * schedules a broadcast alarm to ask again. A counter in default shared preferences,
 * numberOfTimesFeedbackDisplayed, picks the delay from AMMPreferences.FEEDBACK_INTERVALS, so each
 * postponement uses the next interval. onCreateDialog must run first because it sets the context
 * and preference fields that the alarm methods read. The alarm's broadcast carries the action that
 * FeedbackNotificationReceiver declares, and that receiver posts a notification.
 */
package com.tormetor.android.automemman;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;

public class Feedback extends DialogFragment {

	private static final String LOG_TAG = "AutoMemoryManager";
	private Context context;
	/**
	 * Holds the postponement counter; it is null until onCreateDialog runs, so the negative button
	 * and both alarm methods depend on that order.
	 */
	private SharedPreferences defaultSharedPreferences;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		LayoutInflater inflater = LayoutInflater.from(getActivity());
		context = getActivity().getApplicationContext();
        defaultSharedPreferences = PreferenceManager
                .getDefaultSharedPreferences(context);
        
		// Inflated with a null parent because AlertDialog.Builder.setView attaches the view to the
		// dialog itself.
		View v = inflater.inflate(R.layout.activity_feedback, null);
		
		return new AlertDialog.Builder(getActivity()).setTitle("Feedback...")
				.setView(v).setCancelable(true)
				.setPositiveButton("Sure!",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,int which) {
								Intent intent = new Intent(Intent.ACTION_VIEW,
										Uri.parse("market://details?id=com.tormetor.android.automemman"));

								// NO_HISTORY keeps the store screen out of the back stack once the
								// user leaves it, and CLEAR_WHEN_TASK_RESET drops it when the task
								// is reset from the launcher.
								intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY 
									      | Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
								dialog.dismiss();
								startActivity(intent);
							}})
				
				.setNegativeButton("Maybe later.",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								// Check the total number of times the dialog has been displayed
								// if it has not reached the limit, set the next alarm for display
								int numberOfTimesFeedbackDisplayed = defaultSharedPreferences.getInt("numberOfTimesFeedbackDisplayed", 1);
								// The counter starts at 1 and rises after each alarm is set. With
								// three intervals, alarms are set at counts 1, 2 and 3; at count 4
								// the test fails and no reminder is scheduled. This bound also
								// keeps the index count - 1 in getFeedbackNotificationTime inside
								// the array.
								if(numberOfTimesFeedbackDisplayed < (AMMPreferences.FEEDBACK_INTERVALS.length + 1)){
									setNewFeedbackAlarm(); 
								}
								dialog.dismiss();
							}
						}).create();
	}

    protected void setNewFeedbackAlarm(){
    	AlarmManager alarms = (AlarmManager)getActivity().getSystemService(Context.ALARM_SERVICE);
    	Intent intentToFire = new Intent(FeedbackNotificationReceiver.FEEDBACK_NOTIFICATION);
    	// Request code 0 and no flags: a later call with the same action yields a matching
    	// PendingIntent, so AlarmManager.set replaces any pending feedback alarm rather than
    	// adding a second one.
    	PendingIntent alarmIntent = PendingIntent.getBroadcast(getActivity(), 0, intentToFire, 0);
    	long feedbackNotificationTime = getFeedbackNotificationTime();
    	Log.d(LOG_TAG,"Dialog...Current Time: " + Util.getDate(System.currentTimeMillis()) + "  Feedback notification set at " + Util.getDate(feedbackNotificationTime));
    	// RTC uses wall-clock time and does not wake the device; if it is asleep then, the
    	// broadcast arrives when it next wakes.
    	alarms.set(AlarmManager.RTC, feedbackNotificationTime, alarmIntent);
    	Log.d(LOG_TAG,"Alarm started");
    }

    private static final int TWO_MINUTES = 1000 * 60 * 2;
    
    //set the alarm to display feedback as specified by the corresponding {@link AMMPreferences.FEEDBACK_INTERVALS}
    private long getFeedbackNotificationTime() {
    	//get the number of times the feedback dialog was shown before
    	//First time it will be 1.
    	int numberOfTimesFeedbackDisplayed = defaultSharedPreferences.getInt("numberOfTimesFeedbackDisplayed", 1);
		// Adds FEEDBACK_INTERVALS[count - 1] to the current time, so count 2 uses the second
		// interval. The counter is then incremented and committed, so every call consumes one
		// interval, and two calls for one alarm would skip an interval.
		long notificationTime = System.currentTimeMillis() + AMMPreferences.FEEDBACK_INTERVALS[numberOfTimesFeedbackDisplayed - 1];
		
		//Update the preference and increment the feedback intervals count;
		numberOfTimesFeedbackDisplayed++;
    	SharedPreferences.Editor preferenceEditor = defaultSharedPreferences.edit();
    	preferenceEditor.putInt("numberOfTimesFeedbackDisplayed", numberOfTimesFeedbackDisplayed);
    	// commit writes synchronously, so the new count is stored before the alarm is set.
    	preferenceEditor.commit();
    	
    	return notificationTime;
    }
}
