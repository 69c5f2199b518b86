/*
 * Shows the running processes with label, icon, oom_adj value and resident memory, and lets the
 * user inspect, kill, whitelist or reprioritise one. The process list, package manager, activity
 * manager, strings and default icon are static so the static adapter can read them, and onCreate
 * must fill them before setting the adapter. The adapter reads appList live on every getCount and
 * getView. Kill and priority actions change appList or a process's /proc/<pid>/oom_adj through a
 * root shell, then rebind the same adapter so rows are read again. Sorting and refresh replace or
 * reorder appList.
 */
package com.tormetor.android.automemman;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class AppList extends ListActivity {

    /**
     * Static so the static EfficientAdapter can read them. appList is taken in onCreate, and
     * refresh asks the system again.
     */
    static PackageManager pm;
    /**
     * Row positions index straight into this list, so any sort, removal or refresh changes which
     * process a given position refers to.
     */
    static List<RunningAppProcessInfo> appList;
    private static ActivityManager am;
    private Menu mMenu;
    private static String appkilled;
    private static String oomHeader;
    private static Drawable mIcon1;

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        pm = getPackageManager();
        am = (ActivityManager) this.getSystemService(ACTIVITY_SERVICE);

        mIcon1 = getResources().getDrawable(R.drawable.default_icon);
        appkilled = (String) getText(R.string.process_killed);
        oomHeader = (String) getText(R.string.oomPriority_header);
        appList = am.getRunningAppProcesses();
        setListAdapter(new EfficientAdapter(this));
    }

    @Override
    protected void onListItemClick(ListView l, View v, final int position,
            long id) {

        try {
            final Context context = getApplicationContext();
            boolean isAutoCleanUp = PreferenceManager
                    .getDefaultSharedPreferences(context).getBoolean(
                            "nonRootAccess", false);

            // Build dialog
            int arrayID;
            // The nonRootAccess preference picks one of two item arrays. The handler below treats
            // indexes 0 to 4 as Info, Kill, Whitelist, Raise and Lower in either array.
            if (isAutoCleanUp) {
                arrayID = R.array.select_dialog_items;
            } else {
                arrayID = R.array.root_select_dialog_items;
            }
            new AlertDialog.Builder(this)
                    .setItems(arrayID, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {

                            // Button 2 - Kill
                            if (which == 1) {
                                // Kills first, then removes the entry so the row disappears
                                // without asking the system for a fresh list. Re-setting the
                                // current adapter makes the list rebind.
                                killProc(position);
                                appList.remove(position);
                                setListAdapter(getListAdapter());

                                // Button 4 - Raise Priority
                            } else if (which == 3) {
                                // Minus one lowers oom_adj, making the kernel less ready to pick
                                // this process when memory runs short.
                                changePriority(position, -1);
                                setListAdapter(getListAdapter());

                                // Button 5 - Lower Priority
                            } else if (which == 4) {
                                // Plus one raises oom_adj, making the process an earlier candidate
                                // for the kernel to kill.
                                changePriority(position, 1);
                                setListAdapter(getListAdapter());

                                // Button 1 - Info
                            } else if (which == 0) {
                                RunningAppProcessInfo procItem = appList.get(position);

                                Intent procInfoIntent = new Intent();
                                procInfoIntent
                                        .setClassName("com.tormetor.android.automemman",
                                                "com.tormetor.android.automemman.ProcessInfo");

                                procInfoIntent.putExtra("processName",
                                        procItem.processName.toString());
                                procInfoIntent.putExtra("packageList",
                                        procItem.pkgList);

                                // Only these five importance values get a label; any other value
                                // leaves the "importance" extra unset.
                                switch (procItem.importance) {
                                case RunningAppProcessInfo.IMPORTANCE_FOREGROUND:
                                    procInfoIntent.putExtra("importance",
                                            getText(R.string.foreground_app));
                                    break;

                                case RunningAppProcessInfo.IMPORTANCE_VISIBLE:
                                    procInfoIntent.putExtra("importance",
                                            getText(R.string.visible_app));
                                    break;

                                case RunningAppProcessInfo.IMPORTANCE_SERVICE:
                                    procInfoIntent.putExtra("importance",
                                            getText(R.string.secondary_server));
                                    break;

                                case RunningAppProcessInfo.IMPORTANCE_BACKGROUND:
                                    procInfoIntent.putExtra("importance",
                                            getText(R.string.hidden_app));
                                    break;

                                case RunningAppProcessInfo.IMPORTANCE_EMPTY:
                                    procInfoIntent.putExtra("importance",
                                            getText(R.string.empty_app));
                                }

                                // Read at click time, so the info screen gets the current value,
                                // or the process_killed text if the file can't be read.
                                procInfoIntent.putExtra("oomPriority",
                                        getOOMPriority(procItem.pid));

                                startActivity(procInfoIntent);

                                // Button 3 - Whitelist
                            } else if (which == 2) {
                                final Context context = getApplicationContext();
                                SharedPreferences prefs = PreferenceManager
                                        .getDefaultSharedPreferences(context);

                                boolean nonRootAccess = prefs.getBoolean(
                                        "nonRootAccess", false);

                                // nonRootAccess Mode
                                if (nonRootAccess) {
                                    RunningAppProcessInfo proc = appList.get(position);
                                    String procName = proc.processName
                                            .toString();
                                    String whitelist = prefs.getString(
                                            "whitelist", "");
                                    // Adds a comma only when the list is non-empty: "" becomes
                                    // "com.a", then "com.a" becomes "com.a,com.b". A name already
                                    // present is appended again.
                                    whitelist += (whitelist.equals("")) ? ""
                                            : ",";
                                    whitelist += procName;

                                    SharedPreferences.Editor editor = prefs
                                            .edit();
                                    editor.putString("whitelist", whitelist);
                                    editor.commit();

                                    // Root Mode
                                } else {
                                    // Outside non-root mode, whitelisting instead pins oom_adj at
                                    // -17 through the root shell.
                                    changePriority(position, -17);
                                }
                                setListAdapter(getListAdapter());
                            }
                        }
                    }).show();
        } catch (Exception e) {
            // Any failure while building or showing the dialog is only logged, and the click then
            // does nothing.
            e.printStackTrace();
        }

    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Rebuild the menu each time it is shown
        menu.clear();

        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.applist_menu, menu);
        final Context context = getApplicationContext();
        boolean isAutoCleanUp = PreferenceManager.getDefaultSharedPreferences(
                context).getBoolean("nonRootAccess", false);
        if (!isAutoCleanUp) {
            // Hides the second item of applist_menu in root mode, so the item order in the menu
            // resource matters here. The menu is cleared and re-inflated on each call, so this
            // follows the current preference.
            menu.getItem(1).setVisible(false);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Handle item selection
        switch (item.getItemId()) {
        case R.id.whitelist:
            Intent intent = new Intent(this, Whitelist.class);
            startActivity(intent);
            return true;
        case R.id.sortByName:
            AppNameComparator byAppName = new AppNameComparator();
            // Sorts appList in place, then sets a new adapter so the list redraws in the new
            // order.
            Collections.sort(appList, byAppName);
            setListAdapter(new EfficientAdapter(this));
            return true;
        case R.id.sortByMemUsed:
            MemUsageComparator byMemUsage = new MemUsageComparator();
            Collections.sort(appList, byMemUsage);
            setListAdapter(new EfficientAdapter(this));
            return true;
        case R.id.refresh:
            // Asks the system again, so a process started since the screen opened shows.
            appList = am.getRunningAppProcesses();
            // Re-setting the existing adapter is enough, since it reads the static appList on
            // every call.
            setListAdapter(getListAdapter());
            return true;
        default:

            // Items with a submenu are not handled here
            if (item.hasSubMenu()) {
                // Returning false leaves the submenu to the system.
                return false;
            }
            Toast.makeText(this, item.getTitle(), Toast.LENGTH_SHORT).show();
            return true;
        }
    }

    // Return the OOMPriority of a specific process identified by pid
    private static String getOOMPriority(int pid) {
        String procOOMPriority = "";
        try {
            // The first line of oom_adj holds the score as text, and it is returned unparsed.
            FileInputStream is = new FileInputStream("/proc/" + pid
                    + "/oom_adj");
            DataInputStream in = new DataInputStream(is);
            procOOMPriority = in.readLine();
            in.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // A failed read leaves the string empty, so the process_killed text is returned instead.
        // changePriority compares against that same text to skip such processes.
        if (procOOMPriority.equals("")) {
            procOOMPriority = appkilled;
        }
        return procOOMPriority;
    }

    // Return the native memory used of a process identified by pid
    private static String getMemoryUsage(int pid) {
        String memoryUsage = "";
        try {
            FileInputStream is = new FileInputStream("/proc/" + pid + "/statm");
            DataInputStream in = new DataInputStream(is);
            // The second statm field is resident pages. Times 4 over 1024 turns 4 KB pages into
            // MB, so 25600 pages gives 100, and integer division drops any remainder.
            int memoryUsageInt = Integer.parseInt(in.readLine().split(
                    " ")[1]) * 4 / 1024;
            in.close();
            memoryUsage = String.valueOf(memoryUsageInt);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // A failed read yields "0", so rows and MemUsageComparator still get a parsable number.
        if (memoryUsage.equals("")) {
            memoryUsage = "0";
        }
        return memoryUsage;
    }

    // Kill Process at position of appList
    protected void killProc(int position) {
        RunningAppProcessInfo proc = appList.get(position);
        String procName = proc.processName.toString();
        am.restartPackage(procName);
    }

    // changeAmount is added to the current oom_adj; -17 keeps the process alive
    protected void changePriority(int position, int changeAmount) {
        RunningAppProcessInfo proc = appList.get(position);
        int pid = proc.pid;
        String pr = String.valueOf(pid);
        Process p;
        try {
            // Each command below is written to this su shell's standard input.
            p = Runtime.getRuntime().exec("su");
            DataOutputStream os = new DataOutputStream(p.getOutputStream());
            String strOOMPriority = getOOMPriority(pid);

            // A process whose oom_adj can't be read gets no command; its shell is destroyed and
            // the user is told instead.
            if (!strOOMPriority.equals(getText(R.string.process_killed).toString())) {
                int newOOMPriority = Integer.parseInt(strOOMPriority)
                        + changeAmount;

                // -17 is written outright, whatever the current value, unlike the one-step changes
                // below.
                if (changeAmount == -17) {
                    os.writeBytes("echo -17 > /proc/"
                            + pr + "/oom_adj\n");
                    Toast.makeText(this.getBaseContext(),
                            getText(R.string.keep_alive), Toast.LENGTH_LONG)
                            .show();
                } else if (newOOMPriority < -17) {
                    // Values are held within -17 to 15, and a step past either end only reports
                    // it. At -17, raising gives -18 and lands here; at 15, lowering gives 16 and
                    // lands in the next branch.
                    Toast.makeText(this.getBaseContext(),
                            getText(R.string.highest_priority),
                            Toast.LENGTH_SHORT).show();
                } else if (newOOMPriority > 15) {
                    Toast.makeText(this.getBaseContext(),
                            getText(R.string.lowest_priority),
                            Toast.LENGTH_SHORT).show();
                } else {
                    // With oom_adj at 0 and changeAmount -1, this writes "echo -1 >
                    // /proc/<pid>/oom_adj".
                    os.writeBytes("echo " + newOOMPriority + " > /proc/" + pr
                            + "/oom_adj\n");
                    Toast.makeText(this.getBaseContext(),
                            getText(R.string.omm_updated), Toast.LENGTH_LONG)
                            .show();
                }
                // exit, flush and waitFor make the shell run the echo before the list is rebound
                // and rereads oom_adj. The wait is on a thread of its own, so that a slow su does
                // not hold the screen.
                os.writeBytes("exit\n");
                os.flush();
                Util.afterShell(this, p, new Runnable() {
                    public void run() {
                        setListAdapter(getListAdapter());
                    }
                });
            } else {
                p.destroy();
                Toast.makeText(this.getBaseContext(), appkilled,
                        Toast.LENGTH_SHORT).show();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    // BaseAdapter
    private static class EfficientAdapter extends BaseAdapter {
        /**
         * Scratch values for the row being bound; getView sets them again on each call.
         */
        private LayoutInflater mInflater;
        private String appName = null;
        private Drawable procIcon = null;

        public EfficientAdapter(Context context) {
            mInflater = LayoutInflater.from(context);
        }

        public int getCount() {
            return appList.size();
        }

        /**
         * Returns the position rather than the process; callers use appList directly.
         */
        public Object getItem(int position) {
            return position;
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            try {
                // Treats the process name as a package name. A process with no matching package
                // falls back to its raw process name and the default icon.
                ApplicationInfo ai = pm
                        .getApplicationInfo(appList.get(position).processName
                                .toString(), PackageManager.GET_META_DATA);
                appName = ai.loadLabel(pm).toString();
                procIcon = pm
                        .getApplicationIcon(ai.processName.toString());
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                appName = appList.get(position).processName.toString();
                procIcon = mIcon1;
            } catch (Resources.NotFoundException e) {
                e.printStackTrace();
                procIcon = mIcon1;
            }

            // oom_adj and memory are read from /proc each time a row is bound, so any rebind shows
            // current values.
            String oomPriority = getOOMPriority(appList.get(position).pid);

            ViewHolder holder;
            // Inflates a row only when none is recycled; the ViewHolder tag saves the findViewById
            // lookups on reuse.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.proc_list_view, null);
                holder = new ViewHolder();
                holder.name = (TextView) convertView.findViewById(R.id.name);
                holder.oomLine = (TextView) convertView
                        .findViewById(R.id.oom_line);
                holder.icon = (ImageView) convertView.findViewById(R.id.image);
                holder.memUsage = (TextView) convertView
                        .findViewById(R.id.mem_usage);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.name.setText(appName);
            holder.oomLine.setText(oomHeader + " " + oomPriority);
            holder.memUsage.setText("Mem used: "
                    + getMemoryUsage(appList.get(position).pid) + "MB");
            holder.icon.setImageDrawable(procIcon);

            return convertView;
        }

        static class ViewHolder {
            TextView name;
            TextView oomLine;
            ImageView icon;
            TextView memUsage;
        }
    }

    // Sorts processes by memory used, largest first
    class MemUsageComparator implements
            Comparator<ActivityManager.RunningAppProcessInfo> {

        // Override the compare() method
        public int compare(RunningAppProcessInfo object1,
                RunningAppProcessInfo object2) {

            // Negating the difference sorts the largest first: 30 and 10 give -20, so the 30 MB
            // process comes first. Each comparison rereads /proc, so values can shift during a
            // sort.
            return (Integer.parseInt(getMemoryUsage(object1.pid)) - Integer
                    .parseInt((getMemoryUsage(object2.pid)))) * -1;
        }
    }

    class AppNameComparator implements
            Comparator<ActivityManager.RunningAppProcessInfo> {
        public int compare(RunningAppProcessInfo object1,
                RunningAppProcessInfo object2) {

            String appName1;
            try {
                ApplicationInfo ai1 = pm.getApplicationInfo(object1.processName
                        .toString(), PackageManager.GET_META_DATA);
                appName1 = ai1.loadLabel(pm).toString();
            } catch (PackageManager.NameNotFoundException e) {
                appName1 = object1.processName.toString();
            }

            String appName2;
            try {
                ApplicationInfo ai2 = pm.getApplicationInfo(object2.processName
                        .toString(), PackageManager.GET_META_DATA);
                appName2 = ai2.loadLabel(pm).toString();
            } catch (PackageManager.NameNotFoundException e) {
                appName2 = object2.processName.toString();
            }

            // Compares labels ignoring case. When no package matches, the process name stands in,
            // the same fallback the rows use.
            return appName1.compareToIgnoreCase(appName2);
        }
    }

}
