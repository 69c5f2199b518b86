/*
 * Opens the paid-version message screen and checks three things: its text carries exactly one link
 * span, the view uses a link movement method so the link can be tapped, and the close button
 * finishes the activity.
 */
package com.tormetor.android.automemman;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PaidVerMsgTest {

	@Test
	public void showsThePaidVersionLinkAndCloses() {
		PaidVerMsg activity = Robolectric.buildActivity(PaidVerMsg.class).setup().get();
		TextView message = (TextView) activity.findViewById(R.id.paidvermsgtxt);

		Spanned text = (Spanned) message.getText();
		// The spans are collected over the whole text length, so a second link anywhere in the
		// message would break the count of one.
		URLSpan[] links = text.getSpans(0, text.length(), URLSpan.class);
		assertEquals(1, links.length);
		assertEquals("market://details?id=com.madsquirrelapps.ammprem", links[0].getURL());
		assertTrue(message.getMovementMethod() instanceof LinkMovementMethod);

		Phone.click(activity.findViewById(R.id.button01));
		assertTrue(activity.isFinishing());
	}
}
