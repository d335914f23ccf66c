/*
 * Tests the home screen of MainActivity against the test server's feed: city banners in a list,
 * hotels in a flipper, a promo web view, touch gestures, the menu, and the language chosen in
 * settings. startHome builds the activity and waits until there are three banners and three
 * flipper pages, so every test that uses it reads a full home.
 */
package com.daltelin.bookhotel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.ListPreference;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import java.time.Duration;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;

@RunWith(AppTestRunner.class)
public class MainActivityTest {

	private MainActivity startHome() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		ListView banners = activity.findViewById(R.id.FrontScroll);
		// A full home has three banners and three flipper pages, and the tests read indexes 0 to 2
		// of each.
		Waits.until(() -> banners.getAdapter().getCount() == 3
				&& ((ViewFlipper) activity.findViewById(R.id.front_flipper)).getChildCount() == 3);
		return activity;
	}

	private static TextView text(View parent, int id) {
		return parent.findViewById(id);
	}

	@Test
	public void startShowsTheServersCitiesAndHotels() {
		MainActivity activity = startHome();
		ListView banners = activity.findViewById(R.id.FrontScroll);
		// Asks the adapter for a fresh view of banner 1 so its texts can be read whether or not it
		// is on screen.
		View tokyo = banners.getAdapter().getView(1, null, banners);
		assertEquals("Tokyo", text(tokyo, R.id.cityname).getText().toString());
		assertEquals("HKD 769 up", text(tokyo, R.id.ref_price).getText().toString());

		ViewFlipper flipper = activity.findViewById(R.id.front_flipper);
		View first = flipper.getChildAt(0);
		assertEquals("Harbour Light Hotel", text(first, R.id.fbitem_title).getText().toString());
		assertEquals("Stay 3 nights, save 15%", text(first, R.id.fbitem_promo).getText().toString());
		// The rate text is compared exactly, with its two spaces before "up".
		assertEquals("HKD 1200  up", text(first, R.id.fbitem_rate).getText().toString());
		ImageView star = first.findViewById(R.id.topstar);
		assertEquals(R.drawable.star4_5, shadowOf(star.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void thePromoCoversTheHomeUntilItsCrossAndATouchOpensItsLink() {
		MainActivity activity = startHome();
		View promo = activity.findViewById(R.id.main_view);
		WebView web = (WebView) ((android.view.ViewGroup) promo).getChildAt(0);
		// The promo page is loaded as HTML data that holds the image link.
		assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("http://www.hotelapp.example/img/promo.png"));

		// A touch released on the web view starts an ACTION_VIEW intent for the promo's link.
		web.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
		Intent open = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		assertEquals("http://www.hotelapp.example/promo/winter.html", open.getDataString());

		// The promo is made visible first, so the cross is seen to hide it.
		promo.setVisibility(View.VISIBLE);
		activity.findViewById(R.id.main_cross).performClick();
		assertEquals(View.GONE, promo.getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.main_cross).getVisibility());
	}

	@Test
	public void theSliderFlipsOnAFlingAndATapOpensTheShownHotel() {
		// A tap before the hotels have come opens nothing (the main queue's lock holds the feed's answer back).
		synchronized (Looper.getMainLooper().getQueue()) {
			MainActivity early = Robolectric.buildActivity(MainActivity.class).create().get();
			long t0 = SystemClock.uptimeMillis();
			early.onTouchEvent(MotionEvent.obtain(t0, t0, MotionEvent.ACTION_DOWN, 100, 100, 0));
			early.onTouchEvent(MotionEvent.obtain(t0, t0 + 10, MotionEvent.ACTION_UP, 100, 100, 0));
			// A second of main-looper time passes so that any delayed tap handling has had its
			// chance to run.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			assertNull(shadowOf(early).getNextStartedActivity());
		}

		MainActivity activity = startHome();
		ViewFlipper flipper = activity.findViewById(R.id.front_flipper);
		// Stopping the automatic flipping keeps the displayed child fixed, so only the fling can
		// change it.
		flipper.stopFlipping();
		int shown = flipper.getDisplayedChild();
		long t = SystemClock.uptimeMillis();
		activity.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 400, 100, 0));
		activity.onTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 250, 100, 0));
		// A leftward drag from x 400 to x 100 within 20 ms advances to the next hotel and wraps:
		// child 2 becomes child 0.
		activity.onTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 100, 100, 0));
		assertEquals((shown + 1) % 3, flipper.getDisplayedChild());

		flipper.stopFlipping();
		// With page 1 shown, a tap with no movement must open its hotel, HKKOWL of type e.
		flipper.setDisplayedChild(1);
		t = SystemClock.uptimeMillis();
		activity.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
		activity.onTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, 100, 100, 0));
		// A second of looper time runs before the started activity is read, as for the early tap
		// above.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		Intent hotel = shadowOf(activity).getNextStartedActivity();
		assertEquals(HotelViewActivity.class.getName(), hotel.getComponent().getClassName());
		assertEquals("e", hotel.getStringExtra("type"));
		assertEquals("HKKOWL", hotel.getStringExtra("hotelid"));
		assertEquals("Kowloon Garden Inn", hotel.getStringExtra("name"));
	}

	@Test
	public void aCityBannerOpensThatCitysResults() {
		MainActivity activity = startHome();
		ListView banners = activity.findViewById(R.id.FrontScroll);
		// Position 2 is the Shanghai banner, whose city id is 3, so the id passed is the city's
		// own and not the position.
		banners.performItemClick(null, 2, 2);
		Intent results = shadowOf(activity).getNextStartedActivity();
		assertEquals(AsyncActivity.class.getName(), results.getComponent().getClassName());
		assertEquals("3", results.getStringExtra("city_id"));
		assertEquals("Shanghai", results.getStringExtra("city_name"));
	}

	@Test
	public void theMenuOpensSearchSettingsPagesAndDials() {
		MainActivity activity = startHome();
		Menu menu = new RoboMenu(activity);
		activity.onCreateOptionsMenu(menu);
		// The search item works through its action view, so the click goes there; a search from
		// the menu names no city.
		menu.findItem(R.id.go_search).getActionView().performClick();
		Intent search = shadowOf(activity).getNextStartedActivity();
		assertEquals(AsyncActivity.class.getName(), search.getComponent().getClassName());
		assertNull(search.getStringExtra("city_id"));

		activity.onOptionsItemSelected(new RoboMenuItem(R.id.setting));
		assertEquals(SettingsActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		activity.onOptionsItemSelected(new RoboMenuItem(R.id.about));
		Intent about = shadowOf(activity).getNextStartedActivity();
		assertEquals(WebviewActivity.class.getName(), about.getComponent().getClassName());
		assertEquals("about", about.getStringExtra("type"));
		// The about page gets the current language, en_US by default here.
		assertEquals("en_US", about.getStringExtra("lang"));
		activity.onOptionsItemSelected(new RoboMenuItem(R.id.policy));
		assertEquals("policy", shadowOf(activity).getNextStartedActivity().getStringExtra("type"));
		activity.onOptionsItemSelected(new RoboMenuItem(R.id.call));
		Intent call = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, call.getAction());
		// Call goes through ACTION_DIAL, which only fills in the number and leaves the call to the
		// user.
		assertEquals("tel:+85200000000", call.getDataString());
	}

	@Test
	public void theLanguageChosenInSettingsIsUsedOnReturnAndInTheNextRequest() {
		ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
		ViewFlipper flipper = home.get().findViewById(R.id.front_flipper);
		Waits.until(() -> flipper.getChildCount() == 3);
		home.pause().stop();
		// Stopping the home halts the flipper.
		assertFalse(flipper.isFlipping());

		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		ListPreference language = (ListPreference) settings.findPreference("lang_list");
		assertNotNull(settings.findPreference("cur_list"));
		// Setting the value through the ListPreference stores zh_HK in lang_list, as the settings
		// screen would.
		language.setValue("zh_HK");

		home.restart().start().resume();
		// Coming back restarts the flipping, and the about page now gets zh_HK.
		assertTrue(flipper.isFlipping());
		home.get().onOptionsItemSelected(new RoboMenuItem(R.id.about));
		assertEquals("zh_HK", shadowOf(home.get()).getNextStartedActivity().getStringExtra("lang"));

		// A fresh home loads its feed in the new language, so the first banner's city name comes
		// back in Chinese and the resources use zh_HK.
		MainActivity activity = startHome();
		ListView banners = activity.findViewById(R.id.FrontScroll);
		View hongKong = banners.getAdapter().getView(0, null, banners);
		assertEquals("香港", text(hongKong, R.id.cityname).getText().toString());
		assertEquals(new Locale("zh", "HK"), activity.getResources().getConfiguration().locale);
	}
}
