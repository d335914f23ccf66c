package com.daltelin.bookhotel.data;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.SharedPreferences;

import com.daltelin.bookhotel.AppTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Calendar;

@RunWith(AppTestRunner.class)
public class AppDateTest {

	private static String inDays(int days) {
		Calendar cal = Calendar.getInstance();
		cal.add(Calendar.DAY_OF_MONTH, days);
		return new SimpleDateFormat("yyyy-MM-dd").format(cal.getTime());
	}

	private static appDate fromPref(String in, String out) {
		SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("search", Context.MODE_PRIVATE);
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
	}

	@Test
	public void pastCheckInIsResetToTodayAndStored() {
		appDate date = fromPref("2001-03-04", "2001-03-09");
		assertEquals(inDays(0), date.getInDate());
		assertEquals(inDays(1), date.getOutDate());
		assertEquals(1, date.getNights());
		SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("search", Context.MODE_PRIVATE);
		assertEquals(inDays(0), prefs.getString("checkInStr", null));
	}

	@Test
	public void checkOutNotAfterCheckInMovesToTheNextDay() {
		assertEquals(inDays(6), fromPref(inDays(5), inDays(5)).getOutDate());
		appDate date = fromPref(inDays(5), inDays(2));
		assertEquals(inDays(6), date.getOutDate());
		assertEquals(1, date.getNights());
	}
}
