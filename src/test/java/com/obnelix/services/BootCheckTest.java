package com.obnelix.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Intent;

import com.obnelix.youtuber.Host;
import com.obnelix.youtuber.MainActivity;

import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BootCheckTest {

	@Rule
	public Host host = new Host(Host.SAMPLE);

	@Test
	public void aNewUploadIsStoredAndNotifiedWithALinkToTheList() throws Exception {
		host.prefs.edit().putString("FIRST_VIDEO", "Winter feeding").apply();

		List<Notification> posted = Host.boot();

		assertEquals(1, posted.size());
		Intent[] opens = shadowOf(posted.get(0).contentIntent).getSavedIntents();
		assertEquals(MainActivity.class.getName(), opens[opens.length - 1].getComponent().getClassName());
		assertEquals("First snow at the feeder", host.prefs.getString("FIRST_VIDEO", ""));
	}

	@Test
	public void theUploadTheListLastShowedIsNotNotified() throws Exception {
		Robolectric.buildActivity(MainActivity.class).setup();
		Host.settle();

		assertTrue(Host.boot().isEmpty());
	}
}
