/*
 * Checks how MainActivity picks its language and presets the currency in the default shared
 * preferences, using the JVM default locale as the device's and creating the activity. Each test
 * restores the default locale it found.
 */
package com.daltelin.bookhotel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import java.util.Locale;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * The language comes from the settings, or on the first run from the device, which also presets
 * the currency for HK, TW and CN.
 */
@RunWith(AppTestRunner.class)
public class LocaleTest {

	/**
	 * Taken when JUnit builds the instance for a test, so it holds the locale from before that
	 * test changed anything.
	 */
	private final Locale device = Locale.getDefault();

	@After
	public void restoreDevice() {
		Locale.setDefault(device);
	}

	private SharedPreferences firstRunOn(Locale locale) {
		Locale.setDefault(locale);
		// Creating the activity is enough for it to write lang_list, and cur_list where a preset
		// applies.
		Robolectric.buildActivity(MainActivity.class).create();
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}

	@Test
	public void aFirstRunTakesTheDevicesLanguageAndPresetsTheCurrency() {
		SharedPreferences prefs = firstRunOn(new Locale("zh", "TW"));
		// The stored language is the language and country joined by an underscore.
		assertEquals("zh_TW", prefs.getString("lang_list", null));
		assertEquals("HKD", prefs.getString("cur_list", null));
	}

	@Test
	public void aChineseMainlandDeviceGetsYuan() {
		assertEquals("CNY", firstRunOn(new Locale("zh", "CN")).getString("cur_list", null));
	}

	@Test
	public void otherCountriesGetNoCurrencyPreset() {
		SharedPreferences prefs = firstRunOn(Locale.US);
		assertEquals("en_US", prefs.getString("lang_list", null));
		assertFalse(prefs.contains("cur_list"));

		// A device with no country is stored as "de_", and the next start reads it back.
		prefs.edit().remove("lang_list").commit();
		assertEquals("de_", firstRunOn(new Locale("de")).getString("lang_list", null));
		MainActivity again = Robolectric.buildActivity(MainActivity.class).create().get();
		assertEquals(new Locale("de"), again.getResources().getConfiguration().locale);
		Intent hotel = new Intent(again, HotelViewActivity.class).putExtra("type", "c").putExtra("hotelid", "101");
		// The hotel page uses the stored language too, even after saving its state.
		HotelViewActivity shown = Robolectric.buildActivity(HotelViewActivity.class, hotel).setup()
				.saveInstanceState(new Bundle()).get();
		assertEquals(new Locale("de"), shown.getResources().getConfiguration().locale);
	}

	@Test
	public void aStoredLanguageWinsOverTheDevice() {
		Locale.setDefault(Locale.US);
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("lang_list", "zh_CN").commit();
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).create().get();
		assertEquals(new Locale("zh", "CN"), activity.getResources().getConfiguration().locale);
		// A stored language skips the first-run preset, so no currency is written even for a
		// Chinese language.
		assertFalse(PreferenceManager.getDefaultSharedPreferences(activity).contains("cur_list"));
	}
}
