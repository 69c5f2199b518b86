/*
 * Lets the user pick out-of-memory kill thresholds for six process classes and starts AMMService
 * with them as one string of six comma-separated values. onCreate checks for su, appends a default
 * whitelist once, shows one-time Help and paid-version pages, and may start error reporting, a
 * usage session and a feedback alarm. onResume builds the original, mild and aggressive presets
 * from the phone's values if they are missing. It then builds either the expert page (six MB seek
 * bars, preset buttons and Apply) or the basic page (one slider that snaps to the three presets).
 * Raw values and MB convert by a factor of 256, and MB values are rounded to multiples of 5.
 */
package com.tormetor.android.automemman;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.admob.android.ads.AdView;
import com.flurry.android.FlurryAgent;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * This class is an activity which controls the Auto Memory Manager application by providing an user interface to change the settings.
 * There are two view of the settings - basic and expert.
 * 
 */
public class AutoMemoryManager extends FragmentActivity {
	/**
	 * Tag for the debug log lines written when the feedback alarm is scheduled.
	 */
	private static final String LOG_TAG = "AutoMemoryManager";

	/**
	 * Basic-page slider positions for the three presets; releasing the slider snaps to one of
	 * these using the bounds 49 and 82, and setupBasicPage shows the one whose preset matches
	 * thresholdPref.
	 */
	private static final int progress_default = 33;
	private static final int progress_mild = 66;
	private static final int progress_aggressive = 99;

	/**
	 * Default shared preferences, loaded first in onCreate and read by nearly every method, so it
	 * must be set before checkRoot or any page setup runs.
	 */
	private SharedPreferences settings;
	/**
	 * Cached from "expertMode" (default true) and re-read in onResume, so a change made elsewhere
	 * picks the page on return.
	 */
	private boolean isExpertMode;
	private boolean isCollectUsageData;

	/**
	 * The six expert-page bars and their MB labels, in the order of the six comma-separated
	 * values: foreground, visible, secondary, hidden, content provider, empty. Only
	 * setupExpertPage fills them; setSlider and setExpertBarsFromSettings index them 0 to 5.
	 */
	private SeekBar[] arrSeekbar;
	private TextView[] arrTextView;
	/**
	 * Filled in onStart; onResume reads availMem from this snapshot to show available memory.
	 */
	private ActivityManager activityManager;
	private ActivityManager.MemoryInfo mInfo;
	/**
	 * Basic-page views, assigned each time setupBasicPage builds that layout.
	 */
	private TextView settingsDesc;
	private TextView settingsHeading;
	private SeekBar settingsSeekbar;
	/**
	 * One-time flags loaded in onCreate; each is stored as true once its page has been started.
	 */
	private boolean helpMsgDisplayed;
	private boolean paidVerMsgDisplayed;

	AdView ad;

	/**
	 * Created only when the "errorReporting" preference is true, which is the default.
	 */
	private ErrorReporter errReporter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Context context = getApplicationContext();
		// Settings must be loaded before checkRoot, which writes "isRoot" and, when su cannot be
		// started, "nonRootAccess"; onPrepareOptionsMenu later picks its menu from that flag.
		settings = PreferenceManager.getDefaultSharedPreferences(context);
		checkRoot();

		// Check if msgs was previously shown
		paidVerMsgDisplayed = settings.getBoolean("PaidVersionMsgDisplayed",
				false);
		helpMsgDisplayed = settings.getBoolean("HelpMsgDisplayed", false);

		isExpertMode = settings.getBoolean("expertMode", true);
		isCollectUsageData = settings.getBoolean("usageData", false);

		// Check if the default white list is loaded. If not, append it to the
		// existing whitelist
		boolean loadDefaultWhitelist = settings.getBoolean(
				"loadDefaultWhitelist", true);

		// A usage session is started only on opt-in; onStop ends it under the same preference.
		if (isCollectUsageData) {
			FlurryAgent
					.onStartSession(AutoMemoryManager.this, "YOUR_FLURRY_API_KEY");
		}

