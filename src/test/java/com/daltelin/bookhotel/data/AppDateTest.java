/*
 * Checks how appDate reads a stay from the "search" preferences: kept when check-out follows
 * check-in, a past check-in reset to today, and a check-out on or before check-in moved to the day
 * after check-in. Dates are built relative to today, so the tests hold on any day they run.
 */
package com.daltelin.bookhotel.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import com.daltelin.bookhotel.AppTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;

@RunWith(AppTestRunner.class)
public class AppDateTest {

	private static String inDays(int days) {
		Calendar cal = Calendar.getInstance();
		cal.add(Calendar.DAY_OF_MONTH, days);
		return new SimpleDateFormat("yyyy-MM-dd").format(cal.getTime());
	}

	private static appDate fromPref(String in, String out) {
		SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("search", Context.MODE_PRIVATE);
		// commit rather than apply, so the values are written before fromPref reads them.
		prefs.edit().putString("checkInStr", in).putString("checkOutStr", out).commit();
		appDate date = new appDate();
		date.fromPref(prefs);
		return date;
	}

	@Test
	public void storedDatesKeepWhenCheckOutFollowsCheckIn() {
		appDate date = fromPref(inDays(5), inDays(8));
		assertEquals(inDays(5), date.getInDate());
		assertEquals(inDays(8), date.getOutDate());
		assertEquals(3, date.getNights());

		// Today itself may be taken, and a time of day or a daylight saving change cuts no night.
		Calendar today = (Calendar) date.getInCal().clone();
		today.add(Calendar.DAY_OF_MONTH, -5);
		assertTrue(date.setInDate(today));
		// Moving check-in to day 6 at noon leaves day 8 as check-out, which must still count as
		// two nights.
		Calendar noon = (Calendar) today.clone();
		noon.add(Calendar.DAY_OF_MONTH, 6);
		noon.set(Calendar.HOUR_OF_DAY, 12);
		assertTrue(date.setInDate(noon));
		assertEquals(2, date.getNights());
		TimeZone zone = TimeZone.getDefault();
		// New York's spring daylight saving change falls between these days, so they are an hour
		// short of 48; nights must still be 2. The finally restores the zone for later tests.
		TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
		try {
			assertEquals(2, fromPref("2030-03-09", "2030-03-11").getNights());
		} finally {
			TimeZone.setDefault(zone);
		}
	}

	@Test
	public void pastCheckInIsResetToTodayAndStored() {
		// A past check-in becomes today and check-out the next day; the stored five-night stay is
		// not kept.
		appDate date = fromPref("2001-03-04", "2001-03-09");
		assertEquals(inDays(0), date.getInDate());
		assertEquals(inDays(1), date.getOutDate());
		assertEquals(1, date.getNights());
		assertTrue(date.setInDate(Calendar.getInstance()));
		SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("search", Context.MODE_PRIVATE);
		assertEquals(inDays(0), prefs.getString("checkInStr", null));
	}

	@Test
	public void checkOutNotAfterCheckInMovesToTheNextDay() {
		// Equal dates and a check-out three days early both give check-in plus one.
		assertEquals(inDays(6), fromPref(inDays(5), inDays(5)).getOutDate());
		appDate date = fromPref(inDays(5), inDays(2));
		assertEquals(inDays(6), date.getOutDate());
		assertEquals(1, date.getNights());
	}
}
