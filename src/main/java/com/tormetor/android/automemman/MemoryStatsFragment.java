/*
 * Shows how much memory was freed today, in the last seven days and in the last month, read from
 * StatsManager once each time the view is created.
 */
package com.tormetor.android.automemman;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.HashMap;

public final class MemoryStatsFragment extends Fragment {

	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Inflate the memory stats layout.
        View v = inflater.inflate(R.layout.recently_killed, container, false);
        
        TextView memoryFreedTodayTextView = (TextView) v.findViewById(R.id.memoryFreedToday);
        TextView memoryFreedLast7DaysTextView = (TextView) v.findViewById(R.id.memoryFreedLast7Days);
        TextView memoryFreedLastMonthTextView = (TextView) v.findViewById(R.id.memoryFreedInLastMonth);
        
        StatsManager memoryStatsManager = new StatsManager(v.getContext());
        // The map must hold the keys today, last7days and lastMonth. Each Float is shown through
        // Float.toString plus " MB", so 12.5f appears as "12.5 MB" and 3f as "3.0 MB".
        HashMap<String,Float> memoryStats = memoryStatsManager.getMemoryFreed();
        
        memoryFreedTodayTextView.setText(memoryStats.get("today").toString() + " MB");
        memoryFreedLast7DaysTextView.setText(memoryStats.get("last7days").toString() + " MB");
        memoryFreedLastMonthTextView.setText(memoryStats.get("lastMonth").toString() + " MB");
        
        return v;
    }
}