		// The flag is cleared in the same commit as the append, so the default list is added once.
		// Example: a stored "a.b" becomes "a.b,android.process.acore,..."; an empty list gets no
		// leading comma.
		if (loadDefaultWhitelist) {

			String defaultWhitelist = "android.process.acore,android.process.media,com.google.process.gapps,com.android.alarmclock,com.android.mms,com.google.android.gm,com.tormetor.android.automemman";

			String whitelist = settings.getString("whitelist", "");
			String appendComma = whitelist.equals("") ? "" : whitelist + ",";
			whitelist = appendComma + defaultWhitelist;

			SharedPreferences.Editor editor = settings.edit();
			editor.putString("whitelist", whitelist);
			editor.putBoolean("loadDefaultWhitelist", false);
			editor.commit();

		}

		// Check if msg was previously shown
		if (!helpMsgDisplayed) {
			// The flag is committed before Help starts so that the page opens on the first launch
			// only; Help opens at page "1".
			SharedPreferences.Editor editor = settings.edit();
			editor.putBoolean("HelpMsgDisplayed", true);
			editor.commit();

			Intent myHelpIntent = new Intent();
			myHelpIntent.setClassName("com.tormetor.android.automemman",
					"com.tormetor.android.automemman.Help");
			myHelpIntent.putExtra("PAGENO", "1");
			startActivity(myHelpIntent);
		}

		if (!paidVerMsgDisplayed) {
			// Show the paid version message once
			Intent myAnonMsgIntent = new Intent();
			myAnonMsgIntent.setClassName("com.tormetor.android.automemman",
					"com.tormetor.android.automemman.PaidVerMsg");
			startActivity(myAnonMsgIntent);

			// Stored after the page is started, so the paid-version page appears on the first
			// launch only.
			SharedPreferences.Editor editor = settings.edit();
			editor.putBoolean("PaidVersionMsgDisplayed", true);
			editor.commit();
		}

		if (settings.getBoolean("errorReporting", true)) {
			errReporter = new ErrorReporter();
			// Init runs before CheckErrorAndSendMail on the same reporter object.
			errReporter.Init(this);
			errReporter.CheckErrorAndSendMail(this);
		}

		ad = (AdView) findViewById(R.id.ad);

		// set the market feedback check alarm
		if(isFirstTimeRun()){
			setMarketFeedbackNotificationAlarm();
		}
		
