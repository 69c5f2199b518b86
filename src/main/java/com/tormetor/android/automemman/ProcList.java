/*
 * Shows the device's running app processes or running services in an expandable list, grouped in
 * one of three ways chosen by the "SORT" extra: by the importance the ActivityManager reports, or
 * by each process's /proc oom_adj value compared against the thresholds in the lowmemorykiller adj
 * parameter. Tapping a row opens a dialog that can show details, kill the package, add it to a
 * whitelist in shared preferences, or change its oom_adj through a su shell. Each page build runs
 * on a worker thread, which fills the sorted list fields and builds mAdapter. The Handler then
 * installs that adapter and closes the progress dialog on the UI thread. The dialog actions later
 * index those same fields by the tapped group and child position, so they must still match what is
 * shown.
 */
package com.tormetor.android.automemman;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.ActivityManager.RunningServiceInfo;
import android.app.AlertDialog;
import android.app.ExpandableListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.res.Resources.NotFoundException;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.SimpleExpandableListAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The group order in CATEGORIES must match the order in which the sort methods add their lists,
 * because the builders pair CATEGORIES[i] with list i.
 */
public class ProcList extends ExpandableListActivity {
	private static final String NAME = "NAME";
	private static final String MEMUSAGE = "MEMUSAGE";
    private static final String OOM_PRIORITY = "OOM_PRIORITY";
    private static final String APPNAME = "APPNAME";
    private static final String IMAGE = "IMAGE";
    /**
     * Group titles; five entries for "app_lifecycle" and six for the two oom-based sorts, set once
     * in onCreate.
     */
    private String[] CATEGORIES = null;
    /**
     * Row last tapped, saved so the dialog's click listener can find the same item in
     * arrSortedList or arrSortedServList.
     */
    private int selectGroupPos;
    private int selectChildPos;
    /**
     * One of "app_lifecycle", "oom_priority" or "services"; every later branch in the class tests
     * it.
     */
    private String sortType;
    private ActivityManager am;
    /**
     * Filled by the sort methods; index i holds the processes shown under group i.
     */
    protected ArrayList<List<RunningAppProcessInfo>> arrSortedList;
    /**
     * Per-group service buckets that sortServProcess appends to; buildServiceList replaces them
     * with empty lists before each sort.
     */
    protected List<RunningServiceInfo> ServForeList;
    protected List<RunningServiceInfo> ServVisList;
    protected List<RunningServiceInfo> ServServiceList;
    protected List<RunningServiceInfo> ServHiddenList;
    protected List<RunningServiceInfo> ServContentList;
    protected List<RunningServiceInfo> ServEmptyList;
    protected ArrayList<List<RunningServiceInfo>> arrSortedServList;
    private Menu mMenu;
    private ProgressDialog progressDialog;
    private SimpleExpandableListAdapter mAdapter;
    /**
     * The Handler is built while the activity is constructed on the UI thread, so handleMessage
     * runs there and may touch views, unlike the worker thread that builds mAdapter.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The adapter is installed only after the worker has finished building it, which is
            // why the worker sends its message as its last step.
            setListAdapter(mAdapter);
            progressDialog.dismiss();
        }
    };
    
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		// No default is set: CATEGORIES and the list fields are only created for the three known
		// values.
		sortType = getIntent().getStringExtra("SORT");
		// Only the category titles and empty containers are set here; the lists are filled on the
		// worker thread started by buildPage.
		if (sortType.equals("app_lifecycle")) {
			CATEGORIES = new String[] {(String) getText(R.string.lc_foreground),
					  	(String) getText(R.string.lc_visible),
					  	(String) getText(R.string.lc_service),
					  	(String) getText(R.string.lc_background),
					  	(String) getText(R.string.lc_empty)};
			arrSortedList = new ArrayList<List<RunningAppProcessInfo>>();
		}
		else if (sortType.equals("oom_priority")) {
	        CATEGORIES = new String[] {(String) getText(R.string.foreground_app),
	                (String) getText(R.string.visible_app),
	                (String) getText(R.string.secondary_server),
	                (String) getText(R.string.hidden_app),
	                (String) getText(R.string.content_provider),
	                (String) getText(R.string.empty_app)};
	        arrSortedList = new ArrayList<List<RunningAppProcessInfo>>();
		}
		else if (sortType.equals("services")) {
            CATEGORIES = new String[] {(String) getText(R.string.foreground_app),
                    (String) getText(R.string.visible_app),
                    (String) getText(R.string.secondary_server),
                    (String) getText(R.string.hidden_app),
                    (String) getText(R.string.content_provider),
                    (String) getText(R.string.empty_app)};
            ServForeList = new ArrayList<RunningServiceInfo>();
    		ServVisList = new ArrayList<RunningServiceInfo>();
    		ServServiceList = new ArrayList<RunningServiceInfo>();
    		ServHiddenList = new ArrayList<RunningServiceInfo>();
            ServContentList = new ArrayList<RunningServiceInfo>();
    		ServEmptyList = new ArrayList<RunningServiceInfo>();
            arrSortedServList = new ArrayList<List<RunningServiceInfo>>();
		}
        // false picks the "Building list..." message; refreshes later pass true.
        buildPage(false);
    }
    
    /**
     * Shows a progress dialog, then runs the builder that matches sortType on a new thread, so
     * reading /proc and the package manager for every row does not block the UI thread.
     */
    private void buildPage(Boolean bolRefresh) {
    	String strMsg="Building list...";
    	if (bolRefresh)
    		strMsg="Refreshing list...";
    	
    	// Each call replaces progressDialog, and the handler dismisses only the current one, so
    	// each action builds the page once.
    	progressDialog = ProgressDialog.show(this, "", strMsg);
    	final Runnable r = new Runnable() {
			public void run() {
				if (sortType.equals("app_lifecycle"))
                    buildList();
				else if (sortType.equals("oom_priority"))
					buildOOMList();
				else if (sortType.equals("services"))
                    buildServiceList();
                // The message value is ignored; the handler only needs to know the worker is done.
                handler.sendEmptyMessage(0);
            }
        };
        Thread thread =  new Thread(r);
        thread.start();
    }
    
