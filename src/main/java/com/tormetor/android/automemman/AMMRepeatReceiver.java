/*
 * Starts AMMService each time it receives a broadcast, adding an ONREPEAT extra but no Settings
 * extra, so the service falls back to the thresholds saved in preferences;
 * ACTION_REFRESH_OOM_ALARM is the action the service's repeating alarm broadcasts.
 */
package com.tormetor.android.automemman;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class AMMRepeatReceiver extends BroadcastReceiver {

	public static final String ACTION_REFRESH_OOM_ALARM = "com.tormetor.android.automemman.ACTION_REFRESH_OOM_ALARM";
	private static final String LOG_TAG = "AMM";
	    @Override
	    public void onReceive(Context context, Intent intent) {
	    	Log.d(LOG_TAG, "start Clean up");
	    	
	    	 Intent ammService = new Intent(context, AMMService.class);
	    	 ammService.putExtra("ONREPEAT", "true");
			 context.startService(ammService);
	    	 Log.d(LOG_TAG, "done clean up");
	    }

}
