/*
 * Opens the Advance screen and checks that its six fields show the thresholds in MB, in the order
 * foreground, visible, secondary, hidden, content, empty, and that Apply either sends them to the
 * service in 4 KB pages or refuses a field that is not a number.
 */
package com.tormetor.android.automemman;

import static com.tormetor.android.automemman.Phone.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AdvanceTest {

	private static final int[] FIELDS = { R.id.editFore, R.id.editVisible, R.id.editSecondary, R.id.editHidden,
			R.id.editContent, R.id.editEmpty };

	private static String fields(Activity activity) {
		StringBuilder text = new StringBuilder();
		for (int id : FIELDS) {
			text.append(text.length() == 0 ? "" : ",").append(((TextView) activity.findViewById(id)).getText());
		}
		return text.toString();
	}

	private static Activity open() {
		return Robolectric.buildActivity(Advance.class).setup().get();
	}

	@Test
	public void fieldsShowTheThresholdsInMbAndApplySendsPages() {
		Phone.setAvailableMemory(150);
		Activity activity = open();
		// With no thresholdPref stored the last two fields read 32 and 40, not the default
		// minfree's 22 and 24 shown after it is stored below.
		assertEquals("6,8,16,20,32,40", fields(activity));
		assertEquals("Available Memory: 150MB", Phone.text(activity.findViewById(R.id.avail_memory)));

		prefs().edit().putString("thresholdPref", AMMPreferences.DEFAULT_MINFREE).commit();
		activity = open();
		assertEquals("6,8,16,20,22,24", fields(activity));

		((TextView) activity.findViewById(R.id.editEmpty)).setText("30");
		// Each MB value goes out as MB × 256 pages: 6 → 1536, 22 → 5632, and the edited 30 → 7680.
		Phone.click(activity.findViewById(R.id.advanceApply));
		assertEquals("1536,2048,4096,5120,5632,7680", Phone.nextSettings());
		assertEquals("Settings applied.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void fieldThatIsNotANumberShowsTheEnterNumberDialog() {
		Activity activity = open();
		((TextView) activity.findViewById(R.id.editHidden)).setText("lots");
		Phone.click(activity.findViewById(R.id.advanceApply));

		assertEquals(activity.getString(R.string.enter_number),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// A field that fails to parse starts no service.
		assertNull(shadowOf(Phone.app()).getNextStartedService());
	}
}
