/*
 * Opens the settings screen, clicks its list entries and checks what each one starts, stores or
 * writes to the minfree file. setUp puts the driver file back to the default thresholds. It saves
 * SAVED as the user's thresholds and the defaults as originalOom, so each assertion can tell which
 * set a service start or file write carried.
 */
package com.tormetor.android.automemman;

import static com.tormetor.android.automemman.Phone.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class PreferencesTest {

	/**
	 * Stored as thresholdPref and expected wherever the screen passes on the user's own thresholds
	 * rather than the original ones.
	 */
	private static final String SAVED = "1024,2048,3072,4096,5120,6144";

	@Before
	public void setUp() {
		Phone.resetDriver();
		prefs().edit().putString("thresholdPref", SAVED).putString("originalOom", AMMPreferences.DEFAULT_MINFREE)
				.commit();
	}

	/**
	 * Idling after setup runs any work that the screen posted while it was created, before the
	 * test starts clicking.
	 */
	private static AMMPreferences open() {
		AMMPreferences activity = Robolectric.buildActivity(AMMPreferences.class).setup().get();
		Phone.idle();
		return activity;
	}

	/**
	 * Finds the entry by scanning the adapter for its key instead of using a fixed position, so
	 * the layout order does not matter. performItemClick follows the same path as a user tap.
	 * Fails with the key in the message when no entry matches.
	 */
	private static void click(AMMPreferences activity, String key) {
		ListView list = activity.getListView();
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			if (key.equals(((Preference) adapter.getItem(i)).getKey())) {
				list.performItemClick(null, i, adapter.getItemId(i));
				Phone.idle();
				return;
			}
		}
		throw new AssertionError("no preference " + key);
	}

	/**
	 * getNextStartedActivity removes the intent it returns, so successive calls walk through the
	 * started activities in order.
	 */
	private static Intent nextActivity() {
		return shadowOf(Phone.app()).getNextStartedActivity();
	}

	@Test
	public void eachEntryOpensItsScreenOrRestartsTheService() {
		AMMPreferences activity = open();

		click(activity, "donatePref");
		Intent donate = nextActivity();
		assertEquals(Intent.ACTION_VIEW, donate.getAction());
		assertEquals("www.paypal.com", donate.getData().getHost());
		click(activity, "offerCode");
		assertEquals(OfferCodeDialog.class.getName(), nextActivity().getComponent().getClassName());
		click(activity, "resetOom");
		// Resetting hands the service the originals, while toggling non-root access restarts it
		// with the saved thresholds.
		assertEquals(AMMPreferences.DEFAULT_MINFREE, Phone.nextSettings());
		click(activity, "nonRootAccess");
		assertEquals(SAVED, Phone.nextSettings());

		click(activity, "cleanUpInterval");
		// Item 1 is the second choice in the interval dialog; it must be stored as "5" and also
		// restart the service with the saved thresholds.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Phone.idle();
		assertEquals("5", prefs().getString("cleanUpInterval", null));
		assertEquals(SAVED, Phone.nextSettings());
	}

	@Test
	public void changingNonRootAccessRewritesMinfreeThroughSu() {
		// With isRoot set, each toggle must rewrite the driver file: checking it writes the saved
		// thresholds and unchecking it writes the defaults.
		prefs().edit().putBoolean("isRoot", true).commit();
		AMMPreferences activity = open();

		click(activity, "nonRootAccess");
		assertTrue(prefs().getBoolean("nonRootAccess", false));
		assertEquals(SAVED, Phone.read(Phone.MINFREE));

		click(activity, "nonRootAccess");
		assertFalse(prefs().getBoolean("nonRootAccess", true));
		assertEquals(AMMPreferences.DEFAULT_MINFREE, Phone.read(Phone.MINFREE));
	}

	@Test
	public void checkBoxesHoldTheModeAndReportSwitches() {
		AMMPreferences activity = open();
		String[] keys = { "expertMode", "notificationOption", "errorReporting", "usageData" };
		// Expected initial states, matched by index to the keys above.
		boolean[] checked = { true, false, true, false };
		for (int i = 0; i < keys.length; i++) {
			CheckBoxPreference box = (CheckBoxPreference) activity.findPreference(keys[i]);
			assertNotNull(keys[i], box);
			assertEquals(keys[i], checked[i], box.isChecked());
		}

		click(activity, "expertMode");
		assertFalse(prefs().getBoolean("expertMode", true));
		// Once expert mode is turned off, a newly built main screen must show the basic settings
		// seek bar.
		AutoMemoryManager main = Robolectric.buildActivity(AutoMemoryManager.class).setup().get();
		assertNotNull(main.findViewById(R.id.basicSettingsSeek));
	}
}
