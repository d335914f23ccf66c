/*
 * Exercises the booking rules: card numbers checked by CreditCardValidator, the card field and
 * expiry checks on BookingActivity, the room dialog's name, bed and smoking choices, and the
 * answers PostBooking.doBooking gives for a posted form. Activities are built and filled through
 * the static helpers of BookingActivityTest. The post helper turns each server answer into its
 * error text, or "booked", so one assertion can compare both outcomes.
 */
package com.daltelin.bookhotel;

import static com.daltelin.bookhotel.BookingActivityTest.*;
import static org.junit.Assert.*;

import android.app.Dialog;
import android.os.Bundle;
import android.widget.Spinner;

import com.daltelin.bookhotel.json.PostBooking;

import java.security.Provider;
import java.security.Security;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AppTestRunner.class)
public class BookingRulesTest {

	@Test
	public void cardValidatorNamesEachTypeAndChecksTheLuhnSum() {
		CreditCardValidator v = new CreditCardValidator();
		// Pairs of number and expected type: each even index holds a number and the next odd index
		// holds the name getType must give after it. Spaces and dashes inside a number are
		// accepted.
		String[] good = { "4111 1111 1111 1111", "VISA", "4222222222222", "VISA", "5555-5555-5555-4444", "MASTERCARD",
				"378282246310005", "AMEX", "30569309025904", "DINERS", "38520000023237", "DINERS" };
		for (int i = 0; i < good.length; i += 2) {
			assertTrue(good[i], v.CreditCardValidate(good[i]));
			assertEquals(good[i + 1], v.getType());
		}
		// Each bad number fails in its own way: the first differs from a good VISA number only in
		// its last digit, the second is one digit short, the third holds a letter, and the last
		// starts with digits no good entry starts with.
		for (String bad : new String[] { "4111111111111112", "411111111111111", "4111a11111111111", "6011111111111117" })
			assertFalse(bad, v.CreditCardValidate(bad));
		// A failed check leaves no type behind.
		assertNull(v.getType());
	}

	@Test
	public void cardFieldRefusesDinersForDirectPayOnly() throws Exception {
		BookingActivity c = start(rate("101", "c", "HKD", "1")), e = start(rate("HKKOWL", "e", "USD", "1"));
		type(c, R.id.card_no, "30569309025904");
		type(e, R.id.card_no, "30569309025904");
		// The same Diners number is refused for the c rate, with the card-support message and an
		// empty type, while the e rate sets no such error and names the type.
		assertEquals(c.getString(R.string.txt_card_support), error(c, R.id.card_no));
		assertEquals("", text(c, R.id.cctype));
		assertEquals("null", error(e, R.id.card_no));
		assertEquals("DINERS", text(e, R.id.cctype));
	}

	@Test
	public void expiryInTheCurrentYearMayNotBeBeforeThisMonth() throws Exception {
		BookingActivity a = start(rate("101", "c", "HKD", "1"));
		fill(a, "bob@example.com");
		a.currenctMonth = 5; // as if it were June
		Spinner month = (Spinner) a.findViewById(R.id.card_date_spinm);
		((Spinner) a.findViewById(R.id.card_date_spiny)).setSelection(1); // this year
		// With the current month forced to 5 and this year chosen, month position 5 is refused and
		// position 6 passes, so the next failure is room 1's guest name.
		month.setSelection(5);
		confirm(a);
		assertEquals(a.getString(R.string.txt_invalid_card_date), alert());
		month.setSelection(6);
		confirm(a);
		assertEquals("Please enter the guest name of room 1", alert());
	}

