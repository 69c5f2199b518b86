/*
 * Lets the user set six memory thresholds in megabytes. It converts them to counts of 4 KB pages
 * and hands them to AMMService as one comma-separated string. onCreate binds the six fields in a
 * fixed order, hides the ad area when a separate key app is installed, fills the fields from the
 * stored "thresholdPref" string, shows free memory and wires the Apply button. Reading a stored
 * string reverses the page conversion, so the form and the string use the same values in the same
 * order.
 */
package com.tormetor.android.automemman;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.admob.android.ads.AdView;
import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.Map;

public class Advance extends Activity {

    private SharedPreferences settings;
    private EditText editForeMB;
    private EditText editVisMB;
    private EditText editSecMB;
    private EditText editHidApp;
    private EditText editContApp;
    private EditText editEmptyApp;
    private TextView txvAvailMem;
    private Button btnApply;
    /**
     * Fields in settings order: foreground, visible, secondary, hidden, content, empty. popForm
     * fills them by index, so this order must match the order of values in the settings string and
     * in the Apply handler.
     */
    private EditText[] arrEditText;
    /**
     * Default thresholds in megabytes, used by getCurrentSettings when no settings string is
     * stored; one entry per field.
     */
    private static final int[] arrMildSetting = { 6, 8, 16, 20, 32, 40 };
    private static final String LOG_TAG = "ADVANCE";
    AdView ad;

    public void onStop() {
        super.onStop();
    }

    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        final Context context = getApplicationContext();
        settings = PreferenceManager.getDefaultSharedPreferences(context);

        setContentView(R.layout.advance);

        ad = (AdView) findViewById(R.id.ad);
        
        btnApply = (Button) findViewById(R.id.advanceApply);

        editForeMB = (EditText) findViewById(R.id.editFore);
        editVisMB = (EditText) findViewById(R.id.editVisible);
        editSecMB = (EditText) findViewById(R.id.editSecondary);
        editHidApp = (EditText) findViewById(R.id.editHidden);
        editContApp = (EditText) findViewById(R.id.editContent);
        editEmptyApp = (EditText) findViewById(R.id.editEmpty);
        txvAvailMem = (TextView) findViewById(R.id.avail_memory);
        arrEditText = new EditText[] { editForeMB, editVisMB, editSecMB,
                editHidApp, editContApp, editEmptyApp };

        // Must run after setContentView, because hideAds looks up the ad layout. popForm must run
        // after arrEditText is built, because it indexes into that array.
        checkDonate();
        popForm();

