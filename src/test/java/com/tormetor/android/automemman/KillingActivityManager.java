package com.tormetor.android.automemman;

import android.app.ActivityManager;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;

/**
 * Test helper: an ActivityManager that, like the phone, hands out a new process list on each
 * call, and whose kills are recorded in order and each free FREED_PER_KILL MB.
 */
@Implements(ActivityManager.class)
public class KillingActivityManager extends ShadowActivityManager {

	static final int FREED_PER_KILL = 10;
	static final List<String> killed = new ArrayList<String>();
	static long availableMemory;

	static void start(long megabytes) {
		killed.clear();
		availableMemory = megabytes;
		Phone.setAvailableMemory(megabytes);
	}

	@Override
	@Implementation
	protected List<ActivityManager.RunningAppProcessInfo> getRunningAppProcesses() {
		return new ArrayList<ActivityManager.RunningAppProcessInfo>(super.getRunningAppProcesses());
	}

	@Override
	@Implementation
	protected void killBackgroundProcesses(String packageName) {
		super.killBackgroundProcesses(packageName);
		killed.add(packageName);
		availableMemory += FREED_PER_KILL;
		Phone.setAvailableMemory(availableMemory);
	}
}