	@Test
	public void roomDialogWantsBothNamesAndGivesBedAndSmokingCodes() throws Exception {
		BookingActivity a = start(rate("HKKOWL", "e", "USD", "3")); // only the Family Triple takes 3
		Dialog d = openRoom(a, R.id.bk_rm1_btn);
		Spinner bed = (Spinner) d.findViewById(R.id.bedspinner), smoke = (Spinner) d.findViewById(R.id.smokespinner);
		assertEquals("Twin beds", bed.getSelectedItem().toString());
		assertEquals("Non-smoking", smoke.getSelectedItem().toString());
		d.findViewById(R.id.rm_confirm_btn).performClick();
		assertEquals(a.getString(R.string.blank_error), error(d, R.id.guestfn));
		type(d, R.id.guestfn, "Amy");
		d.findViewById(R.id.rm_confirm_btn).performClick();
		assertEquals(a.getString(R.string.blank_error), error(d, R.id.guestln));
		type(d, R.id.guestln, "Lee");
		bed.setSelection(1);
		smoke.setSelection(1);
		d.findViewById(R.id.rm_confirm_btn).performClick();
		// Bed position 1 and smoking position 1 are written to room 1's entry, at index 1 of
		// roomArr, as a bed code with its description and as a smoking code; reopening the dialog
		// shows the saved bed position.
		assertEquals("TR|+Three single beds", a.roomArr.get(1).getString("bedtype"));
		assertEquals("S", a.roomArr.get(1).getString("smkpref"));
		assertEquals(1, ((Spinner) openRoom(a, R.id.bk_rm1_btn).findViewById(R.id.bedspinner)).getSelectedItemPosition());
	}

	/**
	 * Posts the bundles with the en_US locale and returns the answer's error text, or "booked"
	 * when the answer has no error key.
	 */
	static String post(String type, Bundle hotel, Bundle room, Bundle form) throws Exception {
		JSONObject answer = new JSONObject(PostBooking.doBooking(type, hotel, room, form, "en_US"));
		return answer.optString("error", "booked");
	}

	@Test
	public void postGoesToTheTypesEndpointWithHotelKeysLast() throws Exception {
		BookingActivity a = start(rate("101", "c", "HKD", "1"));
		fill(a, "bob@example.com");
		guest(a, R.id.bk_rm1_btn, "Amy", "Lee");
		confirm(a); // the form as the app posts it
		// Waits for the transaction view so that roomRate and bookForm hold the bundles the app
		// posted.
		Waits.until(() -> a.findViewById(R.id.trans_id) != null);
		Bundle room = a.roomRate, form = a.bookForm, hotel = new Bundle();
		// The same form is accepted at the c endpoint and refused at the e one.
		assertEquals("booked", post("c", hotel, room, form));
		assertEquals("Wrong payment channel for this hotel", post("e", hotel, room, form));
		// a key sent twice counts by its last value: the room's hash, then the form's, then the hotel's
		form.putString("room_hash", "stale");
		assertEquals("This rate is no longer available", post("c", hotel, room, form));
		// The current hash put under the hotel bundle wins over the stale form value, because the
		// hotel's keys come last.
		hotel.putString("room_hash", new JSONObject(room.getString("roomdata")).getString("hash"));
		assertEquals("booked", post("c", hotel, room, form));
	}

	@Test
	public void postAnswersANetworkErrorWithItsOwnError() throws Exception {
		// a failed handshake: the JDK's TLS, not trusting the server (Conscrypt keeps what it loaded)
		String store = System.getProperty("javax.net.ssl.trustStore");
		Provider conscrypt = Security.getProvider("Conscrypt");
		// Security.insertProviderAt counts from 1 while indexOf counts from 0, so adding 1 puts
		// Conscrypt back where it was: index 0 becomes position 1.
		int at = Arrays.asList(Security.getProviders()).indexOf(conscrypt) + 1;
		Security.removeProvider("Conscrypt");
		System.setProperty("javax.net.ssl.trustStore", "/nonexistent");
		Bundle room = new Bundle();
		room.putString("roomdata", "{}");
		try {
			assertEquals("Network Issue", post("c", new Bundle(), room, new Bundle()));
		} finally {
			// The trust store and the provider are restored whatever the assertion does, so later
			// tests use TLS as before.
			System.setProperty("javax.net.ssl.trustStore", store);
			if (conscrypt != null)
				Security.insertProviderAt(conscrypt, at);
		}
	}
}