    /**
     * Groups processes by reported importance and makes one group map and one list of child maps
     * per category. Each child map holds the four keys that
     * EfficientExpandableAdapter.getChildView reads: label, oom_adj line, icon and memory.
     */
    private void buildList() {
    	Log.d("AMM", "start building page");
        // Replaces the whole list, so rows tapped later refer to this snapshot rather than the one
        // from the previous build.
        arrSortedList = sortByProcessLifecycle();
        PackageManager pm = getPackageManager();
        LayoutInflater mInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
    	List<Map<String, String>> groupData = new ArrayList<Map<String, String>>();
    	List<List<Map<String, Object>>> childData = new ArrayList<List<Map<String, Object>>>();
        
        // CATEGORIES.length is five here, which matches the five lists that sortByProcessLifecycle
        // returns.
        for (int i = 0; i < CATEGORIES.length; i++) {
            // Prepare the list of groups for this node.
        	Map<String, String> curGroupMap = new HashMap<String, String>();
        	groupData.add(curGroupMap);
        	List<Map<String, Object>> children = new ArrayList<Map<String, Object>>();
        	List<RunningAppProcessInfo> tempList = arrSortedList.get(i);
        	// The count comes from the bucket's size, so a title reads, for example,
        	// "<lc_foreground text> (3)" for three processes.
        	curGroupMap.put(NAME, CATEGORIES[i] + " (" + tempList.size() + ")");
            for (int j = 0; j < tempList.size(); j++) {
            	Map<String, Object> curChildMap = new HashMap<String, Object>();
            	children.add(curChildMap);
        		String appName = null;
        		Drawable procIcon;
        		// The process name is looked up as a package name; a process such as
        		// "com.example:remote" has no package of that name and falls back to the raw name
        		// and the default icon.
        		try {
        			ApplicationInfo appInfo = pm.getApplicationInfo(tempList.get(j).processName.toString(), PackageManager.GET_META_DATA);
        			appName = appInfo.loadLabel(pm).toString();
        			procIcon = pm.getApplicationIcon(tempList.get(j).processName.toString());
        		} catch (NameNotFoundException e) {
        			e.printStackTrace();
        			appName = tempList.get(j).processName.toString();
            		procIcon = getResources().getDrawable(R.drawable.default_icon);
        		} catch (NotFoundException e) {
        			e.printStackTrace();
            		procIcon = getResources().getDrawable(R.drawable.default_icon);
        		}
        		curChildMap.put(APPNAME, appName);
        		// Each row reads /proc twice, for oom_adj and for statm, so building a page costs
        		// two file reads per process.
        		curChildMap.put(OOM_PRIORITY, getText(R.string.oomPriority_header) + getOOMPriority(tempList.get(j).pid));
        		curChildMap.put(IMAGE, procIcon);
        		curChildMap.put(MEMUSAGE, "Mem used: " + getMemoryUsage(tempList.get(j).pid) + "MB" );
            }
            childData.add(children);
        }

        // childLayout 0 and null childFrom are passed because getChildView inflates and binds the
        // child rows itself.
        mAdapter = new EfficientExpandableAdapter(
        		this,
                groupData,
                android.R.layout.simple_expandable_list_item_1,
                new String[] { NAME},
                new int[] { android.R.id.text1},
                childData,
                0,
                null,
                new int[] {}
                );
        Log.d("AMM", "end building page");
    }
    
