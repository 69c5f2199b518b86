/*
 * Stores a comma-separated package list in the default preferences and opens the whitelist screen.
 * Checks the rows it shows and how removing a tapped row rewrites the stored list. Rows are built
 * straight from the list adapter and read through their name view.
 */
package com.tormetor.android.automemman;

import static com.tormetor.android.automemman.Phone.prefs;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class WhitelistTest {

	/**
	 * The list is committed before the activity is built, so the screen reads it during setup.
	 */
	private static Whitelist open(String whitelist) {
		prefs().edit().putString("whitelist", whitelist).commit();
		return Robolectric.buildActivity(Whitelist.class).setup().get();
	}

	private static String name(Whitelist activity, int position) {
		ListView list = activity.getListView();
		View row = list.getAdapter().getView(position, null, list);
		return Phone.text(row.findViewById(R.id.name));
	}

	@Test
	public void showsTheWhitelistedAppsOrTheEmptyText() {
		Phone.installAppIcon();
		Whitelist activity = open("com.tormetor.android.automemman,android.process.media");
		assertEquals(2, activity.getListView().getAdapter().getCount());
		// A package that has a label shows the label; an unknown name is shown as it is. An empty
		// list yields a single row holding the empty-list text.
		assertEquals("Auto Memory Manager", name(activity, 0));
		assertEquals("android.process.media", name(activity, 1));

		assertEquals("The list is empty.", name(open(""), 0));
	}

	@Test
	public void removeTakesOutTheTappedEntry() {
		// Each case gives the stored list, the tapped position and the expected list afterwards.
		// Removing the only entry leaves an empty string. In the last case one name is a prefix of
		// another, so only the whole tapped entry may be removed.
		String[][] cases = { { "a.one,b.two,c.three", "0", "b.two,c.three" },
				{ "a.one,b.two,c.three", "1", "a.one,c.three" }, { "a.one,b.two,c.three", "2", "a.one,b.two" },
				{ "a.one", "0", "" },
				{ "android.process.acore,com.google.android.gms,com.google.android.gm", "2",
						"android.process.acore,com.google.android.gms" } };
		for (String[] removal : cases) {
			Whitelist activity = open(removal[0]);
			int position = Integer.parseInt(removal[1]);
			activity.getListView().performItemClick(null, position, position);
			ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
			assertEquals("Remove", dialog.getItems()[0].toString());
			dialog.clickOnItem(0);
			Phone.idle();
			assertEquals(removal[2], prefs().getString("whitelist", null));
			// After a removal the first row must show the new first entry, or the empty-list text
			// when nothing is left.
			assertEquals(removal[2].isEmpty() ? "The list is empty." : removal[2].split(",")[0], name(activity, 0));
		}
	}
}