		//Displays a dialog with prompts a user to send feedback
		displayFeedbackDialog();
	}

	@Override
	public void onStart() {
		super.onStart();
		// A fresh memory snapshot is taken on each start, before onResume displays it.
		activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		mInfo = new ActivityManager.MemoryInfo();
		activityManager.getMemoryInfo(mInfo);
	}

	@Override
	public void onResume() {
		super.onResume();

		// If the settings has not been set on preference list, set it
		String originalOom = settings.getString("originalOom", "");
		String mildOom = settings.getString("mildOom", "");
		String aggressiveOom = settings.getString("aggressiveOom", "");

		// The three presets are created from the phone's current values when any of them has not
		// been stored; createSettingsForButtons then stores all three together.
		if (originalOom == "" || mildOom == "" || aggressiveOom == "") {
			String originalOomSettings = Util.getOOMSettingsOnPhone();

			createSettingsForButtons(originalOomSettings);

		}

		// Check if we are in expert mode or not
		isExpertMode = settings.getBoolean("expertMode", true);

		// Both pages call setContentView, so the view fields always refer to the layout built on
		// this resume.
		if (isExpertMode) {
			setupExpertPage();

			// Use the stored settings to initialise the seek bars
			setExpertBarsFromSettings();
		} else {
			setupBasicPage();
		}

		// Update the available memory
		int availableMemory = (int) (mInfo.availMem / 1000000);
		txvAvailMem.setText("Available Memory: " + availableMemory + "MB");

		// Runs after the layout is built, because hideAds looks up adLayout in the current content
		// view.
		checkDonate();
	}

	@Override
	public void onStop() {
		super.onStop();
		// The current opt-in decides whether the session is ended.
		isCollectUsageData = settings.getBoolean("usageData", false);

		if (isCollectUsageData) {
			FlurryAgent.onEndSession(AutoMemoryManager.this);
		}
	}

	/**
	 * Treats "numberOfTimesFeedbackDisplayed" as a first-run marker: the default 1 means the app
	 * has not run before, so the first call stores 2 and returns true, and every later call reads
	 * 2 and returns false.
	 */
	private boolean isFirstTimeRun(){
		int numberOfTimesFeedbackDisplayed = settings.getInt("numberOfTimesFeedbackDisplayed", 1);
		
		if(numberOfTimesFeedbackDisplayed == 1){
			SharedPreferences.Editor editor = settings.edit();
			editor.putInt("numberOfTimesFeedbackDisplayed", 2);
			editor.commit();
		}
			
		return (numberOfTimesFeedbackDisplayed == 1) ? true : false;
	}
	
	private void displayFeedbackDialog(){
		boolean isDisplayFeedbackDialog = getIntent().getBooleanExtra("displayFeedBackDialog",false);
		
		if(isDisplayFeedbackDialog){

			// Any fragment already tagged "dialog" is removed in the same transaction before a new
			// Feedback is shown, so only one remains; addToBackStack lets Back dismiss it.
			FragmentTransaction fragmentTransaction = getSupportFragmentManager()
					.beginTransaction();
			Fragment dialog = getSupportFragmentManager().findFragmentByTag(
					"dialog");
			if (dialog != null) {
				fragmentTransaction.remove(dialog);
			}

			fragmentTransaction.addToBackStack(null);

			Feedback dialogFeeback = new Feedback();

			dialogFeeback.show(fragmentTransaction, "dialog");
			
		}
	}

	private void setMarketFeedbackNotificationAlarm() {

		AlarmManager alarms = (AlarmManager) getSystemService(ALARM_SERVICE);
		
		Intent intentToFire = new Intent("com.tormetor.android.automemman.FEEDBACK_NOTIFICATION");
		// Request code 0 with the same action yields the same PendingIntent, so a later set
		// replaces this alarm rather than adding a second one.
		PendingIntent alarmIntent = PendingIntent.getBroadcast(this, 0, intentToFire, 0);

		// The first entry of AMMPreferences.FEEDBACK_INTERVALS is the delay in milliseconds from
		// now.
		long notificationTime = System.currentTimeMillis()
				+ AMMPreferences.FEEDBACK_INTERVALS[0];

		Log.d(LOG_TAG, "Current Time: " + Util.getDate(System.currentTimeMillis())
				+ "  Feedback notification set at "
				+ Util.getDate(notificationTime));

		// An RTC alarm does not wake the device; the broadcast is delivered once, when the device
		// is next awake after that time.
		alarms.set(AlarmManager.RTC, notificationTime, alarmIntent);

		Log.d(LOG_TAG, "Alarm started");
	}

	/**
	 * Builds the expert layout, collects its views into the shared arrays and wires the three
	 * preset buttons, Apply and one snapping listener per bar; setExpertBarsFromSettings must run
	 * after this so that the arrays exist.
	 */
	private void setupExpertPage() {
		setContentView(R.layout.main);
		SeekBar sbForeApp = (SeekBar) findViewById(R.id.sb_ForeApp);
		SeekBar sbVisApp = (SeekBar) findViewById(R.id.sb_VisApp);
		SeekBar sbSecServ = (SeekBar) findViewById(R.id.sb_SecServ);
		SeekBar sbHidApp = (SeekBar) findViewById(R.id.sb_HidApp);
		SeekBar sbContProv = (SeekBar) findViewById(R.id.sb_ContProv);
		SeekBar sbEmptyApp = (SeekBar) findViewById(R.id.sb_EmptyApp);

		arrSeekbar = new SeekBar[] { sbForeApp, sbVisApp, sbSecServ, sbHidApp,
				sbContProv, sbEmptyApp };

		txvForeMB = (TextView) findViewById(R.id.tv_foreMB);
		txvVisMB = (TextView) findViewById(R.id.tv_VisMB);
		txvSecMB = (TextView) findViewById(R.id.tv_SecMB);
		txvHidApp = (TextView) findViewById(R.id.tv_HidMB);
		txvContApp = (TextView) findViewById(R.id.tv_ContMB);
		txvEmptyApp = (TextView) findViewById(R.id.tv_EmptyMB);

		arrTextView = new TextView[] { txvForeMB, txvVisMB, txvSecMB,
				txvHidApp, txvContApp, txvEmptyApp };

		btnAggressive = (Button) findViewById(R.id.btn_Aggressive);
		btnMild = (Button) findViewById(R.id.btn_Mild);
		btnDefault = (Button) findViewById(R.id.btn_Default);
		btnApply = (Button) findViewById(R.id.btn_Custom);

		txvAvailMem = (TextView) findViewById(R.id.avail_memory);

		ActivityManager actvityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);

		ActivityManager.MemoryInfo mInfo = new ActivityManager.MemoryInfo();
		actvityManager.getMemoryInfo(mInfo);
		Integer availableMemory = (int) (mInfo.availMem / 1000000);

		if (availableMemory != null) {
			txvAvailMem.setText("Available Memory: " + availableMemory + "MB");
		}

		// Each preset button loads its stored preset string and moves all six bars to it through
		// setSlider, without applying it; only Apply starts the service.
		btnAggressive.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				setSlider("aggressiveOom");

			}

		});

		btnMild.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				setSlider("mildOom");

			}
		});

		btnDefault.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				setSlider("originalOom");

			}
		});

		// Apply converts each bar from MB back to raw units by multiplying by 256. Multiplying
		// before dividing keeps it exact: 25 MB becomes 25 * 1024 / 4 = 6400.
		btnApply.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Convert back to android number scale
				int intForeApp = (arrSeekbar[0].getProgress() * 1024 / 4);
				int intVisApp = (arrSeekbar[1].getProgress() * 1024 / 4);
				int intSecApp = (arrSeekbar[2].getProgress() * 1024 / 4);
				int intHidApp = (arrSeekbar[3].getProgress() * 1024 / 4);
				int intContApp = (arrSeekbar[4].getProgress() * 1024 / 4);
				int intEmptyApp = (arrSeekbar[5].getProgress() * 1024 / 4);

				String strSettings = intForeApp + "," + intVisApp + ","
						+ intSecApp + "," + intHidApp + "," + intContApp + ","
						+ intEmptyApp;

				applyPref(strSettings);

				// The applied string is sent to the usage library as an "Apply" event under the
				// key "Settings".
				Map<String, String> m = new HashMap<String, String>();
				m.put("Settings", strSettings);
				FlurryAgent.onEvent("Apply", m);

				Toast.makeText(getBaseContext(),
						getString(R.string.settings_applied),
						Toast.LENGTH_SHORT).show();

			}
		});

		// Each bar snaps its progress to a multiple of 5 and writes the MB label. Setting the
		// rounded value can call this listener again, but a multiple of 5 rounds to itself, so the
		// second pass changes nothing.
		sbForeApp.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			public void onStopTrackingTouch(SeekBar seekBar) {
			};

			public void onStartTrackingTouch(SeekBar seekBar) {
			};

			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {

				int newProgressLevel = roundToFive(progress);

				txvForeMB.setText(newProgressLevel + " MB");
				seekBar.setProgress(newProgressLevel);

			}
		});

		sbVisApp.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			public void onStopTrackingTouch(SeekBar seekBar) {
			};

			public void onStartTrackingTouch(SeekBar seekBar) {
			};

			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {

				int newProgressLevel = roundToFive(progress);

				txvVisMB.setText(newProgressLevel + " MB");
				seekBar.setProgress(newProgressLevel);

			}
		});

		sbSecServ.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			public void onStopTrackingTouch(SeekBar seekBar) {
			};

			public void onStartTrackingTouch(SeekBar seekBar) {
			};

			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {

				int newProgressLevel = roundToFive(progress);

				txvSecMB.setText(newProgressLevel + " MB");
				seekBar.setProgress(newProgressLevel);

			}
		});

		sbHidApp.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			public void onStopTrackingTouch(SeekBar seekBar) {
			};

			public void onStartTrackingTouch(SeekBar seekBar) {
			};

			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {

				int newProgressLevel = roundToFive(progress);

				txvHidApp.setText(newProgressLevel + " MB");
				seekBar.setProgress(newProgressLevel);

			}
		});

		sbContProv.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			public void onStopTrackingTouch(SeekBar seekBar) {
			};

			public void onStartTrackingTouch(SeekBar seekBar) {
			};

			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {

				int newProgressLevel = roundToFive(progress);

				txvContApp.setText(newProgressLevel + " MB");
				seekBar.setProgress(newProgressLevel);

			}
		});

		sbEmptyApp.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			public void onStopTrackingTouch(SeekBar seekBar) {
			};

			public void onStartTrackingTouch(SeekBar seekBar) {
			};

			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {

				int newProgressLevel = roundToFive(progress);

				txvEmptyApp.setText(newProgressLevel + " MB");
				seekBar.setProgress(newProgressLevel);

			}
		});

	}

	/**
	 * Start the Auto Memory Manager service using the new settings
	 */
	protected void applyPref(String strSettings) {
		// The six raw values are handed to AMMService as the "Settings" extra, with no other
		// parameters.
		startService(new Intent(AutoMemoryManager.this, AMMService.class).putExtra("Settings", strSettings));
	}

	private void setupBasicPage() {
		setContentView(R.layout.basic);

		settingsSeekbar = (SeekBar) findViewById(R.id.basicSettingsSeek);
		settingsDesc = (TextView) findViewById(R.id.settingsDescription);
		settingsHeading = (TextView) findViewById(R.id.settingsHeading);

		txvAvailMem = (TextView) findViewById(R.id.avail_memory);
		ActivityManager actvityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo mInfo = new ActivityManager.MemoryInfo();
		actvityManager.getMemoryInfo(mInfo);
		int availableMemory = (int) (mInfo.availMem / 1000000);
		txvAvailMem.setText("Available Memory: " + availableMemory + "MB");

		// thresholdPref is compared with each stored preset; when none match, for example after a
		// custom expert Apply, the slider and texts keep their layout defaults.
		String strPref = settings.getString("thresholdPref", "");

		String originalOomSettings = settings.getString("originalOom", "");
		String mildOomSettings = settings.getString("mildOom", "");
		String aggressiveOomSettings = settings.getString("aggressiveOom", "");

		if (strPref.equals(originalOomSettings)) {
			settingsDesc.setText(getString(R.string.defaultDesc));
			settingsHeading.setText(getString(R.string.default_button));
			settingsSeekbar.setProgress(progress_default);
		} else if (strPref.equals(mildOomSettings)) {
			settingsDesc.setText(getString(R.string.mildDesc));
			settingsHeading.setText(getString(R.string.mild));
			settingsSeekbar.setProgress(progress_mild);
		} else if (strPref.equals(aggressiveOomSettings)) {
			settingsDesc.setText(getString(R.string.aggressiveDesc));
			settingsHeading.setText(getString(R.string.aggressive));
			settingsSeekbar.setProgress(progress_aggressive);
		}

		// On release, positions below 49 snap to 33 (original), 49 to 81 snap to 66 (mild) and 82
		// or more snap to 99 (aggressive); a release at 70 applies the mild preset.
		settingsSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			public void onStopTrackingTouch(SeekBar seekBar) {
				if (seekBar.getProgress() < 49) {
					seekBar.setProgress(progress_default);
					applyBasicSettings("originalOom");
				} else if (seekBar.getProgress() >= 49
						&& seekBar.getProgress() < 82) {
					seekBar.setProgress(progress_mild);
					applyBasicSettings("mildOom");

				} else if (seekBar.getProgress() >= 82) {
					seekBar.setProgress(progress_aggressive);
					applyBasicSettings("aggressiveOom");

				}
			}

			/**
			 * Applies the stored settings once sliding has finished
			 * 
			 * @param oomSetting
			 *            preference key of the settings to apply
			 */
			private void applyBasicSettings(String oomSetting) {
				// Reads the stored preset string, which is empty if presets have not yet been
				// created.
				String appliedSettings = settings.getString(oomSetting, "");

				applyPref(appliedSettings);

				Map<String, String> m = new HashMap<String, String>();
				m.put("Settings", appliedSettings);
				FlurryAgent.onEvent("Apply", m);
			}

			public void onStartTrackingTouch(SeekBar seekBar) {
			};

			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {

				// Only allow settings greater than the default settings
				if (seekBar.getProgress() < progress_default) {
					seekBar.setProgress(progress_default);
				} else {
					if (progress < 49) {

						settingsDesc.setText(getString(R.string.defaultDesc));
						settingsHeading.setText(getString(R.string.default_button));
					} else if (progress < 82) {
						settingsDesc.setText(getString(R.string.mildDesc));
						settingsHeading.setText(getString(R.string.mild));
					} else {
						settingsDesc
								.setText(getString(R.string.aggressiveDesc));
						settingsHeading.setText(getString(R.string.aggressive));
					}
				}
			}
		});
	}

	private void checkDonate() {
		// The "hideAds" preference caches a positive result; otherwise the code looks for a Key
		// activity in a separate package, and a missing one throws NameNotFoundException, so the
		// method returns with ads still shown.
		if (settings.getBoolean("hideAds", false)) {
			hideAds();
			return;
		}
		PackageManager pm = getPackageManager();
		try {
			pm.getActivityInfo(new ComponentName(
					"com.madsquirrelapps.ammprem",
					"com.madsquirrelapps.ammprem.Key"), 0);
		} catch (PackageManager.NameNotFoundException e) {
			return;
		}

		hideAds();
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean("hideAds", true);

		editor.commit();
		return;
	}

	private void hideAds() {
		// adLayout must exist in whichever layout is currently set.
		LinearLayout ll = (LinearLayout) findViewById(R.id.adLayout);
		ll.setVisibility(View.GONE);
	}

	/**
	 * Create an array of six elements that contains the six oom values of the
	 * current settings
	 * 
	 * @return an int array that contains the current six oom settings of the
	 *         phone
	 */
	private int[] getCurrentSettings() {
		// Expects thresholdPref to hold six raw values. When it is empty, the phone's current
		// values are stored as thresholdPref and used as all three presets' base before
		// conversion. Each raw value then becomes MB through calculateOomInMb.
		int[] splitCurrentSettings = new int[6];

		String strPref = settings.getString("thresholdPref", "");

		if (strPref == "") {

			// Get the original OOM settings
			String originalOomSettings = Util.getOOMSettingsOnPhone();

			createSettingsForButtons(originalOomSettings);

			SharedPreferences.Editor editor = settings.edit();
			editor.putString("thresholdPref", originalOomSettings);
			editor.commit();

			strPref = originalOomSettings;
		}

		String[] splitArray = strPref.split(",");

		// Covert the 6 settings to MB
		for (int i = 0; i < splitArray.length; i++) {
			splitCurrentSettings[i] = calculateOomInMb(Float
					.parseFloat(splitArray[i]));
		}

		return splitCurrentSettings;
	}

	/**
	 * Generate three values of OOM. One that represents the original OOM
	 * settings of the phone, one which kills more aggressively and another that
	 * kills intermediately aggressively than the original settings.
	 * 
	 * @param originalOomSettings
	 *            - includes the oom value of the six OOM_ADJ
	 */
	private void createSettingsForButtons(String originalOomSettings) {
		// The presets scale every raw value by 1.4 and 1.8. Example: original "1536,2048" gives
		// mild "2150,2867" and aggressive "2764,3686", each truncated.
		String mildSettings = tuneSettings(originalOomSettings, 1.4);
		String aggressiveSettings = tuneSettings(originalOomSettings, 1.8);

		SharedPreferences.Editor editor = settings.edit();
		editor.putString("originalOom", originalOomSettings);
		editor.putString("mildOom", mildSettings);
		editor.putString("aggressiveOom", aggressiveSettings);
		editor.commit();
	}

	/**
	 * This method returns the oom settings based on the input
	 * tuningFactor(multiplier)
	 * 
	 * @param originalOomSettings
	 *            - includes the oom value of the six OOM_ADJ
	 * @param tuneFactor
	 *            - the multiplier to give the aggressiveness of the oom
	 * @return tuned oom settings
	 */
	private String tuneSettings(String originalOomSettings, double tuneFactor) {
		// Each part must parse as a long, and an empty or non-numeric part throws
		// NumberFormatException.
		String[] splitOomSettings = originalOomSettings.split(",");
		String tunedSettings = "";

		for (int arrayPosition = 0, lengthOfOomSettings = splitOomSettings.length; arrayPosition < lengthOfOomSettings; arrayPosition++) {
			// The cast truncates toward zero, so 1536 * 1.4 = 2150.4 becomes 2150.
			long tunedSetting = (long) (Long
					.valueOf(splitOomSettings[arrayPosition]) * tuneFactor);
			tunedSettings += Long.toString(tunedSetting) + ",";
		}

		// Return the tunedSettings but removes the comma at the end
		return tunedSettings.substring(0, tunedSettings.length() - 1);
	}

	/**
	 * Reads a stored preset, converts each of its first six raw values to MB, rounds them to a
	 * multiple of 5, and sets the bar and label. Example: 6400 becomes 25 MB; 1000 becomes 3 MB,
	 * then 5.
	 */
	private void setSlider(String oomSettingPreference) {

		String[] defaultOomSettingsArray = settings.getString(
				oomSettingPreference, "").split(",");

		for (int i = 0; i < 6; i++) {

			int oomValue = Integer.parseInt(defaultOomSettingsArray[i]);

			// Convert the oom value to MB
			int oomInMb = calculateOomInMb(oomValue);

			// Round the oom values to the nearest integer multiple of 5
			int oomInMbAfterRounding = roundToFive(oomInMb);

			arrSeekbar[i].setProgress(oomInMbAfterRounding);
			arrTextView[i].setText(oomInMbAfterRounding + " MB");
		}
	}

	/**
	 * Convert an oom value to MB.
	 * 
	 * @param oomValue
	 *            is the oom value that needs to be converted
	 * @return the oom value in MB
	 */
	private int calculateOomInMb(float oomValue) {
		// Dividing by 1024 and multiplying by 4 is dividing by 256 and truncating; 6400 gives 25,
		// and 1000 gives 3.90625, which becomes 3.
		return (int) (oomValue / 1024f * 4f);
	}

	public boolean onPrepareOptionsMenu(Menu menu) {
		// The menu is rebuilt each time it is shown, and clearing it first keeps items from piling
		// up.
		menu.clear();

		boolean isAutoCleanUp = settings.getBoolean("nonRootAccess", false);

		int menuID;
		if (isAutoCleanUp) {
			menuID = R.menu.unroot_title_icon;
		} else {
			menuID = R.menu.title_icon;
		}

		MenuInflater inflater = getMenuInflater();
		inflater.inflate(menuID, menu);
		return true;

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		boolean retValue = true;
		Intent intent;

		// Most items open another activity. On SDK level 5 or higher, "services" opens the system
		// RunningServices screen; otherwise it opens ProcList sorted by services.
		switch (item.getItemId()) {

		case R.id.whitelist:
			intent = new Intent(this, Whitelist.class);
			startActivity(intent);
			break;
		case R.id.help:
			Intent myHelpIntent = new Intent();
			myHelpIntent.setClassName("com.tormetor.android.automemman",
					"com.tormetor.android.automemman.Help");
			myHelpIntent.putExtra("PAGENO", "1");
			startActivity(myHelpIntent);
			break;
		case R.id.preferences:
			Intent myPreferencesIntent = new Intent(this, AMMPreferences.class);
			startActivity(myPreferencesIntent);
			break;
		case R.id.nogroup:
			Intent myNoGroupIntent = new Intent();
			myNoGroupIntent.setClassName("com.tormetor.android.automemman",
					"com.tormetor.android.automemman.AppList");
			startActivity(myNoGroupIntent);
			break;
		case R.id.applifecycle:
			Intent myAppLifecycleIntent = new Intent();
			myAppLifecycleIntent.setClassName("com.tormetor.android.automemman",
					"com.tormetor.android.automemman.ProcList");
			myAppLifecycleIntent.putExtra("SORT", "app_lifecycle");
			startActivity(myAppLifecycleIntent);
			break;
		case R.id.oomgrouping:
			Intent myOOMGroupingIntent = new Intent();
			myOOMGroupingIntent.setClassName("com.tormetor.android.automemman",
					"com.tormetor.android.automemman.ProcList");
			myOOMGroupingIntent.putExtra("SORT", "oom_priority");
			startActivity(myOOMGroupingIntent);
			break;
		case R.id.services:
			Intent myServicesIntent = new Intent();
			if (Integer.parseInt(Build.VERSION.SDK) >= 5) {
				myServicesIntent.setClassName("com.android.settings",
						"com.android.settings.RunningServices");
			} else {
				myServicesIntent.setClassName("com.tormetor.android.automemman",
						"com.tormetor.android.automemman.ProcList");
				myServicesIntent.putExtra("SORT", "services");
			}
			startActivity(myServicesIntent);
			break;
		case R.id.advance:
			Intent myAdvanceIntent = new Intent();
			myAdvanceIntent.setClassName("com.tormetor.android.automemman",
					"com.tormetor.android.automemman.Advance");
			startActivity(myAdvanceIntent);
			break;
		case R.id.stats:
			Intent recentlyKilledIntent = new Intent(this, StatsFragmentTabsPager.class);
			startActivity(recentlyKilledIntent);
			break;
		default:
			// An unhandled item without a submenu shows its title as a toast; one with a submenu
			// returns false, so the usual menu handling goes on.
			if (item.hasSubMenu() == false) {
				Toast.makeText(this, item.getTitle(), Toast.LENGTH_SHORT).show();
			} else {
				retValue = false;
			}
		}
		return retValue;
	}

	/**
	 * Convert the current settings to the desired range and sets it to the bars
	 */
	private void setExpertBarsFromSettings() {
		// The stored MB values become both primary and secondary progress. Primary progress passes
		// through the snapping listener set by setupExpertPage, while secondary progress keeps the
		// exact value as a marker of the stored setting.
		splitArrays = getCurrentSettings();

		for (int i = 0; i < 6; i++) {
			arrSeekbar[i].setProgress(splitArrays[i]);
			arrSeekbar[i].setSecondaryProgress(splitArrays[i]);
			arrTextView[i].setText(splitArrays[i] + " MB");
		}
	}

	/**
	 * Round to the nearest integer multiple of 5; a remainder of 3 or 4 rounds
	 * up, otherwise it rounds down.
	 * 
	 * @param numberToRound
	 *            is the value in MB that needs to be rounded
	 * @return the rounded value in MB
	 */
	private int roundToFive(int numberToRound) {
		// Worked examples: 22 has remainder 2 and becomes 20, while 23 has remainder 3 and becomes
		// 25. A multiple of 5 comes back unchanged.
		int remainder = numberToRound % 5;
		int roundedNumber;
		if (remainder >= 3) {
			roundedNumber = numberToRound - remainder + 5;
		} else {
			roundedNumber = numberToRound - remainder;
		}

		return roundedNumber;
	}

	/**
	 * Check if the current phone is rooted by trying to execute the command
	 * 'su'
	 * 
	 * @return true if the phone is rooted or false if otherwise
	 */
	private boolean checkRoot() {
		// Assumes root unless starting su throws IOException. Only the failing case sets
		// "nonRootAccess" to true, and that flag selects the menu for devices without root access.
		boolean rooted = true;

		// check rooted status
		try {
			// The shell is only started to see that su runs, so it is ended at once.
			Runtime.getRuntime().exec("su").destroy();

		} catch (IOException e) {
			rooted = false;
			e.printStackTrace();
		}

		// save the findings
		SharedPreferences.Editor editor;
		editor = settings.edit();
		if (rooted) {
			editor.putBoolean("isRoot", true);
		} else {
			editor.putBoolean("nonRootAccess", true);
			editor.putBoolean("isRoot", false);
		}
		editor.commit();

		return rooted;
	}

	/**
	 * Holds the MB values last read by setExpertBarsFromSettings; the view fields below are
	 * reassigned whenever the expert page is rebuilt.
	 */
	private int[] splitArrays;
	private TextView txvForeMB;
	private TextView txvVisMB;
	private TextView txvSecMB;
	private TextView txvHidApp;
	private TextView txvContApp;
	private TextView txvEmptyApp;
	private TextView txvAvailMem;

	private Button btnAggressive;
	private Button btnMild;
	private Button btnApply;
	private Button btnDefault;

}
