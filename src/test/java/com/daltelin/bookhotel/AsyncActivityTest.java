/*
 * Robolectric tests that start AsyncActivity with or without a city and wait for its background
 * fetch to fill the list. They then drive the row clicks, the sort dialog, the map and list
 * buttons and the options menu, and check the intents the activity starts. The helpers read rows
 * straight from the adapter and take started intents from the activity's shadow, so each assertion
 * sees the latest navigation. Every query is expected to return three hotels, and their order
 * shows which sort code the server used.
 */
package com.daltelin.bookhotel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

@RunWith(AppTestRunner.class)
public class AsyncActivityTest {

	/**
	 * The three hotels every query returns; the tests check them by name and by order.
	 */
	private static final String HARBOUR = "Harbour Light Hotel", KOWLOON = "Kowloon Garden Inn", PEAK = "Peak Residence";

	/**
	 * setup() takes the activity through create, start and resume, so onCreate has already
	 * launched the fetch.
	 */
	private static AsyncActivity start(Intent intent) {
		return Robolectric.buildActivity(AsyncActivity.class, intent).setup().get();
	}

	private static AsyncActivity hongKong() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), AsyncActivity.class);
		intent.putExtra("city_id", "1");
		intent.putExtra("city_name", "Hong Kong");
		AsyncActivity activity = start(intent);
		// Waits because the hotels arrive from a worker thread through the main-thread handler.
		Waits.until(() -> list(activity).getCount() == 3);
		return activity;
	}

	private static ListView list(AsyncActivity activity) {
		return (ListView) activity.findViewById(R.id.rshotellist);
	}

	/**
	 * Builds the row through the adapter with no recycled view, so its text and star image can be
	 * read without the ListView laying out.
	 */
	private static View row(AsyncActivity activity, int position) {
		ListView list = list(activity);
		return list.getAdapter().getView(position, null, list);
	}

	private static List<String> names(AsyncActivity activity) {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < list(activity).getCount(); i++) {
			names.add(((TextView) row(activity, i).findViewById(R.id.hotel_name)).getText().toString());
		}
		return names;
	}

	private static Intent clickRow(AsyncActivity activity, int position) {
		// performItemClick runs the activity's item listener; getNextStartedActivity then takes
		// the intent that listener started, or null if none.
		list(activity).performItemClick(row(activity, position), position, position);
		return shadowOf(activity).getNextStartedActivity();
	}

	private static void assertOpens(Intent intent, String hotelid, String type, String name) {
		assertEquals(HotelViewActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(hotelid, intent.getStringExtra("hotelid"));
		assertEquals(type, intent.getStringExtra("type"));
		assertEquals(name, intent.getStringExtra("name"));
	}

	private static View openSortDialog(AsyncActivity activity) {
		activity.findViewById(R.id.sortBtn).performClick();
		// Idling the main looper commits the dialog's show transaction, so the fragment can be
		// found by its tag.
		shadowOf(Looper.getMainLooper()).idle();
		DialogFragment dialog = (DialogFragment) activity.getFragmentManager().findFragmentByTag("Sort Dialog");
		assertEquals(activity.getString(R.string.sortby), shadowOf(dialog.getDialog()).getTitle());
		return dialog.getView();
	}

	private static void sortBy(AsyncActivity activity, View dialog, int button, String... order) {
		// Waits until the refetched list is full, then checks its exact order and that the dialog
		// fragment is gone after the choice.
		dialog.findViewById(button).performClick();
		Waits.until(() -> list(activity).getCount() == order.length);
		assertEquals(Arrays.asList(order), names(activity));
		assertNull(activity.getFragmentManager().findFragmentByTag("Sort Dialog"));
	}

	// job 6, and the id rule: an "e" hotel opens by its code, the others by their id
	@Test
	public void cityListShowsItsHotelsAndARowOpensTheHotel() {
		AsyncActivity activity = hongKong();
		assertEquals("Hong Kong", activity.getActionBar().getTitle());
		assertEquals(Arrays.asList(HARBOUR, PEAK, KOWLOON), names(activity));
		// Row 0 is rated 4.5, which the adapter turns into star4_5.
		ImageView star = (ImageView) row(activity, 0).findViewById(R.id.imgstar);
		assertEquals(R.drawable.star4_5, shadowOf(star.getDrawable()).getCreatedFromResId());

		// Harbour Light Hotel is type c, so its id is sent; Kowloon Garden Inn is type e, so its
		// code HKKOWL is sent instead.
		assertOpens(clickRow(activity, 0), "101", "c", HARBOUR);
		assertOpens(clickRow(activity, 2), "HKKOWL", "e", KOWLOON);
	}

	// job 7: every choice reloads the list in the server's order for its code
	@Test
	public void eachSortChoiceReloadsTheListInItsOrder() {
		AsyncActivity activity = hongKong();
		View dialog = openSortDialog(activity);
		// The distance choice is hidden for a city search; the nearby test finds it visible.
		assertEquals(View.GONE, dialog.findViewById(R.id.dbtn).getVisibility());
		sortBy(activity, dialog, R.id.p1btn, KOWLOON, PEAK, HARBOUR);
		sortBy(activity, openSortDialog(activity), R.id.p2btn, HARBOUR, PEAK, KOWLOON);
		sortBy(activity, openSortDialog(activity), R.id.s1btn, KOWLOON, HARBOUR, PEAK);
		sortBy(activity, openSortDialog(activity), R.id.s2btn, PEAK, HARBOUR, KOWLOON);
		sortBy(activity, openSortDialog(activity), R.id.g1btn, PEAK, KOWLOON, HARBOUR);
		sortBy(activity, openSortDialog(activity), R.id.g2btn, HARBOUR, KOWLOON, PEAK);
		sortBy(activity, openSortDialog(activity), R.id.bbbtn, HARBOUR, PEAK, KOWLOON);
	}

	// job 8: the city's hotels as marker lines; a line (info window) opens its hotel by the id rule
	@Test
	public void mapShowsTheCityHotelsAndAMarkerOpensTheHotel() {
		AsyncActivity activity = hongKong();
		activity.findViewById(R.id.rsmap_btn).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.mapholder).getVisibility());
		assertEquals(View.GONE, list(activity).getVisibility());
		BHOMapFragment map = (BHOMapFragment) activity.getFragmentManager().findFragmentById(R.id.mapholder);
		ViewGroup lines = (ViewGroup) map.getView();
		// The marker lines fill asynchronously, one per hotel, in an order that differs from the
		// list's.
		Waits.until(() -> lines.getChildCount() == 3);
		assertEquals(HARBOUR + " 4.5star", ((TextView) lines.getChildAt(0)).getText().toString());
		assertEquals(KOWLOON + " 3star", ((TextView) lines.getChildAt(1)).getText().toString());
		assertEquals(PEAK + " 5star", ((TextView) lines.getChildAt(2)).getText().toString());

		// Clicking a line opens its hotel by the same rule as a row: the code for type e, the id
		// for type c.
		lines.getChildAt(1).performClick();
		assertOpens(shadowOf(activity).getNextStartedActivity(), "HKKOWL", "e", KOWLOON);
		lines.getChildAt(2).performClick();
		assertOpens(shadowOf(activity).getNextStartedActivity(), "103", "c", PEAK);

		// Back to the list: only the visibilities flip.
		activity.findViewById(R.id.rslist_btn).performClick();
		assertEquals(View.GONE, activity.findViewById(R.id.mapholder).getVisibility());
		assertEquals(View.VISIBLE, list(activity).getVisibility());
	}

	// job 9: no city, the device's last known location; distance order is offered
	@Test
	public void nearbyHotelsComeNearestFirstByDistance() {
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.LOCATION_SERVICE);
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(22.296);
		here.setLongitude(114.171);
		// Only a GPS fix is set, so the activity's network lookup returns null and the GPS
		// fallback supplies the location.
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
		AsyncActivity activity = start(new Intent(RuntimeEnvironment.getApplication(), AsyncActivity.class));
		Waits.until(() -> list(activity).getCount() == 3);

		View dialog = openSortDialog(activity);
		assertEquals(View.VISIBLE, dialog.findViewById(R.id.dbtn).getVisibility());
		// Nearest first from that point: Harbour, then Kowloon, then Peak.
		sortBy(activity, dialog, R.id.dbtn, HARBOUR, KOWLOON, PEAK);
	}

	// job 10
	@Test
	public void optionsMenuOpensOptionsForTheCity() {
		AsyncActivity activity = hongKong();
		RoboMenu menu = new RoboMenu(activity);
		// The menu is built and the item selected by direct calls, with no real action bar.
		activity.onCreateOptionsMenu(menu);
		assertNotNull(menu.findItem(R.id.action_option));

		activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_option));
		Intent option = shadowOf(activity).getNextStartedActivity();
		assertEquals(OptionActivity.class.getName(), option.getComponent().getClassName());
		assertEquals("1", option.getStringExtra("city_id"));
		assertEquals("Hong Kong", option.getStringExtra("city_name"));
	}

	// no city and no known location: the message, and no list
	@Test
	public void withoutALocationTheMessageShowsAndNothingIsListed() {
		// No extras and no last known fix, so both lookups return null; getHotels shows the
		// message and returns before any fetch.
		AsyncActivity activity = start(new Intent(RuntimeEnvironment.getApplication(), AsyncActivity.class));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(activity.getString(R.string.location_disable), ShadowToast.getTextOfLatestToast());
		assertEquals(0, list(activity).getCount());
	}
}