        // Display available memory
        txvAvailMem = (TextView) findViewById(R.id.avail_memory);
        ActivityManager actvityManager = (ActivityManager) this
                .getSystemService(ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo mInfo = new ActivityManager.MemoryInfo();
        actvityManager.getMemoryInfo(mInfo);
        // Divides by a million, not 1024², so 512,000,000 free bytes show as 512MB; any fraction
        // is dropped.
        int availableMemory = (int) (mInfo.availMem / 1000000L);
        txvAvailMem.setText("Available Memory: " + availableMemory + "MB");

        btnApply.setOnClickListener(new View.OnClickListener() {
            @SuppressWarnings("unchecked")
            public void onClick(View v) {
                try {
                    // Megabytes times 1024 over 4 gives 4 KB pages, so 16 MB becomes 4096. A blank
                    // or non-numeric field throws NumberFormatException before anything is sent,
                    // so no partial settings reach the service.
                    int intForeApp = Integer.parseInt(editForeMB.getText()
                            .toString())
                            * 1024 / 4;
                    int intVisApp = Integer.parseInt(editVisMB.getText()
                            .toString())
                            * 1024 / 4;
                    int intSecApp = Integer.parseInt(editSecMB.getText()
                            .toString())
                            * 1024 / 4;
                    int intHidApp = Integer.parseInt(editHidApp.getText()
                            .toString())
                            * 1024 / 4;
                    int intContApp = Integer.parseInt(editContApp.getText()
                            .toString())
                            * 1024 / 4;
                    int intEmptyApp = Integer.parseInt(editEmptyApp.getText()
                            .toString())
                            * 1024 / 4;

                    // Joined in the same order getCurrentSettings splits them; the defaults would
                    // give "1536,2048,4096,5120,8192,10240".
                    String strSettings = intForeApp + "," + intVisApp + ","
                            + intSecApp + "," + intHidApp + "," + intContApp
                            + "," + intEmptyApp;

                    applyPref(strSettings);

                    Map currParams = new HashMap();
                    currParams.put("Settings", strSettings);
                    FlurryAgent.onEvent("Apply Advance", currParams);

                    Toast.makeText(getBaseContext(),
                            getString(R.string.settings_applied),
                            Toast.LENGTH_SHORT).show();
                } catch (NumberFormatException e) {
                    // Any unparsable field lands here. The dialog only asks for numbers, and its
                    // Close button does nothing beyond dismissing it.
                    AlertDialog.Builder alert = new AlertDialog.Builder(
                            Advance.this);
                    alert.setMessage(getString(R.string.enter_number));
                    alert.setNegativeButton(getString(R.string.close),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                        int which) {
                                    // cancelled
                                }
                            });
                    alert.setCancelable(true);
                    alert.show();
                }

            }
        });
    }

    // Apply settings and start the memory auto manager service
    protected void applyPref(String strSettings) {
        // Only passes the page-count string as the "Settings" extra; this method does not write
        // thresholdPref itself.
        startService(new Intent(this, AMMService.class).putExtra(
                "Settings", strSettings));
    }

    // Display current settings on form
    private void popForm() {
        int[] splitArray = getCurrentSettings();

        for (int i = 0; i < splitArray.length; i++) {
            arrEditText[i].setText(String.valueOf(splitArray[i]));
        }
    }

    // Parse and return current settings
    // Returns int[]
    private int[] getCurrentSettings() {
        int[] splitCurrentSettings = new int[6];
        String strPref = settings.getString("thresholdPref", "");
        if (strPref == "") {
            // Default setting
            splitCurrentSettings = arrMildSetting;
        } else {
            String[] splitArray = strPref.split(",");
            // A stored string with fewer than six values leaves the remaining entries, and so
            // their fields, at 0. More than six would index past the array.
            for (int i = 0; i < splitArray.length; i++) {
                // Reverses the Apply conversion, pages over 1024 times 4, so "4096" gives 16.
                // Parsing as float and then casting truncates, so 5000 pages shows as 19.
                splitCurrentSettings[i] = (int) (Float.parseFloat(splitArray[i]) / 1024.0F * 4.0F);
            }
        }
        return splitCurrentSettings;
    }

    // Check if donation is made, if yes, hideAds
    private void checkDonate() {
        /* Check for the donation */
        if (settings.getBoolean("hideAds", false)) {
            hideAds();
        } else {
            PackageManager pm = getPackageManager();
            try {
                // Looks up an activity of another package only to test whether it is installed;
                // NameNotFoundException means it is not.
                pm.getActivityInfo(new ComponentName(
                        "com.madsquirrelapps.ammprem",
                        "com.madsquirrelapps.ammprem.Key"), 0);
                // Donation must be detected
                hideAds();

                // Voids the ads for future runs
                SharedPreferences.Editor editor = settings.edit();
                // Storing the flag lets later runs skip the package lookup. Ads then stay hidden
                // even if that package is later removed.
                editor.putBoolean("hideAds", true);
                editor.commit();
            } catch (PackageManager.NameNotFoundException e) {
                // No donation key installed, keep the ads
            }
        }
    }

    // Hide ads
    private void hideAds() {
        ((LinearLayout) findViewById(R.id.adLayout))
                .setVisibility(View.GONE);
    }

}