    /**
     * Same row building as buildList, but the groups come from the lowmemorykiller thresholds
     * through sortAppProcess.
     */
    private void buildOOMList() {
    	arrSortedList = sortAppProcess();
    	PackageManager pm = getPackageManager();
        LayoutInflater mInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
    	List<Map<String, String>> groupData = new ArrayList<Map<String, String>>();
    	List<List<Map<String, Object>>> childData = new ArrayList<List<Map<String, Object>>>();
    	
        // Fixed at six, matching both the six CATEGORIES titles for "oom_priority" and the six
        // lists that sortAppProcess adds.
        for (int i = 0; i < 6; i++) {
            // Prepare the list of groups for this node.
        	Map<String, String> curGroupMap = new HashMap<String, String>();
        	groupData.add(curGroupMap);
        	List<Map<String, Object>> children = new ArrayList<Map<String, Object>>();
        	List<RunningAppProcessInfo> tempList = arrSortedList.get(i);
        	curGroupMap.put(NAME, CATEGORIES[i] + " (" + tempList.size() + ")");
            for (int j = 0; j < tempList.size(); j++) {
            	Map<String, Object> curChildMap = new HashMap<String, Object>();
            	children.add(curChildMap);
        		String appName = null;
        		Drawable procIcon;
        		try {
        			ApplicationInfo appInfo = pm.getApplicationInfo(tempList.get(j).processName.toString(), PackageManager.GET_META_DATA);
        			appName = appInfo.loadLabel(pm).toString();
        			procIcon = pm.getApplicationIcon(tempList.get(j).processName.toString());
        		} catch (NameNotFoundException e) {
        			e.printStackTrace();
        			appName = tempList.get(j).processName.toString();
            		procIcon = getResources().getDrawable(R.drawable.default_icon);
        		} catch (NotFoundException e) {
        			e.printStackTrace();
            		procIcon = getResources().getDrawable(R.drawable.default_icon);
        		}
        		curChildMap.put(APPNAME, appName);
        		curChildMap.put(OOM_PRIORITY, getText(R.string.oomPriority_header) + getOOMPriority(tempList.get(j).pid));
        		curChildMap.put(IMAGE, procIcon);
        		curChildMap.put(MEMUSAGE, "Mem used: " + getMemoryUsage(tempList.get(j).pid) + "MB" );
            }
            childData.add(children);
        }

        mAdapter = new EfficientExpandableAdapter(
        		this,
                groupData,
                android.R.layout.simple_expandable_list_item_1,
                new String[] { NAME },
                new int[] { android.R.id.text1 },
                childData,
                0,
                null,
                new int[] { }
                );
    }
    
