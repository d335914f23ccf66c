package com.daltelin.bookhotel;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * Language (lang_list) and currency (cur_list), kept in the default preferences.
 */
public class SettingsActivity extends PreferenceActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.pref_general);
	}
}
