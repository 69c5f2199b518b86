/*
 * Lists each package recorded by StatsManager with its label, icon and kill count.
 * onActivityCreated reads the count map once. It turns each entry whose package is still installed
 * into an AppStatData and hands the list to AppStatsList, which binds each item to a custom row
 * view. Rows follow the map's key iteration order, with no sorting.
 */
package com.tormetor.android.automemman;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class AppStatsFragment extends ListFragment {

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Context context = getActivity().getApplicationContext();

        PackageManager pm = context.getPackageManager();

        ArrayList<AppStatData> killedApps = new ArrayList<AppStatsFragment.AppStatData>();

        StatsManager sm = new StatsManager(context);

        Map<String, ?> allAppKillCount = sm.getAllAppKillCount();
        Set<String> keySet = allAppKillCount.keySet();
        // A package that is no longer installed throws NameNotFoundException and is left out of
        // the list.
        for (Iterator<String> i = keySet.iterator(); i.hasNext();) {
            String packageName = i.next().toString();

            try {
                ApplicationInfo ai = pm.getApplicationInfo(packageName,
                        PackageManager.GET_META_DATA);
                AppStatData appStatData = new AppStatsFragment.AppStatData();
                appStatData.appName = ai.loadLabel(pm).toString();
                appStatData.icon = pm
                        .getApplicationIcon(packageName);
                // The map's values must be Integers; a value of any other type fails this cast.
                appStatData.numberOfTimesKilled = (Integer) allAppKillCount
                        .get(packageName);
                killedApps.add(appStatData);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }

        // The built-in layout and text1 id satisfy the ArrayAdapter constructor, but getView below
        // inflates app_stats_view for the rows instead.
        AppStatsList<AppStatData> arrayAdapter = new AppStatsList<AppStatData>(
                context, android.R.layout.simple_list_item_1,
                android.R.id.text1, killedApps);
        // Bind to our new adapter.
        setListAdapter(arrayAdapter);
    }

    private static class AppStatsList<T> extends ArrayAdapter<T> {
        private LayoutInflater mInflater;

        public AppStatsList(Context context, int resource,
                int textViewResourceId, List<T> objects) {
            super(context, resource, textViewResourceId, objects);
            mInflater = LayoutInflater.from(context);
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Inflates only when no row is recycled; the ViewHolder tag avoids repeated
            // findViewById lookups.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.app_stats_view, null);
                holder = new ViewHolder();
                holder.appName = (TextView) convertView
                        .findViewById(R.id.appName);
                holder.numberOfTimesKilled = (TextView) convertView
                        .findViewById(R.id.numberOfTimesKilled);
                holder.icon = (ImageView) convertView.findViewById(R.id.icon);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // The cast relies on the list built in onActivityCreated holding only AppStatData.
            AppStatData appStatData = (AppStatData) this.getItem(position);
            holder.appName.setText(appStatData.appName);
            holder.icon.setImageDrawable(appStatData.icon);
            holder.numberOfTimesKilled
                    .setText("Number of times killed: "
                            + String.valueOf(appStatData.numberOfTimesKilled));

            return convertView;
        }

        class ViewHolder {
            TextView appName;
            TextView numberOfTimesKilled;
            ImageView icon;
        }
    }

    class AppStatData {
        String appName;
        int numberOfTimesKilled;
        Drawable icon;
    }
}
