/*
 * Calls GetJson.readFeed against feed URLs and checks that it returns the response body, or an
 * empty string when the server answers with an error status or cannot be reached.
 */
package com.daltelin.bookhotel.json;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.daltelin.bookhotel.AppTestRunner;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AppTestRunner.class)
public class GetJsonTest {

	@Test
	public void readFeedGivesTheBodyOfAnAnswer() throws Exception {
		JSONObject promo = new JSONObject(GetJson.readFeed("http://www.hotelapp.example/en_US/appPromo/"));
		assertTrue(promo.getJSONArray("cities").length() > 0);
		String member = GetJson.readFeed("https://ssl.hotelbooking.example/validate/checkUnloginEmail/alice@example.com");
		assertEquals("[\"1\"]", member);
	}

	@Test
	public void readFeedGivesEmptyOnAnErrorStatusOrNoServer() {
		assertEquals("", GetJson.readFeed("http://www.travelsite.example/no/such/feed.html"));
		// Nothing listens on port 9 of the loopback, so the connection fails rather than giving a
		// status.
		assertEquals("", GetJson.readFeed("http://127.0.0.1:9/appPromo/"));
	}
}
