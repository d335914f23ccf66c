/*
 * Starts WebviewActivity under Robolectric with "type" and "lang" extras and checks which page its
 * WebView last loads, or which activity it hands off to. The helpers build the intent, run the
 * activity through setup (create, start, resume) and read the last URL from the WebView's shadow.
 */
package com.daltelin.bookhotel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;

@RunWith(AppTestRunner.class)
public class WebviewActivityTest {

	private static Intent web(String type, String lang) {
		return new Intent(RuntimeEnvironment.getApplication(), WebviewActivity.class).putExtra("type", type).putExtra("lang", lang);
	}

	private static WebviewActivity start(Intent intent) {
		return Robolectric.buildActivity(WebviewActivity.class, intent).setup().get();
	}

	/**
	 * Only loadUrl calls show here; html given through loadData is read with getLastLoadData
	 * instead, as the info test does.
	 */
	private static String loaded(WebviewActivity activity) {
		return shadowOf((WebView) activity.findViewById(R.id.webinfo)).getLastLoadedUrl();
	}

	/** Each page for the given language; reward has only zh_HK and en_US pages. Policy comes from the page's own menu. */
	@Test
	public void pagesLoadForTheLanguage() {
		WebviewActivity about = start(web("about", "zh_TW"));
		assertEquals("http://mobile.travelsite.example/zh_TW/about_us.html?iphone=1", loaded(about));
		// The policy click starts a second WebviewActivity, taken from the shadow's started
		// intents and run to see that it loads the policy page and still uses zh_TW.
		assertTrue(about.onCreateOptionsMenu(new RoboMenu(about)));
		about.onOptionsItemSelected(new RoboMenuItem(R.id.policy));
		assertEquals("http://mobile.travelsite.example/zh_TW/privacy_and_security.html?iphone=1",
				loaded(start(shadowOf(about).getNextStartedActivity())));
		assertEquals("http://mobile.travelsite.example/en_US/booking_conditions.html?iphone=1",
				loaded(start(web("tnc", "en_US"))));
		// For reward, zh_TW goes to the zh_HK page and en_UK to en_US, since those two are the
		// only reward pages.
		assertEquals("https://ssl.travelsite.example/zh_HK/faq/terms_and_conditions#terms_and_conditions?iphone=1",
				loaded(start(web("reward", "zh_TW"))));
		assertEquals("https://ssl.travelsite.example/en_US/faq/terms_and_conditions#terms_and_conditions?iphone=1",
				loaded(start(web("reward", "en_UK"))));
	}

	@Test
	public void luckOpensTheGivenLink() {
		// A luck page is not loaded in the WebView; the url extra goes out as an ACTION_VIEW
		// intent, which is read back but not run.
		WebviewActivity activity = start(web("luck", "en_US").putExtra("url", "http://www.hotelapp.example/lucky/draw.html"));
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, next.getAction());
		assertEquals(Uri.parse("http://www.hotelapp.example/lucky/draw.html"), next.getData());
	}

	/** The "info" bundle: the desc view loads its html, the cmt view its link. */
	@Test
	public void infoViewsLoadDescOrCommentLink() {
		Bundle desc = new Bundle();
		desc.putString("view", "desc");
		desc.putString("desc", "<p>Harbour view</p>");
		// With view set to desc, the html string goes in as text/html data rather than a URL, so
		// the check reads the shadow's last load data.
		WebView descView = (WebView) start(web("desc", "en_US").putExtra("info", desc)).findViewById(R.id.webinfo);
		assertEquals("<p>Harbour view</p>", shadowOf(descView).getLastLoadData().data);
		assertEquals("text/html", shadowOf(descView).getLastLoadData().mimeType);

		Bundle cmt = new Bundle();
		cmt.putString("view", "cmt");
		cmt.putString("cmtlink", "http://www.travelsite.example/en_US/reviews/7");
		assertEquals("http://www.travelsite.example/en_US/reviews/7", loaded(start(web("cmt", "en_US").putExtra("info", cmt))));
	}
}
