/*
 * Opens Help at page 1 and walks its ten pages: on page 1 the back button reads Skip and closes
 * the screen, on later pages it reads Back, and on page 10 Continue reads Done and closes it.
 */
package com.tormetor.android.automemman;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HelpTest {

	private static Help open() {
		Intent intent = new Intent(Phone.app(), Help.class).putExtra("PAGENO", "1");
		return Robolectric.buildActivity(Help.class, intent).setup().get();
	}

	@Test
	public void tenPagesWithBackContinueAndDone() {
		Help help = open();
		assertEquals("1 / 10", Phone.text(help.findViewById(R.id.page)));
		assertEquals("Skip", Phone.text(help.findViewById(R.id.btn_Back)));
		assertTrue(Phone.text(help.findViewById(R.id.helptext)).contains("version 1.0"));
		// The picture is hidden on page 1 and shown from page 2 on.
		assertEquals(View.GONE, help.findViewById(R.id.ImageView01).getVisibility());

		Phone.click(help.findViewById(R.id.btn_Continue));
		assertEquals("2 / 10", Phone.text(help.findViewById(R.id.page)));
		assertEquals("Back", Phone.text(help.findViewById(R.id.btn_Back)));
		assertEquals(View.VISIBLE, help.findViewById(R.id.ImageView01).getVisibility());
		Phone.click(help.findViewById(R.id.btn_Back));
		assertEquals("1 / 10", Phone.text(help.findViewById(R.id.page)));

		for (int page = 2; page <= 10; page++) {
			Phone.click(help.findViewById(R.id.btn_Continue));
			assertEquals(page + " / 10", Phone.text(help.findViewById(R.id.page)));
		}
		assertEquals("Done", Phone.text(help.findViewById(R.id.btn_Continue)));
		// Going back from the last page turns Done into Continue again.
		Phone.click(help.findViewById(R.id.btn_Back));
		assertEquals("9 / 10", Phone.text(help.findViewById(R.id.page)));
		assertEquals("Continue", Phone.text(help.findViewById(R.id.btn_Continue)));
		Phone.click(help.findViewById(R.id.btn_Continue));
		// Continue from page 9 only moves to page 10; the next press, now Done, finishes the
		// activity.
		assertFalse(help.isFinishing());
		Phone.click(help.findViewById(R.id.btn_Continue));
		assertTrue(help.isFinishing());
	}

	@Test
	public void skipOnTheFirstPageCloses() {
		Help help = open();
		Phone.click(help.findViewById(R.id.btn_Back));
		assertTrue(help.isFinishing());
	}
}
