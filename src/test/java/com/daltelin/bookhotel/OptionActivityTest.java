/*
 * Tests OptionActivity, where the stay dates and the guests of up to five rooms are chosen and, on
 * confirm, stored in the search preferences before the hotel or city results open. start keeps
 * both the controller and the activity in fields so that a test can recreate the screen. click,
 * pickDate and select each run the main looper after acting, so dialogs and listeners have
 * finished before the next check. Room guests are edited in the fragment tagged Guest Dialog, and
 * its values reach the preferences only when confirm is clicked.
 */
package com.daltelin.bookhotel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;

@RunWith(AppTestRunner.class)
public class OptionActivityTest {

	/**
	 * Set by start and replaced after a recreate; every view helper reads from it.
	 */
	private OptionActivity activity;
	private ActivityController<OptionActivity> controller;

	private OptionActivity start(Intent intent) {
		controller = Robolectric.buildActivity(OptionActivity.class, intent).setup();
		activity = controller.get();
		return activity;
	}

	private SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("search", Context.MODE_PRIVATE);
	}

	private View view(int id) {
		return activity.findViewById(id);
	}

	private void click(int id) {
		view(id).performClick();
		// Idling the looper lets a dialog shown by the click be created before it is looked for.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * A date counted in days from now, so the stored and shown dates follow the clock of the run.
	 */
	private static Calendar inDays(int days) {
		Calendar cal = Calendar.getInstance();
		cal.add(Calendar.DAY_OF_MONTH, days);
		return cal;
	}

	private void pickDate(int buttonId, Calendar day) {
		click(buttonId);
		DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// Calendar and DatePickerDialog both count months from zero, so the values pass straight
		// through.
		dialog.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
		// The date reaches the activity only through the positive button.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private View guestDialog() {
		DialogFragment dialog = (DialogFragment) activity.getFragmentManager().findFragmentByTag("Guest Dialog");
		return dialog.getView();
	}

	private static void select(View dialog, int spinnerId, int position) {
		((Spinner) dialog.findViewById(spinnerId)).setSelection(position);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String selected(View dialog, int spinnerId) {
		return ((Spinner) dialog.findViewById(spinnerId)).getSelectedItem().toString();
	}

	private String text(int id) {
		return ((TextView) view(id)).getText().toString();
	}

	@Test
	public void datesAndGuestsAreStoredAndTheHotelOpensAgain() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), OptionActivity.class);
		start(intent.putExtra("hotelid", "H42").putExtra("htype", "e"));
		pickDate(R.id.chkin_btn, inDays(10));
		pickDate(R.id.chkout_btn, inDays(13));
		// A check-out before the check-in is refused: the shown and the stored dates stay.
		pickDate(R.id.chkout_btn, inDays(8));
		assertEquals(new SimpleDateFormat("yyyy MMM d(EEE)").format(inDays(10).getTime()), text(R.id.chkin_btn));
		assertEquals(new SimpleDateFormat("yyyy MMM d(EEE)").format(inDays(13).getTime()), text(R.id.chkout_btn));
		// Three nights: check-in in 10 days, check-out in 13.
		assertEquals("3", text(R.id.nighttxt));

		click(R.id.addroom_btn);
		View dialog = guestDialog();
		// Adult counts start at 1 and child counts at 0, so adult position 1 gives 2 adults and
		// child position 2 gives 2 children; age positions 4 and 6 store ages 5 and 7.
		select(dialog, R.id.adultspinner, 1);
		select(dialog, R.id.childspinner, 2);
		select(dialog, R.id.childage1spinner, 4);
		select(dialog, R.id.childage2spinner, 6);
		dialog.findViewById(R.id.update_btn).performClick();
		assertEquals("Room 2: Adults: 2, Children: 2 ", text(R.id.room2_btn));

		click(R.id.comfirm_btn);
		SimpleDateFormat sys = new SimpleDateFormat("yyyy-MM-dd");
		SharedPreferences prefs = prefs();
		assertEquals(sys.format(inDays(10).getTime()), prefs.getString("checkInStr", null));
		assertEquals(sys.format(inDays(13).getTime()), prefs.getString("checkOutStr", null));
		assertEquals(2, prefs.getInt("roomNumber", 0));
		// Each key holds one comma-separated value per room, in room order; room 1 kept its
		// defaults of one adult, no children and age 1 in both age slots.
		assertEquals("1,2", prefs.getString("adultStr", null));
		assertEquals("0,2", prefs.getString("childStr", null));
		assertEquals("1,5", prefs.getString("age1Str", null));
		assertEquals("1,7", prefs.getString("age2Str", null));
		// agesStr joins both ages of every room: room 1's 1,1, then room 2's 5,7. The totals add
		// up the rooms: 1 + 2 adults and 0 + 2 children.
		assertEquals("1,1,5,7", prefs.getString("agesStr", null));
		assertEquals(3, prefs.getInt("ttladult", 0));
		assertEquals(2, prefs.getInt("ttlchild", 0));
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(HotelViewActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("H42", next.getStringExtra("hotelid"));
		assertEquals("e", next.getStringExtra("type"));
	}

	@Test
	public void fromACityConfirmOpensItsResultsUpSavesNothingAndCallDials() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), OptionActivity.class);
		// Opened from a city instead of a hotel, with no hotelid.
		start(intent.putExtra("city_id", "7").putExtra("city_name", "Osaka"));
		String checkIn = prefs().getString("checkInStr", null);
		pickDate(R.id.chkin_btn, inDays(20));
		click(R.id.addroom_btn);
		// Up, after a date change and an added room, returns to the results without writing
		// anything to the search preferences.
		activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
		assertEquals(AsyncActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertEquals(checkIn, prefs().getString("checkInStr", null));
		assertTrue(!prefs().contains("roomNumber"));

		activity.onOptionsItemSelected(new RoboMenuItem(R.id.callo));
		Intent call = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, call.getAction());
		// Only the tel scheme is checked here.
		assertEquals("tel", call.getData().getScheme());

		// Confirming with a city opens that city's results and passes its id and name on.
		click(R.id.comfirm_btn);
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(AsyncActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("7", next.getStringExtra("city_id"));
		assertEquals("Osaka", next.getStringExtra("city_name"));
	}

	@Test
	public void roomRowsGoFromOneToFiveAndTheLastOneCloses() {
		// An empty intent names neither a hotel nor a city.
		start(new Intent());
		click(R.id.addroom_btn);
		assertEquals(View.VISIBLE, view(R.id.minusroom_btn).getVisibility());
		// With two rooms only the last row shows a close button, and the minus button appears.
		assertTrue(view(R.id.room1_close).getVisibility() != View.VISIBLE);
		click(R.id.room2_close);
		assertEquals(View.GONE, view(R.id.room2_bar).getVisibility());
		// Back at one room, both minus and room 1's close are hidden, so the last room cannot be
		// removed.
		assertTrue(view(R.id.minusroom_btn).getVisibility() != View.VISIBLE);
		assertTrue(view(R.id.room1_close).getVisibility() != View.VISIBLE);

		// Four more adds reach five rooms, where the add button hides.
		for (int i = 0; i < 4; i++) {
			click(R.id.addroom_btn);
		}
		assertEquals(View.VISIBLE, view(R.id.room5_bar).getVisibility());
		assertTrue(view(R.id.addroom_btn).getVisibility() != View.VISIBLE);
		assertTrue(view(R.id.room4_close).getVisibility() != View.VISIBLE);
		// Minus removes the last row, which brings add back and moves the close button to row 4.
		click(R.id.minusroom_btn);
		assertEquals(View.GONE, view(R.id.room5_bar).getVisibility());
		assertEquals(View.VISIBLE, view(R.id.addroom_btn).getVisibility());
		assertEquals(View.VISIBLE, view(R.id.room4_close).getVisibility());
		click(R.id.room4_close);
		assertEquals(View.GONE, view(R.id.room4_bar).getVisibility());
		assertEquals(View.VISIBLE, view(R.id.room3_close).getVisibility());
		click(R.id.comfirm_btn);
		// Three rooms remain, each at the default of one adult.
		assertEquals(3, prefs().getInt("roomNumber", 0));
		assertEquals("1,1,1", prefs().getString("adultStr", null));
	}

	@Test
	public void guestDialogShowsAgeSpinnersByChildCountAndWritesTheRoomBack() {
		// Room 1 is preset with 3 adults, one child aged 4, and the text null as its second age.
		prefs().edit().putInt("roomNumber", 1).putString("adultStr", "3").putString("childStr", "1")
				.putString("age1Str", "4").putString("age2Str", "null").commit();
		start(new Intent());
		click(R.id.room1_btn);
		View dialog = guestDialog();
		assertEquals("3", selected(dialog, R.id.adultspinner));
		assertEquals("1", selected(dialog, R.id.childspinner));
		assertEquals("4", selected(dialog, R.id.childage1spinner));
		assertEquals(View.VISIBLE, dialog.findViewById(R.id.childage1spinner).getVisibility());
		// An unused age spinner is made INVISIBLE, not GONE, so it still takes its space in the
		// layout.
		assertEquals(View.INVISIBLE, dialog.findViewById(R.id.childage2spinner).getVisibility());
		select(dialog, R.id.childspinner, 2);
		assertEquals(View.VISIBLE, dialog.findViewById(R.id.childage2spinner).getVisibility());
		// Position 8 stores age 9.
		select(dialog, R.id.childage2spinner, 8);
		dialog.findViewById(R.id.update_btn).performClick();
		assertEquals("Room 1: Adults: 3, Children: 2 ", text(R.id.room1_btn));
		click(R.id.comfirm_btn);
		assertEquals("9", prefs().getString("age2Str", null));

		click(R.id.room1_btn);
		dialog = guestDialog();
		select(dialog, R.id.childspinner, 0);
		assertEquals(View.INVISIBLE, dialog.findViewById(R.id.childage1spinner).getVisibility());
		assertEquals(View.INVISIBLE, dialog.findViewById(R.id.childage2spinner).getVisibility());
		dialog.findViewById(R.id.update_btn).performClick();
		click(R.id.comfirm_btn);
		// With no children the first age stays stored as 4, while the second age reads back as
		// null.
		assertEquals("0", prefs().getString("childStr", null));
		assertEquals("4", prefs().getString("age1Str", null));
		assertNull(prefs().getString("age2Str", null));

		// Turned while open, the dialog updates the new screen's room.
		click(R.id.room1_btn);
		// recreate rebuilds the activity while the dialog is open; the field is updated so that
		// later helpers read the new screen.
		activity = controller.recreate().get();
		dialog = guestDialog();
		select(dialog, R.id.adultspinner, 1);
		dialog.findViewById(R.id.update_btn).performClick();
		assertEquals("Room 1: Adults: 2, Children: 0 ", text(R.id.room1_btn));
		click(R.id.comfirm_btn);
		// Adult position 1 gives 2 adults, written to room 1 of the new activity.
		assertEquals("2", prefs().getString("adultStr", null));
	}
}
