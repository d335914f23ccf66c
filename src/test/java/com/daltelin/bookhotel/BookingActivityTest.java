/*
 * Robolectric tests of BookingActivity, each started from an intent that rate() builds out of live
 * rate and hotel-info responses read through GetJson. Small helpers find text views by id in the
 * activity or a dialog, type into them, open the room and login dialogs by fragment tag and press
 * confirm, so each test reads as a sequence of user steps. Answers that arrive on other threads
 * are awaited with Waits.until before the next check. The tests cover the price display, the form
 * checks in order, a rotation, member login and logout, the promo code, a refused and a successful
 * booking, and the info links.
 */
package com.daltelin.bookhotel;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.daltelin.bookhotel.json.GetJson;

import java.time.LocalDate;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(AppTestRunner.class)
public class BookingActivityTest {

	/** The first rate rmTypeApp gives (asked as HotelViewActivity.updateRate does), as gobooking sends it. */
	static Intent rate(String hotel, String type, String cur, String adults) throws Exception {
		// One room per comma-separated adult count: "1,1" gives 2 rooms and kids "0,0". The stay
		// runs from 30 to 32 days ahead, two nights.
		int rooms = adults.split(",").length;
		String kids = "0" + ",0".repeat(rooms - 1), ask = "&checkin=" + LocalDate.now().plusDays(30) + "&checkout="
				+ LocalDate.now().plusDays(32) + "&currency=" + cur + "&hotel_id=" + hotel + "&room_num=" + rooms;
		// Type c and type e hotels are asked with different query shapes. Type c adds ver,
		// adult_num, children_num and htype=c; type e puts trailing commas after the adult and
		// child lists and sends htype=e with age_child=0.
		boolean c = type.contains("c");
		JSONObject feed = new JSONObject(GetJson.readFeed("http://www.roomfinder.example/ajax/m/rmTypeApp.html" + (c
				? "?ver=android" + ask + "&adult=" + adults + "&children=" + kids + "&adult_num=" + rooms + "&children_num=0&htype=c&lang=en_US"
				: "?&lang=en_US" + ask + "&adult=" + adults + ",&children=" + kids + ",&htype=e&age_child=0&")));
		JSONObject plans = feed.getJSONObject("room_arr"), plan, rates, rate;
		// For type c the plans sit under room_arr.promotion, for type e directly under room_arr.
		// The plan and room used are the first ones keys() yields.
		plans = c ? plans.getJSONObject("promotion") : plans;
		plan = plans.getJSONObject(plans.keys().next());
		rates = plan.getJSONObject("rooms");
		rate = rates.getJSONObject(rates.keys().next());
		JSONObject info = new JSONObject(GetJson.readFeed("http://www.roomfinder.example/ajax/m/hotelInfo.html?hotelID=" + hotel));
		Bundle prom = new Bundle(), room = new Bundle();
		prom.putString("promotion_name", plan.optString("promotion_name"));
		// The plan-level fields come from the plan for type c, but from the rooms object or the
		// room for type e, following the two answer shapes.
		prom.putString("promo_desc", (c ? plan : rates).optString("promo_desc"));
		prom.putString("cxlp", c ? plan.optString("cxlp") : rate.optString("cancellation_policy"));
		for (String k : new String[] { "checkin", "checkout" })
			prom.putString(k, (c ? plan : rate).optString(k));
		room.putBundle("promdata", prom);
		room.putInt("roomNumber", rooms);
		// Key and value pairs. roomdata is the chosen rate's JSON text, and ratio is the exchange
		// entry for the requested currency.
		String[] kv = { "roomdata", rate + "", "adultStr", adults, "childStr", kids, "hid", hotel, "hotelName",
				info.getString("name"), "hotelAddress", info.getString("address"), "htype", type, "lang", "en_US",
				"ratio", feed.getJSONObject("exchange").getString(cur) };
		for (int i = 0; i < kv.length; i += 2)
			room.putString(kv[i], kv[i + 1]);
		return new Intent(RuntimeEnvironment.getApplication(), BookingActivity.class).putExtra("room", room);
	}

