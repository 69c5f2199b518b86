/*
 * Shows details of one process from strings passed as intent extras. The process name is looked up
 * as a package name to get a label and icon, falling back to the raw name and a default icon. When
 * isService is "true", the package list is hidden and the importance row shows the clientCount
 * extra instead. If processName is absent, the layout is shown with none of these values filled
 * in.
 */
package com.tormetor.android.automemman;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ProcessInfo extends Activity {
	PackageManager mPm;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Stays null unless the lookup or the NameNotFound fallback sets it.
		String label = null;
        super.onCreate(savedInstanceState);
        
        Intent intent = getIntent();
        String processName = intent.getStringExtra("processName");
        String[] pkgList = intent.getStringArrayExtra("packageList");
		String importance = intent.getStringExtra("importance");
		String oomPriority = intent.getStringExtra("oomPriority");
		String isService = intent.getStringExtra("isService");
		
		mPm = getPackageManager();
        setContentView(R.layout.process_info);
        
        TextView appNameView = (TextView) findViewById(R.id.app_name);
        ImageView appIconView = (ImageView) findViewById(R.id.app_icon);
        TextView processNameView = (TextView) findViewById(R.id.process_name);
        LinearLayout pkgListView = (LinearLayout) findViewById(R.id.package_list);
        TextView importanceView = (TextView) findViewById(R.id.importance);
        TextView oomPriorityView = (TextView) findViewById(R.id.oomPriority);
        
        if(processName != null){
        	Drawable icon;
        	try {
        		// processName is passed where a package name is expected, so a label is found only
        		// when the two are equal; otherwise NameNotFoundException leads to the fallback.
        		ApplicationInfo appInfo = mPm.getApplicationInfo(processName, PackageManager.GET_META_DATA);
        		label = appInfo.loadLabel(mPm).toString();
        		
        		icon = mPm.getApplicationIcon(processName);
        		
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
				label = processName;
				icon = getResources().getDrawable(R.drawable.default_icon);
			}
			catch (Resources.NotFoundException e) {
				e.printStackTrace();
				icon = getResources().getDrawable(R.drawable.default_icon);
			}
        	
        	// Only the exact string "true" selects the service layout; a missing extra or any
        	// other value takes the process branch.
        	if(isService != null && isService.equals("true")){
        		//hide Packages section
        		TextView package_list_header = (TextView) findViewById(R.id.package_list_header);
        		package_list_header.setVisibility(View.GONE);
        		pkgListView.setVisibility(View.GONE);
        		
        		//display Client count instead of Importance
        		TextView importance_header = (TextView) findViewById(R.id.importance_header);
        		importance_header.setText("Client count:");
        		
        		importanceView.setText(intent.getStringExtra("clientCount"));
        	}
        	else{
        		if(pkgList != null){
        			// Each package gets its own TextView, appended to the layout in array order.
        			for(String pkg : pkgList){
        				TextView pkgView = new TextView(this);
        				pkgView.setText(pkg);
        				pkgListView.addView(pkgView);
                	}
        		}
        		if(importance != null){
        			importanceView.setText(importance);
            	}
        	}
        	
        	if(oomPriority != null){
        		oomPriorityView.setText(oomPriority);
        	}
        	
        	// Every branch above assigns icon, either from the lookup or from the default
        	// drawable.
        	appNameView.setText(label);
        	appIconView.setImageDrawable(icon);
        	processNameView.setText(processName);
        }
	}
	/*
	 * @see android.app.Activity#onResume()
	 */
	@Override
	protected void onResume() {
		super.onResume();
	}

	/*
	 * @see android.app.Activity#onStop()
	 */
	@Override
	protected void onStop() {
		super.onStop();
	}
}
