/*
 * Drives HotelViewActivity through the hotel page: its info header, status bar, tabs, the rate
 * list built by HotelRateFragment, and the screens that a rate, a room detail, the status bar and
 * the menu open. The open helper starts the activity as the home slider does and waits for the
 * server's info and rates. The helpers row, shown and text then read fresh views from the list's
 * adapter, and room takes the BookingActivity intent the last click started. The currency stored
 * in cur_list before start decides the prices shown, and guests stored under search can leave no
 * rate at all.
 */
package com.daltelin.bookhotel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

@RunWith(AppTestRunner.class)
public class HotelViewActivityTest {

	// opened as the home slider opens a hotel; waits for its info and its rates
	private HotelViewActivity open(String hotelid, String type, String currency) {
		// The currency is stored before the activity is built, so the rates it loads are priced in
		// it.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("cur_list", currency).commit();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), HotelViewActivity.class)
				.putExtra("type", type).putExtra("hotelid", hotelid).putExtra("name", "...");
		HotelViewActivity a = Robolectric.buildActivity(HotelViewActivity.class, intent).setup().get();
		// Ready only when the subtitle, the address and a non-empty rate list are all in place; a
		// check on the list alone could pass before the info arrives.
		Waits.until(() -> a.getActionBar().getSubtitle() != null && a.findViewById(R.id.hotel_addresstxt) != null
				&& list(a) != null && list(a).getCount() > 0);
		return a;
	}

	private static ListView list(HotelViewActivity a) {
		return (ListView) a.findViewById(R.id.hotel_rate_list);
	}

	// a rate list made as rateListHandler makes one, from the given feed
	private static ListView rates(HotelViewActivity a, String json, String type) {
		Bundle args = new Bundle();
		args.putString("json", json);
		args.putString("type", type);
		HotelRateFragment f = new HotelRateFragment();
		f.setArguments(args);
		// commitNow builds the fragment's view at once, so list(a) finds the new list and not the
		// old one.
		a.getFragmentManager().beginTransaction().replace(R.id.hotel_rateHolder, f).commitNow();
		return list(a);
	}