    /**
     * Returns the resident size of a process in whole megabytes as text, read from the second
     * field of its /proc statm line.
     */
    private static String getMemoryUsage(int pid) {
        FileInputStream is;
        DataInputStream in;
        String memoryUsage = "";
        int memoryUsagePage = 0;
        int memoryUsageMB = 0;
        try {
            is = new FileInputStream("/proc/" + pid + "/statm");
            in = new DataInputStream(is);
            // statm is space-separated with the resident page count second, so for "12000 5000
            // 3000 ..." this gives 5000.
            memoryUsagePage = Integer.parseInt(in.readLine().split(" ")[1]);
            in.close();
            // Integer arithmetic: 5000 pages gives 5000 * 4 = 20000, and 20000 / 1024 = 19, so the
            // fraction is dropped.
            memoryUsageMB = (memoryUsagePage * 4) / 1024;
            memoryUsage = String.valueOf(memoryUsageMB);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // If the file can't be read (the process has exited), the row reads "Mem used: 0MB".
        if (memoryUsage.equals(""))
            memoryUsage = "0";
        return memoryUsage;
    }
    
    /**
     * Sorts running services into six oom-based groups and builds the adapter rows from each
     * service's process name and pid.
     */
    private void buildServiceList() {
        // The buckets must be emptied before sortServProcess, because it appends to these fields;
        // otherwise each refresh would show the earlier services again.
        ServForeList = new ArrayList<RunningServiceInfo>();
        ServVisList = new ArrayList<RunningServiceInfo>();
        ServServiceList = new ArrayList<RunningServiceInfo>();
        ServHiddenList = new ArrayList<RunningServiceInfo>();
        ServContentList = new ArrayList<RunningServiceInfo>();
        ServEmptyList = new ArrayList<RunningServiceInfo>();
        arrSortedServList = sortServProcess();
        PackageManager pm = getPackageManager();
        LayoutInflater mInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        List<Map<String, String>> groupData = new ArrayList<Map<String, String>>();
        List<List<Map<String, Object>>> childData = new ArrayList<List<Map<String, Object>>>();
        
        for (int i = 0; i < 6; i++) {
            // Prepare the list of groups for this node.
            Map<String, String> curGroupMap = new HashMap<String, String>();
            groupData.add(curGroupMap);
            List<Map<String, Object>> children = new ArrayList<Map<String, Object>>();
            // The service's process name drives the label and icon, so several services in one
            // process give several rows with the same name.
            List<RunningServiceInfo> tempServList = arrSortedServList.get(i);
            curGroupMap.put(NAME, CATEGORIES[i] + " (" + tempServList.size() + ")");
            for (int j = 0; j < tempServList.size(); j++) {
                Map<String, Object> curChildMap = new HashMap<String, Object>();
                children.add(curChildMap);
                String appName = null;
                Drawable procIcon;
                try {
                    ApplicationInfo appInfo = pm.getApplicationInfo(tempServList.get(j).process.toString(), PackageManager.GET_META_DATA);
                    appName = appInfo.loadLabel(pm).toString();
                    procIcon = pm.getApplicationIcon(tempServList.get(j).process.toString());
                } catch (NameNotFoundException e) {
                    e.printStackTrace();
                    appName = tempServList.get(j).process.toString();
                    procIcon = getResources().getDrawable(R.drawable.default_icon);
                } catch (NotFoundException e) {
                    e.printStackTrace();
                    procIcon = getResources().getDrawable(R.drawable.default_icon);
                }
                curChildMap.put(APPNAME, appName);
                curChildMap.put(OOM_PRIORITY, getText(R.string.oomPriority_header) + getOOMPriority(tempServList.get(j).pid));
                curChildMap.put(IMAGE, procIcon);
                curChildMap.put(MEMUSAGE, "Mem used: " + getMemoryUsage(tempServList.get(j).pid) + "MB" );
            }
            childData.add(children);
        }

        // Same adapter setup as the process views; the rows come from the service buckets.
        mAdapter = new EfficientExpandableAdapter(
                this,
                groupData,
                android.R.layout.simple_expandable_list_item_1,
                new String[] { NAME },
                new int[] { android.R.id.text1 },
                childData,
                0,
                null,
                new int[] { }
                );
    }
    
	/**
	 * Remembers the tapped row and offers a menu whose item list depends on the "nonRootAccess"
	 * preference. The listener below acts on the choice by its position, 0 through 4, so both
	 * string arrays must keep their actions in that order.
	 */
	public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
		try {
	    	selectGroupPos = groupPosition;
	    	selectChildPos = childPosition;
			Context context = getApplicationContext();
			SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
	    	boolean isAutoCleanUp = pref.getBoolean("nonRootAccess", false);
	    	// When nonRootAccess is true the non-root item list is used, and otherwise the root
	    	// list.
	    	int arrayID = R.array.select_dialog_items;
	    	if (isAutoCleanUp) arrayID = R.array.select_dialog_items;
	    	else arrayID = R.array.root_select_dialog_items;
	    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
	    	builder.setItems(arrayID, new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int which) {
	            	// kill process
	            	if (which == 1) {
	            		killProc(selectGroupPos, selectChildPos);
	            		buildPage(true);
	            	}
	            	// increase OOM priority
	            	else if(which == 3) changePriority(selectGroupPos, selectChildPos, -1);
	            	// decrease OOM priority
	            	else if(which == 4) changePriority(selectGroupPos, selectChildPos, 1);
	            	// view proc info
	            	else if(which == 0){
	            		// In the services view the row comes from arrSortedServList, and
	            		// ProcessInfo receives the client count and an "isService" flag instead of
	            		// a package list and importance.
	            		if (sortType.equals("services")) {
	            			RunningServiceInfo procItem = arrSortedServList.get(selectGroupPos).get(selectChildPos);
	            			Intent procInfoIntent = new Intent();
	            			procInfoIntent.setClassName("com.tormetor.android.automemman", "com.tormetor.android.automemman.ProcessInfo");
	                        procInfoIntent.putExtra("processName", procItem.process.toString());
	                        procInfoIntent.putExtra("isService", "true");
	                        procInfoIntent.putExtra("clientCount", Integer.toString(procItem.clientCount));
		            		procInfoIntent.putExtra("oomPriority", getOOMPriority(procItem.pid));
		            		startActivity(procInfoIntent);
	            		} else {
		            		RunningAppProcessInfo procItem = arrSortedList.get(selectGroupPos).get(selectChildPos);
		            		Intent procInfoIntent = new Intent();
		            		procInfoIntent.setClassName("com.tormetor.android.automemman", "com.tormetor.android.automemman.ProcessInfo");
		            		procInfoIntent.putExtra("processName", procItem.processName.toString());
		            		procInfoIntent.putExtra("packageList", procItem.pkgList);
		            		// The importance constants are mapped onto the same titles the oom
		            		// grouping uses; any other importance value puts no "importance" extra
		            		// in the intent.
		            		switch(procItem.importance){
		            			case RunningAppProcessInfo.IMPORTANCE_BACKGROUND:
		            				procInfoIntent.putExtra("importance", getText(R.string.hidden_app));
		            				break;
		            			case RunningAppProcessInfo.IMPORTANCE_EMPTY:
		            				procInfoIntent.putExtra("importance", getText(R.string.empty_app));
		            				break;
		            			case RunningAppProcessInfo.IMPORTANCE_FOREGROUND:
		            				procInfoIntent.putExtra("importance", getText(R.string.foreground_app));
		            				break;
		            			case RunningAppProcessInfo.IMPORTANCE_SERVICE:
		            				procInfoIntent.putExtra("importance", getText(R.string.secondary_server));
		            				break;
		            			case RunningAppProcessInfo.IMPORTANCE_VISIBLE:
		            				procInfoIntent.putExtra("importance", getText(R.string.visible_app));
		            				break;
		            		}
		            		// The oom_adj is read again here, so ProcessInfo gets the current
		            		// value rather than the one shown in the row.
		            		procInfoIntent.putExtra("oomPriority", getOOMPriority(procItem.pid));
		            		startActivity(procInfoIntent);
	            		}
	            	}
	            	// add to whitelist, or keep alive when running as root
	            	else if(which == 2){
	            		Context context = getApplicationContext();
	            		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
	            		boolean nonRootAccess = prefs.getBoolean("nonRootAccess", false);
	            		// Without root the item adds the process name to the whitelist; with root
	            		// it sets oom_adj to -17 through changePriority.
	            		if (nonRootAccess) {
	            			String procName;
	            			if (sortType.equals("services")) {
	            				RunningServiceInfo proc = arrSortedServList.get(selectGroupPos).get(selectChildPos);
	            				procName = proc.process.toString();
	            			} else {
	            				RunningAppProcessInfo proc = arrSortedList.get(selectGroupPos).get(selectChildPos);
	            				procName = proc.processName.toString();
	            			}
	            			// The whitelist is a single comma-separated string: "" plus "b" gives
	            			// "b", and "a" plus "b" gives "a,b".
	            			String whitelist = prefs.getString("whitelist", "");
	            			if (whitelist.equals("")) whitelist += "";
	            			else whitelist += ",";
	            			whitelist += procName;
							SharedPreferences.Editor editor = prefs.edit();
							editor.putString("whitelist", whitelist);
							// commit writes the preference synchronously before the page is
							// rebuilt.
							editor.commit();
							buildPage(true);
	    				}
	    				else changePriority(selectGroupPos, selectChildPos, -17);
	            	}
	            }
	    	}).show();
	    	return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
    }
    
    /**
     * Looks up the process name for the tapped row in whichever list the current view uses and
     * passes it to ActivityManager.restartPackage.
     */
    protected void killProc(int groupPosition, int childPosition) {
    	String procName;
    	int pid;
    	if (sortType.equals("services")) {
    		RunningServiceInfo proc = arrSortedServList.get(groupPosition).get(childPosition);
    		pid = proc.pid;
    		procName = proc.process.toString();
    	} else {
    		RunningAppProcessInfo proc = arrSortedList.get(groupPosition).get(childPosition);
    		pid = proc.pid;
    		procName = proc.processName.toString();
    	}
    	am.restartPackage(procName);
	}

    /**
     * Moves the oom_adj of the tapped row's process by changeAmount through a su shell, or sets it
     * to -17 when changeAmount is -17, and then rebuilds the page once the shell exits.
     */
    protected void changePriority(int groupPosition, int childPosition, int changeAmount) {
    	int pid;
    	if (sortType.equals("services")) {
    		RunningServiceInfo proc = arrSortedServList.get(groupPosition).get(childPosition);
    		pid = proc.pid;
    	} else {
    		RunningAppProcessInfo proc = arrSortedList.get(groupPosition).get(childPosition);
    		pid = proc.pid;
    	}
		String pr = String.valueOf(pid);
        Process p;
        try {
            // The shell is started before the current value is read, so the unreadable branch
            // below must destroy it.
            p = Runtime.getRuntime().exec("su");
            DataOutputStream os = new DataOutputStream(p.getOutputStream());
            String strOOMPriority = getOOMPriority(pid);
            // getOOMPriority returns the process_killed text when oom_adj can't be read, and that
            // text is the signal that the process is gone.
            if(!strOOMPriority.equals(getText(R.string.process_killed).toString())) {
	            // For a current value of 5, a change of -1 gives 4, which writes "echo 4 >
	            // /proc/<pid>/oom_adj".
	            int newOOMPriority = Integer.parseInt(strOOMPriority) + changeAmount;
	            // -17 is handled first and written directly, so keep alive works from any starting
	            // value without the range checks below.
	            if (changeAmount == -17) {
		            os.writeBytes("echo -17 > /proc/" + pr + "/oom_adj\n");
		            Toast.makeText(getBaseContext(), getText(R.string.keep_alive), Toast.LENGTH_LONG).show();
	            }
	            else if (newOOMPriority < -17) {
	                Toast.makeText(getBaseContext(), getText(R.string.highest_priority), Toast.LENGTH_SHORT).show();
	            }
	            else if (newOOMPriority > 15) {
	            	Toast.makeText(getBaseContext(), getText(R.string.lowest_priority), Toast.LENGTH_SHORT).show();
	            }
	            else {
		            os.writeBytes("echo " + newOOMPriority + " > /proc/" + pr + "/oom_adj\n");
		            Toast.makeText(getBaseContext(), getText(R.string.omm_updated), Toast.LENGTH_LONG).show();
		        }
	            // exit ends the su shell after the single echo, or right away when a bound was
	            // hit, so the process has ended by the time afterShell's Runnable runs.
	            os.writeBytes("exit\n");
	            os.flush();
	            // The wait is on a thread of its own, so that a slow su does not hold the screen.
	            // Once the shell has exited, the list is rebuilt once.
	            Util.afterShell(this, p, new Runnable() {
	            	public void run() {
	            		buildPage(true);
	            	}
	            });
            }
            else {
            	p.destroy();
            	Toast.makeText(getBaseContext(), getText(R.string.process_killed), Toast.LENGTH_SHORT).show();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
	
	/**
	 * Returns the first line of /proc/<pid>/oom_adj as text, or the process_killed string when the
	 * file can't be opened or read.
	 */
	private String getOOMPriority(int pid) {
		FileInputStream is;
		DataInputStream in;
		String procOOMPriority = "";
		try {
			is = new FileInputStream("/proc/" + pid + "/oom_adj");
			in = new DataInputStream(is);
			// The line keeps its sign, such as "-17", so callers can parse it with
			// Integer.parseInt.
			procOOMPriority = in.readLine();
			in.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// The process_killed text stands in for an unreadable value, and other methods compare
		// against it to skip or refuse a process.
		if (procOOMPriority.equals(""))
			procOOMPriority = (String) getText(R.string.process_killed);
		return procOOMPriority;
	}
	
    /**
     * Buckets the running processes by their RunningAppProcessInfo.importance into five lists,
     * returned in the same order as the "app_lifecycle" titles.
     */
    private ArrayList<List<RunningAppProcessInfo>> sortByProcessLifecycle() {
    	List<RunningAppProcessInfo> ForeList = new ArrayList<RunningAppProcessInfo>();
    	List<RunningAppProcessInfo> VisList = new ArrayList<RunningAppProcessInfo>();
    	List<RunningAppProcessInfo> ServiceList = new ArrayList<RunningAppProcessInfo>();
    	List<RunningAppProcessInfo> HiddenList = new ArrayList<RunningAppProcessInfo>();
    	List<RunningAppProcessInfo> EmptyList = new ArrayList<RunningAppProcessInfo>();
    	ArrayList<List<RunningAppProcessInfo>> arrList = new ArrayList<List<RunningAppProcessInfo>>();
    	List<RunningAppProcessInfo> appList = am.getRunningAppProcesses();
    	for (RunningAppProcessInfo app : appList) {
    		int intImportance = app.importance;
    		// A process whose importance matches none of these five constants is left out of every
    		// group.
    		switch(intImportance){
    			case RunningAppProcessInfo.IMPORTANCE_BACKGROUND:
    				HiddenList.add(app);
    				break;
    			case RunningAppProcessInfo.IMPORTANCE_EMPTY:
    				EmptyList.add(app);
    				break;
    			case RunningAppProcessInfo.IMPORTANCE_FOREGROUND:
    				ForeList.add(app);
    				break;
    			case RunningAppProcessInfo.IMPORTANCE_SERVICE:
    				ServiceList.add(app);
    				break;
    			case RunningAppProcessInfo.IMPORTANCE_VISIBLE:
    				VisList.add(app);
    				break;
    	}
    }
    // This order, foreground, visible, service, background, empty, is the group order shown on
    // screen.
    arrList.add(ForeList);
    arrList.add(VisList);
    arrList.add(ServiceList);
    arrList.add(HiddenList);
    arrList.add(EmptyList);
    return arrList;
}

	/**
	 * Buckets running processes into six lists by comparing each one's oom_adj against the six
	 * lowmemorykiller thresholds, lowest first.
	 */
	private ArrayList<List<RunningAppProcessInfo>> sortAppProcess() {
    	List<RunningAppProcessInfo> ForeList = new ArrayList<RunningAppProcessInfo>();
    	List<RunningAppProcessInfo> VisList = new ArrayList<RunningAppProcessInfo>();
    	List<RunningAppProcessInfo> ServiceList = new ArrayList<RunningAppProcessInfo>();
    	List<RunningAppProcessInfo> HiddenList = new ArrayList<RunningAppProcessInfo>();
    	List<RunningAppProcessInfo> ContentList = new ArrayList<RunningAppProcessInfo>();
    	List<RunningAppProcessInfo> EmptyList = new ArrayList<RunningAppProcessInfo>();
    	ArrayList<List<RunningAppProcessInfo>> arrList = new ArrayList<List<RunningAppProcessInfo>>();
    	List<RunningAppProcessInfo> appList = am.getRunningAppProcesses();
	    // The thresholds are read once per sort; every process is compared with the same values.
	    String[] oomPriorityList = getOOMGrouping();
        for (RunningAppProcessInfo app : appList) {
			try {
                // An unreadable oom_adj gives the process_killed text, which fails to parse and
                // lands in the catch below, so that process is skipped.
                int intPriority = Integer.parseInt(getOOMPriority(app.pid));
                // The first threshold the value does not exceed picks the group: with thresholds
                // "0,1,2,4,7,15", a value of 3 passes 0, 1 and 2 and falls under 4, so it goes to
                // HiddenList. A value above the last threshold joins no list. Null thresholds, or
                // fewer than six, throw and are caught for each process, leaving every list empty
                // or partly filled.
                if (intPriority <= Integer.parseInt(oomPriorityList[0]))
                    ForeList.add(app);
                else if (intPriority <= Integer.parseInt(oomPriorityList[1]))
                    VisList.add(app);
                else if (intPriority <= Integer.parseInt(oomPriorityList[2]))
                    ServiceList.add(app);
                else if (intPriority <= Integer.parseInt(oomPriorityList[3]))
                    HiddenList.add(app);
                else if (intPriority <= Integer.parseInt(oomPriorityList[4]))
                    ContentList.add(app);
                else if (intPriority <= Integer.parseInt(oomPriorityList[5]))
                    EmptyList.add(app);
            } catch (ClassCastException e) {
                // processes whose priority can't be read are left out
            } catch (Exception e) {
                // processes whose priority can't be read are left out
            }
    	}
    	arrList.add(ForeList);
    	arrList.add(VisList);
    	arrList.add(ServiceList);
    	arrList.add(HiddenList);
    	arrList.add(ContentList);
    	arrList.add(EmptyList);
    	return arrList;
	}
    
	/**
	 * Like sortAppProcess but for services, and it appends to the Serv* fields, so callers must
	 * reset those first, as buildServiceList does.
	 */
	private ArrayList<List<RunningServiceInfo>> sortServProcess() {
    	ArrayList<List<RunningServiceInfo>> arrServList = new ArrayList<List<RunningServiceInfo>>();
        // At most 99 running services are requested, so any beyond that never appear.
        List<RunningServiceInfo> servList = am.getRunningServices(99);
        String[] oomPriorityList = getOOMGrouping();
        for (RunningServiceInfo app : servList) {
            // A pid of 0 means the service has no running process. A process whose oom_adj can't
            // be read is also skipped, and so is every service when the thresholds can't be read.
            if (app.pid > 0 && oomPriorityList != null && !getOOMPriority(app.pid).equals(getText(R.string.process_killed).toString())) {
                // oom_adj is read a second time here; if the process ends between the two reads,
                // parseInt throws and the build stops.
                int intPriority = Integer.parseInt(getOOMPriority(app.pid));
                if (intPriority <= Integer.parseInt(oomPriorityList[0]))
                    ServForeList.add(app);
                else if (intPriority <= Integer.parseInt(oomPriorityList[1]))
                    ServVisList.add(app);
                else if (intPriority <= Integer.parseInt(oomPriorityList[2]))
                    ServServiceList.add(app);
                else if (intPriority <= Integer.parseInt(oomPriorityList[3]))
                    ServHiddenList.add(app);
                else if (intPriority <= Integer.parseInt(oomPriorityList[4]))
                    ServContentList.add(app);
                else if (intPriority <= Integer.parseInt(oomPriorityList[5]))
                    ServEmptyList.add(app);
            }
        }
        // The returned list holds the same six field lists, so arrSortedServList and the Serv*
        // fields point to the same buckets.
        arrServList.add(ServForeList);
        arrServList.add(ServVisList);
        arrServList.add(ServServiceList);
        arrServList.add(ServHiddenList);
        arrServList.add(ServContentList);
        arrServList.add(ServEmptyList);
        return arrServList;
    }
	
    /**
     * Reads the lowmemorykiller adj parameter as comma-separated strings, lowest first; returns
     * null when the file can't be read.
     */
    private String[] getOOMGrouping() {
        FileInputStream is;
        DataInputStream in;
        String[] OOMGrouping = null;
        try {
            is = new FileInputStream("/sys/module/lowmemorykiller/parameters/adj");
            in = new DataInputStream(is);
            // Only the first line is read and split on commas; the entries stay strings and are
            // parsed at each comparison.
            OOMGrouping = in.readLine().split(",");
            in.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return OOMGrouping;
    }

    /**
     * Runs before each display of the options menu; clearing and inflating again first stops items
     * from piling up.
     */
    @Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		menu.clear();
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.applist_menu, menu);
		
		Context context = getApplicationContext();
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
    	boolean isAutoCleanUp = pref.getBoolean("nonRootAccess", false);
    	// Menu item 1 is shown only when nonRootAccess is true, and items 2 and 3 are always
    	// hidden, so the applist_menu layout must keep these positions.
    	if (!isAutoCleanUp) {
	    	menu.getItem(1).setVisible(false);
    	}
    	menu.getItem(2).setVisible(false);
    	menu.getItem(3).setVisible(false);
		return true;
	}

	/**
	 * Whitelist opens the Whitelist activity and refresh rebuilds the current view; any other item
	 * without a submenu just shows its title in a toast.
	 */
	public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case R.id.whitelist:
        	Intent intent = new Intent(this, Whitelist.class);
        	startActivity(intent);
        	return true;
        case R.id.refresh:
        	buildPage(true);
        	return true;
        default:
        	// A submenu parent breaks out and returns false, so the framework goes on to open its
        	// submenu.
        	if (item.hasSubMenu()) break;
            Toast.makeText(this, item.getTitle(), Toast.LENGTH_SHORT).show();
            return true;
        }
		return false;
    }
    
    /** Adapter that reuses child row views through a view holder. */
    private static class EfficientExpandableAdapter extends SimpleExpandableListAdapter {
    	/** Inflater used to inflate the XML layout */
    	private LayoutInflater mInflater;

    	/**
    	 * All arguments go straight to SimpleExpandableListAdapter; only the inflater is kept, for
    	 * the custom child rows.
    	 */
    	public EfficientExpandableAdapter(Context context, List<? extends Map<String, ?>> groupData, int groupLayout,
    			String[] groupFrom, int[] groupTo, List<? extends List<? extends Map<String, ?>>> childData,
    			int childLayout, String[] childFrom, int[] childTo
    	) {
            super(
            		context,
                    groupData,
                    groupLayout,
                    groupFrom,
                    groupTo,
                    childData,
                    childLayout,
                    childFrom,
                    childTo
             );
            mInflater = LayoutInflater.from(context);
        }

        /**
         * Inflates proc_list_view once per recycled row and rebinds the four values from the row's
         * child map on every call.
         */
        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            // A ViewHolder keeps references to children views to avoid unneccessary calls
            // to findViewById() on each row.
            ViewHolder holder;
            
            // A null convertView means no row is available for reuse, so a new one is inflated and
            // its ViewHolder is stored as the view's tag.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.proc_list_view, null);
                // Creates a ViewHolder and store references to the four children views
                // we want to bind data to.
                holder = new ViewHolder();
                holder.name = (TextView) convertView.findViewById(R.id.name);
                holder.oomLine = (TextView) convertView.findViewById(R.id.oom_line);
                holder.icon = (ImageView) convertView.findViewById(R.id.image);
                holder.memUsage = (TextView) convertView.findViewById(R.id.mem_usage);

                convertView.setTag(holder);
            } else {
                // Get the ViewHolder back to get fast access to the TextViews.
                holder = (ViewHolder) convertView.getTag();
            }

            // Bind the data efficiently with the holder.
            holder.name.setText((String)((Map<String, Object>) getChild(groupPosition, childPosition)).get(APPNAME));
            // Each getChild call returns the same map for this position, so the four lookups all
            // read one row's values.
            holder.oomLine.setText((String)((Map<String, Object>) getChild(groupPosition, childPosition)).get(OOM_PRIORITY));
            holder.icon.setImageDrawable((Drawable)((Map<String, Object>) getChild(groupPosition, childPosition)).get(IMAGE));
            holder.memUsage.setText((String)((Map<String, Object>) getChild(groupPosition, childPosition)).get(MEMUSAGE));

            return convertView;
        }

        /**
         * Caches the four child views of one row so that recycled rows skip findViewById.
         */
        static class ViewHolder {
        	TextView name;
        	TextView oomLine;
        	ImageView icon;
            TextView memUsage;
        }
    }

	/**
	 * Wraps one RunningAppProcessInfo; as a non-static inner class, each instance also holds a
	 * reference to its ProcList.
	 */
	public class ListItem {
    	ActivityManager.RunningAppProcessInfo procInfo;
    	public ListItem(ActivityManager.RunningAppProcessInfo pInfo) {
    		procInfo = pInfo;
    	}
    }
}
