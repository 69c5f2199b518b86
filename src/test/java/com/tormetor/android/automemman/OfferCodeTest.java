/*
 * Types a code into the offer-code dialog, submits it, and checks three outcomes: what was stored
 * in the default preferences, the latest toast, and whether the dialog finished. An accepted code
 * must store hideAds as true. A refused code must leave the key absent. Both paths must close the
 * dialog.
 */
package com.tormetor.android.automemman;

import static com.tormetor.android.automemman.Phone.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class OfferCodeTest {

	/**
	 * Each call builds and sets up a new dialog, so the text field starts empty. Phone.click idles
	 * the main looper, so the click's posted work, including the toast, has run before the caller
	 * asserts.
	 */
	private static OfferCodeDialog submit(String code) {
		OfferCodeDialog activity = Robolectric.buildActivity(OfferCodeDialog.class).setup().get();
		((TextView) activity.findViewById(R.id.offerCodeText)).setText(code);
		Phone.click(activity.findViewById(R.id.submitButton));
		return activity;
	}

	@Test
	public void listedCodeHidesTheAds() {
		OfferCodeDialog activity = submit("12312012");
		assertTrue(prefs().getBoolean("hideAds", false));
		assertEquals("Offer accepted.", ShadowToast.getTextOfLatestToast());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void otherCodeIsRefused() {
		OfferCodeDialog activity = submit("2012");
		// This uses contains rather than getBoolean, so a refusal that stored false would also
		// fail.
		assertFalse(prefs().contains("hideAds"));
		assertEquals("Offer NOT accepted.", ShadowToast.getTextOfLatestToast());
		assertTrue(activity.isFinishing());
	}
}
