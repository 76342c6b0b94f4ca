package com.obnelix.youtuber;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * Edits the settings that MainActivity and the notification service read: youtuber_1_name,
 * update_youtuber_1 and download_images.
 */
public class ShowSettingsActivity extends PreferenceActivity {

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences);
	}
}
