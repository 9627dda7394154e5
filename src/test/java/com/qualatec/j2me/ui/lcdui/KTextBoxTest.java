/*
 * Checks that KTextBox.getEditType turns each constraint kind, alone or with PASSWORD, into the
 * matching Android InputType class and variation bits.
 */
package com.qualatec.j2me.ui.lcdui;

import static org.junit.Assert.assertEquals;

import android.text.InputType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class KTextBoxTest {

	/** Constraint kinds are values of the low bits, not bit flags: each kind gets its own type. */
	@Test
	public void constraintKindGivesItsInputType() {
		assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS,
				KTextBox.getEditType(KTextBox.EMAILADDR, false));
		// A phone number gets the phone class with no variation bits.
		assertEquals(InputType.TYPE_CLASS_PHONE, KTextBox.getEditType(KTextBox.PHONENUMBER, false));
		assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI,
				KTextBox.getEditType(KTextBox.URL, false));
		assertEquals(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL,
				KTextBox.getEditType(KTextBox.DECIMAL, false));
		assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD,
				KTextBox.getEditType(KTextBox.ANY | KTextBox.PASSWORD, false));
		assertEquals(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD,
				KTextBox.getEditType(KTextBox.NUMERIC | KTextBox.PASSWORD, false));
	}
}