	private static View row(HotelViewActivity a, int position) {
		// Asks the adapter for a new view at the position rather than reading a child on screen,
		// so rows outside the visible area can be read too.
		return list(a).getAdapter().getView(position, null, list(a));
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private static int imageRes(View v, int id) {
		// Gives the resource id the image's drawable was made from, so star and rating images
		// compare with R.drawable values.
		return shadowOf(((ImageView) v.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	private static String shown(HotelViewActivity a, int position) {
		View v = row(a, position);
		// Promotion header rows carry a promo title; any other row is a room and reads as its
		// name, a space and its price.
		if (v.findViewById(R.id.rate_promo_title) != null) {
			return text(v, R.id.rate_promo_title);
		}
		return text(v, R.id.rate_room_name) + " " + text(v, R.id.rate_room_price);
	}

	private static Bundle room(HotelViewActivity a) {
		// getNextStartedActivity takes the intent off the queue, so each call sees the start after
		// the one read before.
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(BookingActivity.class.getName(), next.getComponent().getClassName());
		return next.getBundleExtra("room");
	}

	@Test
	public void showsTheInfoStatusAndTabsOfTheServersHotel() {
		HotelViewActivity a = open("101", "c", "HKD");
		assertEquals("Harbour Light Hotel", a.getActionBar().getTitle());
		assertEquals("8 Harbour Road, Tsim Sha Tsui", text(a.getWindow().getDecorView(), R.id.hotel_addresstxt));
		View info = a.findViewById(R.id.hotel_infoHolder);
		assertEquals(R.drawable.star4_5, imageRes(info, R.id.hotel_star));
		assertEquals(R.drawable.ta4_5, imageRes(info, R.id.hotel_rate));
		assertEquals(3, ((Gallery) a.findViewById(R.id.hotel_gallery)).getAdapter().getCount());

		View status = a.findViewById(R.id.hotel_statusHolder);
		// With no stored search, the check-in date is today, shown as month abbreviation and
		// two-digit day.
		assertEquals(new SimpleDateFormat("MMM dd").format(new Date()), text(status, R.id.date_in));
		// One room, one adult and no children are the counts shown when no search was stored.
		assertEquals("1 1 0", text(status, R.id.guest_room_num) + " " + text(status, R.id.guest_adult_num)
				+ " " + text(status, R.id.guest_child_num));

		// the tabs as they come: rates, details, reviews (this hotel has some) and location
		TabHost tabs = (TabHost) a.findViewById(R.id.hoteltab);
		String labels = "";
		// Each of the four tabs is made current in turn so its indicator can be read; each label
		// is followed by a semicolon.
		for (int i = 0; i < 4; i++) {
			tabs.setCurrentTab(i);
			labels += ((TextView) shadowOf(shadowOf(tabs).getCurrentTabSpec()).getIndicatorAsView()).getText() + ";";
		}
		assertEquals("Room rates;Details;Guest reviews;Location;", labels);
		WebView desc = (WebView) ((ViewGroup) a.findViewById(R.id.hotel_descHolder)).getChildAt(0);
		// The details tab shows the description as loaded HTML, while the reviews tab loads a page
		// whose path holds the locale and the hotel id.
		assertEquals("<p>A quiet hotel on the harbour front.</p>", shadowOf(desc).getLastLoadDataWithBaseURL().data);
		WebView cmt = (WebView) ((ViewGroup) a.findViewById(R.id.hotel_cmtHolder)).getChildAt(0);
		assertEquals("http://www.roomfinder.example/en_US/reviews/101.html", shadowOf(cmt).getLastLoadedUrl());
		BHOMapFragment map = (BHOMapFragment) a.getFragmentManager().findFragmentById(R.id.hotel_mapHolder);
		// The location tab puts its first marker at the hotel's coordinates.
		LatLng at = map.getMap().getMarkers().get(0).getPosition();
		assertEquals("22.2936 114.1722", at.latitude + " " + at.longitude);
	}

	@Test
	public void listsRatesByPromotionCheapestFirstInTheChosenCurrency() {
		HotelViewActivity a = open("101", "c", "USD");
		// Six rows: two promotions, each a header and two rooms. Early Bird comes first because
		// its rooms are cheaper, and within each promotion the cheaper room leads.
		assertEquals(6, list(a).getCount());
		String[] expected = {"Early Bird", "Superior Room USD 130.56", "Harbour View Deluxe USD 195.84",
				"Best Available Rate", "Superior Room USD 153.60", "Harbour View Deluxe USD 230.40"};
		for (int i = 0; i < expected.length; i++) {
			assertEquals(expected[i], shown(a, i));
		}
	}

	@Test
	public void aRateAndItsRoomDetailOpenBookingTheStatusBarOptionsAndUpHome() throws Exception {
		HotelViewActivity a = open("HKKOWL", "e", "CNY");
		// Row 2 is a room under the Standard Rate promotion; a click starts BookingActivity with
		// the rate, its promotion and the hotel's id, type, ratio and name.
		list(a).performItemClick(row(a, 2), 2, 2);
		Bundle room = room(a);
		JSONObject rate = new JSONObject(room.getString("roomdata"));
		assertEquals("FAM-TRP 1006.25", rate.getString("code") + " " + rate.getString("total_price"));
		assertEquals("Standard Rate", room.getBundle("promdata").getString("promotion_name"));
		assertEquals("Free cancellation until 1 day before check-in.", room.getBundle("promdata").getString("cxlp"));
		assertEquals("HKKOWL e 0.9200 Kowloon Garden Inn", room.getString("hid") + " " + room.getString("htype")
				+ " " + room.getString("ratio") + " " + room.getString("hotelName"));

		// two room details open: each books its own room
		row(a, 2).findViewById(R.id.rmDetailBtn).performClick();
		Waits.until(() -> ShadowDialog.getLatestDialog() != null);
		Dialog first = ShadowDialog.getLatestDialog();
		row(a, 4).findViewById(R.id.rmDetailBtn).performClick();
		// Waits for a dialog other than the first, so detail is row 4's and not the earlier one.
		Waits.until(() -> ShadowDialog.getLatestDialog() != first);
		Dialog detail = ShadowDialog.getLatestDialog();
		assertEquals("Standard Double", shadowOf(detail).getTitle());
		assertEquals("One double bed. Wi-Fi", text(detail.getWindow().getDecorView(), R.id.rm_desc) + " "
				+ text(detail.getWindow().getDecorView(), R.id.rm_amen));
		detail.findViewById(R.id.booknow_btn).performClick();
		room = room(a);
		assertEquals("STD-DBL", new JSONObject(room.getString("roomdata")).getString("code"));
		assertEquals("Bed and Breakfast", room.getBundle("promdata").getString("promotion_name"));
		// The older dialog, clicked after the newer one booked, still books its own FAM-TRP room.
		first.findViewById(R.id.booknow_btn).performClick();
		assertEquals("FAM-TRP", new JSONObject(room(a).getString("roomdata")).getString("code"));

		// A click on the status bar opens the options screen for this hotel, and the guest menu
		// item opens it too.
		a.findViewById(R.id.hotel_statusHolder).performClick();
		Intent option = shadowOf(a).getNextStartedActivity();
		assertEquals(OptionActivity.class.getName(), option.getComponent().getClassName());
		assertEquals("HKKOWL e", option.getStringExtra("hotelid") + " " + option.getStringExtra("htype"));
		a.onOptionsItemSelected(new RoboMenuItem(R.id.hotel_guest));
		assertEquals(OptionActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		a.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
		Intent home = shadowOf(a).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
		// Up goes home with CLEAR_TOP among its flags; the mask keeps other flags from failing the
		// check.
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
	}

	@Test
	public void promotionsSortByLowestAndRatesByTotalPriceKeepingTies() throws Exception {
		// Promotions are ordered by their lowest value read as a number, whether it is stored as a
		// string or a number: 99.5, then "120", then "300", where string order would put 99.5
		// last. Each value keeps its own type.
		JSONArray promos = HotelRateFragment.sortPromoArray(new JSONObject(
				"{\"a\":{\"lowest\":\"300\"},\"b\":{\"lowest\":99.5},\"c\":{\"lowest\":\"120\"}}"));
		assertEquals("[99.5,\"120\",\"300\"]", new JSONArray().put(promos.getJSONObject(0).get("lowest"))
				.put(promos.getJSONObject(1).get("lowest")).put(promos.getJSONObject(2).get("lowest")).toString());
		// Rates are ordered by total_price as a number; "50" and "50.00" tie, and x's rate stays
		// before z's, the order they had in the feed.
		JSONArray rates = HotelRateFragment.sortRateArray(new JSONObject("{\"x\":{\"total_price\":\"50\"},"
				+ "\"y\":{\"total_price\":\"20.5\"},\"z\":{\"total_price\":\"50.00\"}}"));
		assertEquals("20.5 50 50.00", rates.getJSONObject(0).get("total_price") + " "
				+ rates.getJSONObject(1).get("total_price") + " " + rates.getJSONObject(2).get("total_price"));
	}

	@Test
	public void aNewRateListKeepsEachRoomsKeyAndBearsEmptyOrFailedFeeds() throws Exception {
		HotelViewActivity a = open("101", "c", "HKD"); // promotions on rows 0 and 3
		String room = "{\"title\":\"T%s\",\"total_price\":\"%s\",\"currency\":\"HKD\"}";
		// One promotion whose rooms come keyed k30, k10 and k20, each priced at its number, listed
		// under type e.
		ListView list = rates(a, "{\"room_arr\":{\"p\":{\"lowest\":\"10\",\"promotion_name\":\"P\",\"rooms\":{\"k30\":"
				+ String.format(room, 30, 30) + ",\"k10\":" + String.format(room, 10, 10) + ",\"k20\":"
				+ String.format(room, 20, 20) + "}}}}", "e");
		// The adapter's items are the promotion name and then the room keys in price order, so
		// each row keeps its key and not its place in the feed.
		assertEquals("P k10 k20 k30", list.getAdapter().getItem(0) + " " + list.getAdapter().getItem(1) + " "
				+ list.getAdapter().getItem(2) + " " + list.getAdapter().getItem(3));
		// The room price is shown in the room's currency with two decimals: 30 becomes HKD 30.00.
		assertEquals("T30 HKD 30.00", shown(a, 3));
		// a promotion with no rooms, a failed fetch, an empty promotion map
		assertEquals(1, rates(a, "{\"room_arr\":{\"p\":{\"lowest\":\"1\",\"promotion_name\":\"P\",\"rooms\":{}}}}", "e").getCount());
		// The single row left is a plain text view holding the no-rates message.
		assertEquals(a.getString(R.string.no_rates), ((TextView) row(a, 0)).getText().toString());
		assertEquals(1, rates(a, "", "c").getCount());
		// An empty promotion map sorts to an empty array rather than failing.
		assertEquals(0, HotelRateFragment.sortPromoArray(new JSONObject()).length());

		// no hotel info (an unknown hotel): its room lookup finds no room
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), HotelViewActivity.class)
				.putExtra("type", "e").putExtra("hotelid", "999").putExtra("name", "...");
		HotelViewActivity b = Robolectric.buildActivity(HotelViewActivity.class, intent).setup().get();
		Waits.until(() -> list(b) != null && list(b).getCount() > 0);
		// getRmDesc returns null when no hotel info was loaded to look the room up in.
		assertNull(b.getRmDesc("1011"));
	}

	@Test
	public void noRateFromTheServerShowsOneNoRateRowThatOpensOptions() {
		// four adults: no room of either hotel takes them
		RuntimeEnvironment.getApplication().getSharedPreferences("search", 0).edit()
				.putString("adultStr", "4").putInt("ttladult", 4).commit();
		for (String[] hotel : new String[][] {{"101", "c"}, {"HKKOWL", "e"}}) {
			HotelViewActivity a = open(hotel[0], hotel[1], "HKD");
			// Both hotel types fall back to one no-rates row, and clicking it opens the options
			// screen so the search can be changed.
			assertEquals(1, list(a).getCount());
			assertEquals(a.getString(R.string.no_rates), ((TextView) row(a, 0)).getText().toString());
			list(a).performItemClick(row(a, 0), 0, 0);
			assertEquals(OptionActivity.class.getName(),
					shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		}
	}

	@Test
	public void roomMatchBadgeAndOldPriceFollowTheirRules() {
		HotelViewActivity c = open("101", "c", "HKD");
		HotelViewActivity e = open("HKKOWL", "e", "HKD");
		// "c" rooms match by room_id, "e" rooms by code
		assertEquals("Harbour View Deluxe", c.getRmDesc("1012").getString("rmName"));
		// The amenities come back as a quoted, comma-separated list, and an id that is not a c
		// room_id gives null.
		assertEquals("\"Wi-Fi\", \"Bathtub\", \"Minibar\"", c.getRmDesc("1012").getString("amenities"));
		assertNull(c.getRmDesc("2021"));
		assertEquals("Three single beds.", e.getRmDesc("FAM-TRP").getString("rmDesc"));
		// best-buy badge only for "c"
		assertEquals(View.VISIBLE, c.findViewById(R.id.hotel_bestbuy).getVisibility());
		assertEquals(View.GONE, e.findViewById(R.id.hotel_bestbuy).getVisibility());
		// old price struck only when higher: Early Bird (lower now), best rate (same), Bed and Breakfast (higher)
		assertEquals("HKD 1200.00", text(row(c, 1), R.id.rate_room_bprice));
		assertEquals(View.VISIBLE, row(c, 1).findViewById(R.id.bprice_breakline).getVisibility());
		// Row 4 is a room of the best available rate, whose old price equals the current one, so
		// neither the old price nor the line shows.
		assertEquals("", text(row(c, 4), R.id.rate_room_bprice));
		assertEquals(View.GONE, row(c, 4).findViewById(R.id.bprice_breakline).getVisibility());
		assertEquals("Bed and Breakfast", shown(e, 3));
		// Row 3 of the e hotel is the Bed and Breakfast header, and its room on row 4 shows no
		// strike line.
		assertEquals(View.GONE, row(e, 4).findViewById(R.id.bprice_breakline).getVisibility());
	}
}