	static BookingActivity start(Intent intent) {
		return Robolectric.buildActivity(BookingActivity.class, intent).setup().get();
	}

	/**
	 * Accepts an Activity or a Dialog, so one helper serves the form and its dialogs; EditTexts
	 * are TextViews, so the cast covers them.
	 */
	static TextView view(Object v, int id) {
		return (TextView) (v instanceof Dialog ? ((Dialog) v).findViewById(id) : ((Activity) v).findViewById(id));
	}

	static String text(Object v, int id) {
		return view(v, id).getText() + "";
	}

	/**
	 * Concatenation makes a missing error read as "null" instead of throwing.
	 */
	static String error(Object v, int id) {
		return view(v, id).getError() + "";
	}

	/** Types s as a user would: the first keystroke clears the field's error. */
	static void type(Object v, int id, String s) {
		view(v, id).setError(null);
		view(v, id).setText(s);
	}

	static Dialog dialog(BookingActivity a, String tag) {
		// Idling commits pending fragment transactions, so the dialog is found by its tag.
		shadowOf(Looper.getMainLooper()).idle();
		return ((DialogFragment) a.getFragmentManager().findFragmentByTag(tag)).getDialog();
	}

	static Dialog openRoom(BookingActivity a, int button) {
		a.findViewById(button).performClick();
		return dialog(a, "Guest Dialog");
	}

	/**
	 * Fills the room's guest name in its dialog and confirms it.
	 */
	static void guest(BookingActivity a, int button, String first, String last) {
		Dialog d = openRoom(a, button);
		type(d, R.id.guestfn, first);
		type(d, R.id.guestln, last);
		d.findViewById(R.id.rm_confirm_btn).performClick();
	}

	static void confirm(BookingActivity a) {
		a.findViewById(R.id.confirm_booking_btn).performClick();
	}

	/** A valid guest form, the card expiring next year. */
	static void fill(BookingActivity a, String email) {
		type(a, R.id.bk_first_name, "Ann");
		type(a, R.id.bk_last_name, "Lee");
		type(a, R.id.phone_number, "21234567");
		type(a, R.id.email_address, email);
		type(a, R.id.card_no, "4111111111111111");
		((Spinner) a.findViewById(R.id.card_date_spinm)).setSelection(12);
		((Spinner) a.findViewById(R.id.card_date_spiny)).setSelection(2);
	}

	/**
	 * The message of the newest alert dialog, where the errors that belong to no single field
	 * appear.
	 */
	static String alert() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	@Test
	public void showsTheRateAndBothChargeDetails() throws Exception {
		// Superior Room at the HKD hotel, 2 nights, asked in USD: HKD 2400 + 10 % tax
		BookingActivity a = start(rate("101", "c", "USD", "1"));
		// In HKD, 2400 + 240 = 2640; in USD, 307.20 + 30.72 = 337.92, which is 0.128 USD per HKD.
		assertEquals("Harbour Light Hotel", text(a, R.id.book_hotel_name));
		assertEquals("Best Available Rate", text(a, R.id.book_prom_name));
		assertEquals("Superior Room", text(a, R.id.book_room_name));
		assertEquals("USD 307.20", text(a, R.id.book_net_room_rate));
		assertEquals("USD 337.92", text(a, R.id.book_room_total));
		assertEquals("12000", text(a, R.id.bk_bho_rewards_points));
		assertEquals("HKD 2640.00", text(a, R.id.book_hotel_total));

		a.findViewById(R.id.book_charge_detail).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		assertEquals("USD 30.72", text(d, R.id.charge_tax));
		assertFalse(d.findViewById(R.id.charge_notice).isShown());

		// The notice appears only in the breakdown in the hotel's currency.
		a.findViewById(R.id.book_charge_hotel).performClick();
		d = ShadowDialog.getLatestDialog();
		assertEquals("HKD 2400.00", text(d, R.id.charge_rooms));
		assertEquals("HKD 240.00", text(d, R.id.charge_tax));
		assertTrue(d.findViewById(R.id.charge_notice).isShown());
	}

