package com.obnelix.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.obnelix.youtuber.Host;
import com.obnelix.youtuber.MainActivity;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import youtube.YoutubeStandIn;

@RunWith(RobolectricTestRunner.class)
public class BootCheckTest {

	private YoutubeStandIn youtube;
	private SharedPreferences prefs;

	@Before
	public void startStandIn() throws Exception {
		youtube = Host.start("stubs/youtube/uploads.tsv");
		prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}

	@After
	public void stopStandIn() {
		youtube.stop();
	}

	@Test
	public void aNewUploadIsStoredAndNotifiedWithALinkToTheList() throws Exception {
		prefs.edit().putString("FIRST_VIDEO", "Winter feeding").apply();

		List<Notification> posted = Host.boot();

		assertEquals(1, posted.size());
		Intent[] opens = shadowOf(posted.get(0).contentIntent).getSavedIntents();
		assertEquals(MainActivity.class.getName(), opens[opens.length - 1].getComponent().getClassName());
		assertEquals("First snow at the feeder", prefs.getString("FIRST_VIDEO", ""));
	}

	@Test
	public void theUploadTheListLastShowedIsNotNotified() throws Exception {
		Robolectric.buildActivity(MainActivity.class).setup();
		Host.settle();

		assertTrue(Host.boot().isEmpty());
	}
}
