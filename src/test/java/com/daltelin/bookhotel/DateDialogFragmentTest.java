/*
 * Shows DateDialogFragment from a bare activity and checks that the built dialog carries the title
 * and message given to newInstance.
 */
package com.daltelin.bookhotel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(AppTestRunner.class)
public class DateDialogFragmentTest {

	@Test
	public void showsTitleAndMessage() {
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		DateDialogFragment.newInstance("Check-in", "Pick a date").show(host.getFragmentManager(), "date");
		// Runs the pending fragment transaction on the main looper so the dialog exists before the
		// latest one is read.
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals("Check-in", shadowOf(dialog).getTitle().toString());
		assertEquals("Pick a date", shadowOf(dialog).getMessage().toString());
	}
}