	@Test
	public void confirmChecksTheFormInOrder() throws Exception {
		// Two adults listed as "1,1" make two rooms, so two guest names are required.
		ActivityController<BookingActivity> screen = Robolectric.buildActivity(BookingActivity.class,
				rate("101", "c", "HKD", "1,1")).setup();
		BookingActivity a = screen.get();
		int[] fields = { R.id.bk_first_name, R.id.bk_last_name, R.id.phone_number, R.id.email_address, R.id.card_no };
		String[] values = { "Ann", "Lee", "21234567", "bob@example.com", "4111" };
		// Each confirm flags the first field still blank, in the order of fields; typing into it
		// moves the check on to the next field.
		for (int i = 0; i < fields.length; i++) {
			confirm(a);
			assertEquals(a.getString(R.string.blank_error), error(a, fields[i]));
			type(a, fields[i], values[i]);
		}
		// A four-digit card number fails the card check before the expiry is looked at.
		confirm(a);
		assertEquals(a.getString(R.string.txt_invalid_card_no), error(a, R.id.card_no));
		type(a, R.id.card_no, "4111111111111111");
		confirm(a);
		// With the spinners untouched, the expiry is rejected through an alert, not a field error.
		assertEquals(a.getString(R.string.txt_invalid_card_date), alert());
		fill(a, "bob@example.com");
		confirm(a);
		// The room guests are checked last, one room at a time.
		assertEquals("Please enter the guest name of room 1", alert());
		guest(a, R.id.bk_rm1_btn, "Amy", "Lee");
		assertEquals("Room 1 : Amy Lee", text(a, R.id.bk_rm1_btn));
		confirm(a);
		assertEquals("Please enter the guest name of room 2", alert());

		// a room dialog kept over a rotation fills in the new screen's room
		openRoom(a, R.id.bk_rm2_btn);
		// recreate() rebuilds the activity as a rotation would; the dialog survives and writes
		// into the new activity's room 2 button and roomArr entry 2.
		BookingActivity b = screen.recreate().get();
		Dialog d = dialog(b, "Guest Dialog");
		type(d, R.id.guestfn, "Bo");
		type(d, R.id.guestln, "Lee");
		d.findViewById(R.id.rm_confirm_btn).performClick();
		assertEquals("Room 2 : Bo Lee", text(b, R.id.bk_rm2_btn));
		assertEquals("Bo", b.roomArr.get(2).getString("first_name"));
	}

	@Test
	public void memberEmailOpensTheLoginWhichKeepsTheMemberUntilLogOut() throws Exception {
		Intent intent = rate("101", "c", "HKD", "1");
		BookingActivity a = start(intent);
		// Typing a member e-mail is enough to bring up the login dialog, prefilled with that
		// address.
		type(a, R.id.email_address, "alice@example.com");
		Waits.until(() -> a.getFragmentManager().findFragmentByTag("Login Dialog") != null);
		Dialog d = dialog(a, "Login Dialog");
		assertEquals("alice@example.com", text(d, R.id.login_email));
		type(d, R.id.login_pw, "secret1");
		d.findViewById(R.id.login_confirm_btn).performClick();
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(a);
		// Login saves member_id in the default preferences, which outlive the activity.
		Waits.until(() -> prefs.contains("member_id"));
		assertEquals("Member ID: M9001", text(a, R.id.bk_mem_btn));

		// A second activity started from the same intent finds the stored member and e-mail.
		BookingActivity b = start(intent);
		assertEquals("Member ID: 9001", text(b, R.id.bk_mem_btn));
		assertEquals("alice@example.com", text(b, R.id.email_address));
		// Confirming the login dialog while a member is stored logs out: member_id is removed and
		// the button returns to its prompt.
		b.onOptionsItemSelected(new RoboMenuItem(R.id.action_login));
		d = dialog(b, "Login Dialog");
		d.findViewById(R.id.login_confirm_btn).performClick();
		assertFalse(prefs.contains("member_id"));
		assertEquals(b.getString(R.string.login_as_bho_rewards_member), text(b, R.id.bk_mem_btn));
	}

