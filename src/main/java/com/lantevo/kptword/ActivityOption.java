/*
 * Settings screen built from the option XML resource. Its values are stored in the default
 * SharedPreferences, which ActivityMain listens to.
 */
package com.lantevo.kptword;

import android.os.Bundle;
import android.preference.PreferenceActivity;

public class ActivityOption extends PreferenceActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		addPreferencesFromResource(R.xml.option);
	}

}
