/*
 * Frees memory by killing background processes whenever available memory falls below a per-group
 * threshold, and on rooted devices writes those thresholds to the kernel low memory killer
 * instead. Each start command reads shared preferences and then does one of two things: it
 * reschedules a repeating inexact alarm that broadcasts a refresh action and runs a clean-up pass,
 * or it cancels that alarm and stops. A clean-up pass reads each running process's oom_adj value
 * from /proc and buckets the processes into six lists using the kernel's adj group bounds. It
 * walks the lists from the last group toward the first, killing from each list's tail until memory
 * reaches that group's threshold. The boot field is shared by all calls, and once set it changes
 * whether settings are saved and whether the service stops itself.
 */
package com.tormetor.android.automemman;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.IBinder;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class CopyOfAMMService extends Service {

    private static final String LOG_TAG = "AMMSERVICE";
    /**
     * Default minfree thresholds, one comma-separated value per process group, counted in 4 KB
     * pages; used whenever no usable thresholdPref is stored.
     */
    private static final String strNewSettings = "1536,2048,4096,5120,8192,10240";
    /**
     * Built once in onCreate; the same PendingIntent is passed both when scheduling and when
     * cancelling, so cancel removes exactly the alarm set earlier.
     */
    PendingIntent alarmIntent;
    AlarmManager alarms;
    PackageManager pm;
    ActivityManager am;
    /**
     * Set to true when an intent carries ONBOOT "true" and never cleared in this class, so later
     * commands to the same instance keep the boot behaviour.
     */
    boolean boot = false;

    @Override
    public void onStart(Intent intent, int startId) {
        handleCommand(intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(LOG_TAG, "onCreate");

        pm = getPackageManager();
        am = (ActivityManager)getSystemService(Context.ACTIVITY_SERVICE);
        alarms = (AlarmManager)getSystemService(Context.ALARM_SERVICE);

        String ALARM_ACTION = "com.tormetor.android.automemman.ACTION_REFRESH_OOM_ALARM";
        Intent intentToFire = new Intent(ALARM_ACTION);
        // Request code 0 and no flags, so an existing matching PendingIntent for this action is
        // returned rather than a second one being created.
        alarmIntent = PendingIntent.getBroadcast(this, 0, intentToFire, 0);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String settings = null;

        // Runs before the Settings extra is read, so a boot or periodic clean-up happens before
        // any user thresholds from the UI are applied.
        handleCommand(intent);

        if(intent.getExtras() != null){
            settings = intent.getExtras().getString("Settings");
            intent.getExtras().getString("ONBOOT");
        }


        //for manual calls from ui thread where user wants to specify his own settings
        if(settings != null && !settings.equals(""))
            applyCurrentSettingsService(settings);

        // If the process is killed before stopSelf, the system restarts the service and redelivers
        // this intent, so its Settings or ONBOOT extras are seen again.
        return START_REDELIVER_INTENT; //return value when service is terminated
    }

    /**
     * Reads nonRootAccess with a default of true here, while applyCurrentSettingsService defaults
     * it to false, so an unset preference leads the two methods down different paths.
     */
    void handleCommand(Intent intent){

        Log.d(LOG_TAG, "onStart");

        Context context = getApplicationContext();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        boolean nonRootAccess = prefs.getBoolean("nonRootAccess", true);
        boolean showPopUp = prefs.getBoolean("showPopUp", false);

        //pendingintent from boot and periodically
        if(intent.getStringExtra("ONBOOT") != null && intent.getStringExtra("ONBOOT").equals("true"))
            boot = true;

        //apply current settings to low mem killer on boot
        if(boot){
            // Passing "" makes applyCurrentSettingsService fall back to the stored thresholdPref,
            // or to strNewSettings when that is empty or not digits and commas.
            applyCurrentSettingsService("");
        }

        if(nonRootAccess){
            // The interval is stored as a string of minutes; for example "15" gives 15*60*1000 =
            // 900000 ms, used both as the first delay and as the period. Re-setting with the same
            // PendingIntent replaces the earlier alarm, so each call restarts the countdown.
            int repeatInterval = Integer.parseInt(prefs.getString("cleanUpInterval", "15"));
            //schedule the periodic clean up every repeatInterval minutes
            int alarmType = AlarmManager.ELAPSED_REALTIME;
            long timeToRefresh = SystemClock.elapsedRealtime() + repeatInterval*60*1000;
            alarms.setInexactRepeating(alarmType, timeToRefresh, repeatInterval*60*1000, alarmIntent);
            Log.d(LOG_TAG, "Clean up");

            nonRootMemoryManager();
        }
        else{
            // Cancelling with the same PendingIntent stops the periodic broadcasts that would
            // otherwise start this service again.
            alarms.cancel(alarmIntent);
            if(showPopUp)
                Toast.makeText(getBaseContext(), "Clean up stopped", Toast.LENGTH_SHORT).show();
            Log.d(LOG_TAG, "stop Clean up");
            stopSelf();
        }
        // A boot start does its single pass and then stops rather than staying alive.
        if(boot) //for boot intent
            stopSelf();
    }


    /**
     * Same alarm scheduling and cancelling as handleCommand, but with no clean-up pass and no boot
     * handling.
     */
    public void startAlarm(){

        Log.d(LOG_TAG, "onStart");

        Context context = getApplicationContext();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        boolean nonRootAccess = prefs.getBoolean("nonRootAccess", true);
        boolean showPopUp = prefs.getBoolean("showPopUp", false);

        if(nonRootAccess){
            int repeatInterval = Integer.parseInt(prefs.getString("cleanUpInterval", "15"));

            int alarmType = AlarmManager.ELAPSED_REALTIME;
            long timeToRefresh = SystemClock.elapsedRealtime() + repeatInterval*60*1000;
            alarms.setInexactRepeating(alarmType, timeToRefresh, repeatInterval*60*1000, alarmIntent);
            Log.d(LOG_TAG, "Clean up");
        }
        else{
            alarms.cancel(alarmIntent);
            if(showPopUp)
                Toast.makeText(getBaseContext(), "Clean up stopped", Toast.LENGTH_SHORT).show();
            Log.d(LOG_TAG, "stop Clean up");
            stopSelf();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(LOG_TAG, "onDestroy");
    }

    /**
     * Picks the threshold string in this order: the argument, the stored thresholdPref, then
     * strNewSettings, and each is taken only if it is non-empty and made only of digits and
     * commas. When isRoot is set and nonRootAccess is off, the chosen string is written to minfree
     * through su and saved; otherwise a clean-up pass runs instead.
     */
    private void applyCurrentSettingsService(String strSettings){

        Context context = getApplicationContext();
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        String strPref = settings.getString("thresholdPref", "");
        boolean nonRootAccess = settings.getBoolean("nonRootAccess", false);
        boolean isRooted = settings.getBoolean("isRoot", false);
        String strToSave;

        if(isRooted && !nonRootAccess){
            try {
                // Commands go to the su shell through its standard input, one per line ending in a
                // newline.
                Process p = Runtime.getRuntime().exec("su");
                DataOutputStream os = new DataOutputStream(p.getOutputStream());
                //write to kernel; only digits and commas are passed to the shell
                if(!strSettings.equals("") && strSettings.matches("[0-9,]+")){
                    os.writeBytes("echo \"" + strSettings + "\" > /sys/module/lowmemorykiller/parameters/minfree\n");
                    strToSave = strSettings;
                }
                else if(!strPref.equals("") && strPref.matches("[0-9,]+")){
                    os.writeBytes("echo \"" + strPref + "\" > /sys/module/lowmemorykiller/parameters/minfree\n");
                    strToSave = strPref;
                }
                else{
                    os.writeBytes("echo \"" + strNewSettings + "\" > /sys/module/lowmemorykiller/parameters/minfree\n");
                    strToSave = strNewSettings;
                }

                //save to shared preferences
                SharedPreferences.Editor editor= settings.edit();
                // Stores whichever string was actually written, so a later boot call with ""
                // reapplies the same thresholds.
                editor.putString("thresholdPref", strToSave);
                editor.commit();

                // The shell must get exit before waitFor, or it keeps waiting for input and
                // waitFor blocks.
                os.writeBytes("exit\n");
                os.flush();
                p.waitFor();
                p.destroy();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        else{
            //save settings if service is started from ui activity
            if(!boot){
                // Skipped on boot so the "" passed from handleCommand does not overwrite stored
                // thresholds; an empty string saved here is later replaced with strNewSettings by
                // nonRootMemoryManager.
                SharedPreferences.Editor editor= settings.edit();
                editor.putString("thresholdPref", strSettings);
                editor.commit();
            }
            nonRootMemoryManager();
        }

        stopSelf();
    }

    /**
     * Needs thresholdPref to hold at least six comma-separated page counts, one for each lifecycle
     * list, matched by index.
     */
    private void nonRootMemoryManager(){

        //custom comparator sort:
        //1. oomAdj value 2. alphabetical
        AppInfoComparator byAppOOM = new AppInfoComparator();
        int startAvailableMemory, endAvailableMemory, availableMemory, tailOfList, threshold;

        Context context = getApplicationContext();
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        String strPref = settings.getString("thresholdPref", strNewSettings);
        boolean nonRootAccess = settings.getBoolean("nonRootAccess", false);
        // An empty stored value is replaced by the defaults and written back, so the split below
        // always sees six entries.
        if(strPref.equals("")) {
            strPref = strNewSettings;
            SharedPreferences.Editor editor= settings.edit();
            editor.putString("thresholdPref", strPref);
            editor.commit();
        }
        boolean showPopUp = settings.getBoolean("showPopUp", false);

        Log.d(LOG_TAG, "nonRootMemoryManager = " + strPref);

        String[] memoryThreshold = strPref.split(",");
        String[] whitelist = settings.getString("whitelist", "1536,2048,4096,5120,5632,6144").split(",");
        // Arrays.binarySearch needs a sorted array; entries are compared with process names by
        // exact string match.
        Arrays.sort(whitelist);

        // Index 0 holds the most important processes and index 5 the least, following the kernel's
        // adj bounds.
        ArrayList<List<AppInfoHolder>> sortedList = sortByProcessLifecycle(); //sort into 6 lists based on kernel lifecycle
        ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);

        //get start available memory
        ActivityManager.MemoryInfo mInfo = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(mInfo);
        // availMem is in bytes, so dividing by 1,000,000 gives decimal MB; for example 157,340,000
        // bytes becomes 157.
        startAvailableMemory = (int)(mInfo.availMem / 1000000);

        // Runs from index 5 down to 0, so the least important groups are cleaned first, and each
        // group is checked against its own threshold.
        for(int i = 5; i >= 0; i--){
            List<AppInfoHolder> arrList = sortedList.get(i);
            // Ascending by omm, so the tail holds the highest oom_adj within the group and is
            // killed first; ties fall back to the app name.
            Collections.sort(arrList, byAppOOM); //sort each list according to app omm value and alphabetical
            if(arrList.size() > 0){
                tailOfList = arrList.size()-1;
                // Pages of 4 KB in MB: "8192" gives 32 and "1536" gives 6. The result is compared
                // with available memory in units of 1,000,000 bytes. memoryThreshold needs at least
                // six entries, one per list, or this index fails.
                threshold = Integer.parseInt(memoryThreshold[i])*4/1024; //get memory threshold from shared preference
                // Reuses the last reading in mInfo, which was refreshed inside the loop for any
                // earlier list that killed processes.
                availableMemory = (int)(mInfo.availMem / 1000000);

                // Stops once memory reaches the threshold or the list is used up; a whitelisted
                // process is not killed but still uses up a step and a memory re-read.
                while(availableMemory < threshold && tailOfList >= 0){
                    if(Arrays.binarySearch(whitelist, arrList.get(tailOfList).procName.toString()) < 0){
                        // restartPackage is given the process name as the package name to stop.
                        am.restartPackage(arrList.get(tailOfList).procName.toString());
                        Log.d(LOG_TAG, arrList.get(tailOfList).appName); //app name
                    }
                    activityManager.getMemoryInfo(mInfo);
                    availableMemory = (int)(mInfo.availMem / 1000000);
                    Log.d(LOG_TAG, String.valueOf(availableMemory)); //available memory
                    tailOfList--;
                }
            }
        }

        activityManager.getMemoryInfo(mInfo);
        // The difference shown below can be zero or negative if other processes used memory during
        // the pass.
        endAvailableMemory = (int)(mInfo.availMem / 1000000);

        if(showPopUp)
            Toast.makeText(getBaseContext(), String.valueOf(endAvailableMemory - startAvailableMemory) + "MB freed up", Toast.LENGTH_SHORT).show();

        stopSelf();
    }

    //1. place apps in 6 lists based on kernel's memory management lifecycle
    private ArrayList<List<AppInfoHolder>> sortByProcessLifecycle(){
        // Each process goes into the first list whose upper bound from the adj file is at least
        // its oom_adj; for example, with bounds "0,1,2,4,7,15" an oom_adj of 3 lands in
        // HiddenList. A value above the last bound, or an exception while parsing the bounds,
        // leaves the process out of every list.
        List<AppInfoHolder> ForeList = new ArrayList<AppInfoHolder>();
        List<AppInfoHolder> VisList = new ArrayList<AppInfoHolder>();
        List<AppInfoHolder> ServiceList = new ArrayList<AppInfoHolder>();
        List<AppInfoHolder> HiddenList = new ArrayList<AppInfoHolder>();
        List<AppInfoHolder> ContentList = new ArrayList<AppInfoHolder>();
        List<AppInfoHolder> EmptyList = new ArrayList<AppInfoHolder>();
        ArrayList<List<AppInfoHolder>> arrList = new ArrayList<List<AppInfoHolder>>();
        String[] oomGrouping = getOOMGrouping();

        //get list of running app processes
        List<ActivityManager.RunningAppProcessInfo> appList = am.getRunningAppProcesses();

        for(ActivityManager.RunningAppProcessInfo app : appList){

            //1. Get omm value for each app
            String oomPriority = getOOMPriority(app.pid);

            //2. Only store the process if it is not killed
            if(!oomPriority.equals(getString(R.string.process_killed))) {

                //a. get appName
                AppInfoHolder appHolder = new AppInfoHolder();
                try {
                    // The process name is looked up as a package name; when no package matches,
                    // the process name itself becomes the display name.
                    ApplicationInfo appInfo = pm.getApplicationInfo(app.processName.toString(), PackageManager.GET_META_DATA);
                    appHolder.appName = appInfo.loadLabel(pm).toString();
                } catch (final PackageManager.NameNotFoundException e) {
                    appHolder.appName = app.processName.toString();
                }

                //b. get other useful stuff
                appHolder.procName = app.processName.toString();
                appHolder.omm = Integer.parseInt(oomPriority);
                appHolder.importance = app.importance;

                //c. sort into the respective linked list
                try{
                    int intPriority = appHolder.omm;

                    //List 1
                    if (intPriority <= Integer.parseInt(oomGrouping[0]))
                        ForeList.add(appHolder);
                    else if (intPriority <= Integer.parseInt(oomGrouping[1])){ //List 2
                        VisList.add(appHolder);
                    }
                    else if (intPriority <= Integer.parseInt(oomGrouping[2])){ //List 3
                        ServiceList.add(appHolder);
                    }
                    else if (intPriority <= Integer.parseInt(oomGrouping[3])){ //List 4
                        HiddenList.add(appHolder);
                    }
                    else if (intPriority <= Integer.parseInt(oomGrouping[4])){ //List 5
                        ContentList.add(appHolder);
                    }
                    else if (intPriority <= Integer.parseInt(oomGrouping[5])){ //List 6
                        EmptyList.add(appHolder);
                    }

                }
                catch(java.lang.ClassCastException e){
                }
                catch(Exception e){
                }
            }
        }

        //pack the 6 linked lists into a array list
        arrList.add(ForeList);
        arrList.add(VisList);
        arrList.add(ServiceList);
        arrList.add(HiddenList);
        arrList.add(ContentList);
        arrList.add(EmptyList);

        // Order matters: list i pairs with memoryThreshold[i] in nonRootMemoryManager.
        return arrList;
    }

    /**
     * Returns the first line of /proc/<pid>/oom_adj, or the process_killed string when the read
     * gives "" or the file cannot be opened, for instance because the process has already exited.
     */
    private String getOOMPriority(int pid){
        String procOOMPriority = "";

        try{
            FileInputStream is = new FileInputStream("/proc/" + pid + "/oom_adj");
            DataInputStream in = new DataInputStream(is);
            procOOMPriority = in.readLine(); //read the single line in oom file
            in.close();
        }
        catch(IOException e){
            e.printStackTrace();
        }

        if(procOOMPriority.equals("")){
            procOOMPriority = (String) getText(R.string.process_killed);
        }

        return procOOMPriority;
    }

    /**
     * Reads the low memory killer's adj group bounds as one comma-separated line; on an
     * IOException it returns null.
     */
    private String[] getOOMGrouping(){
        String[] OOMGrouping = null;

        try{
            FileInputStream is = new FileInputStream("/sys/module/lowmemorykiller/parameters/adj");
            DataInputStream in = new DataInputStream(is);
            OOMGrouping = in.readLine().split(","); //read the line in oom file
            in.close();
        }
        catch(IOException e){
            e.printStackTrace();
        }

        return OOMGrouping;
    }
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }


    /**
     * Orders by omm ascending, then by app name ignoring case; subtracting the omm values works
     * because oom_adj values are small integers.
     */
    class AppInfoComparator implements Comparator<AppInfoHolder>{

        @Override
        public int compare(AppInfoHolder object1, AppInfoHolder object2) {

            int comp = object1.omm - object2.omm;

            if (comp == 0)
                comp = object1.appName.compareToIgnoreCase(object2.appName);

            return comp;
        }
    }

    /**
     * Per-process record filled in sortByProcessLifecycle: omm holds the oom_adj value, and
     * procName is used both for the whitelist lookup and for the kill call.
     */
    class AppInfoHolder {
        String appName;
        String procName;
        int pid;
        int omm;
        int importance;
    }
}