	@Test
	public void doublePointsCodeDoublesThePoints() throws Exception {
		BookingActivity a = start(rate("HKKOWL", "e", "HKD", "1"));
		// The points without a code, and the doubled value expected with DOUBLE.
		String points = text(a, R.id.bk_bho_rewards_points), doubled = 2 * Integer.parseInt(points) + "";
		type(a, R.id.email_address, "bob@example.com");
		type(a, R.id.promo_code, "DOUBLE");
		Waits.until(() -> doubled.equals(text(a, R.id.bk_bho_rewards_points)));
		// An unknown code restores the normal points.
		type(a, R.id.promo_code, "NOPE");
		Waits.until(() -> points.equals(text(a, R.id.bk_bho_rewards_points)));
		// typed before any e-mail, the code is checked when the member button is pressed
		type(a, R.id.email_address, "");
		type(a, R.id.promo_code, "DOUBLE");
		a.findViewById(R.id.bk_mem_btn).performClick();
		Waits.until(() -> doubled.equals(text(a, R.id.bk_bho_rewards_points)));
	}

	@Test
	public void bookingShowsTheConfirmationAndItsLuckyDraw() throws Exception {
		BookingActivity a = start(rate("101", "c", "HKD", "1"));
		fill(a, "bob@example.com");
		guest(a, R.id.bk_rm1_btn, "Amy", "Lee");
		confirm(a);
		// A trans_id view exists only once the booking answer has arrived and the confirmation is
		// shown.
		Waits.until(() -> a.findViewById(R.id.trans_id) != null);
		assertTrue(text(a, R.id.trans_id).matches("T\\d{6}"));
		assertEquals(View.GONE, a.findViewById(R.id.bk_form).getVisibility());
		a.findViewById(R.id.lucky_btn).performClick();
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(WebviewActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("luck", next.getStringExtra("type"));
		assertEquals("http://www.hotelapp.example/lucky/draw.html", next.getStringExtra("url"));
	}

	@Test
	public void refusedBookingShowsTheServersErrorAndRetriesWithItsBid() throws Exception {
		BookingActivity a = start(rate("HKKOWL", "e", "USD", "1"));
		fill(a, "bob@localhost"); // the form lets it through, the server does not
		type(a, R.id.secure_no, "123");
		guest(a, R.id.bk_rm1_btn, "Amy", "Lee");
		// The server refuses the address; the confirm button reappears when the answer is back,
		// and the alert carries the server's message.
		confirm(a);
		Waits.until(() -> a.findViewById(R.id.confirm_booking_btn).isShown());
		assertEquals("Invalid e-mail address", alert());
		// The booking reference from the refused try must be sent again as bid on the retry.
		String bid = a.bidref;
		type(a, R.id.email_address, "bob@example.com");
		confirm(a);
		Waits.until(() -> a.findViewById(R.id.trans_id) != null);
		assertEquals(bid, a.bookForm.getString("bid"));
		assertTrue(bid.matches("B\\d{5}"));
	}

	@Test
	public void termsPrivacyAndRewardsOpenTheirPages() throws Exception {
		BookingActivity a = start(rate("HKKOWL", "e", "USD", "1"));
		int[] links = { R.id.bkform_credit_card_notice, R.id.bkform_credit_card_notice_ps, R.id.agreement };
		String[] types = { "tnc", "policy", "reward" };
		for (int i = 0; i < links.length; i++) {
			a.findViewById(links[i]).performClick();
			Intent next = shadowOf(a).getNextStartedActivity();
			assertEquals(WebviewActivity.class.getName(), next.getComponent().getClassName());
			assertEquals(types[i], next.getStringExtra("type"));
		}
	}
}
