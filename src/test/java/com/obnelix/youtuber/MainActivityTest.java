package com.obnelix.youtuber;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Environment;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import java.io.File;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest {

	@Rule
	public Host host = new Host(Host.SAMPLE);
	private ActivityController<MainActivity> controller;

	private MainActivity launch() throws InterruptedException {
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		Host.settle();
		return controller.get();
	}

	private static List<String> rows(MainActivity activity) {
		ListView list = activity.findViewById(R.id.xml_list_pro);
		List<String> rows = new ArrayList<>();
		for (int i = list.getHeaderViewsCount(); i < list.getCount(); i++) {
			rows.add(((VideoInfo) list.getItemAtPosition(i)).getName());
		}
		return rows;
	}

	private static Intent tap(MainActivity activity, int position) {
		ListView list = activity.findViewById(R.id.xml_list_pro);
		list.performItemClick(null, position, 0);
		return shadowOf(activity).getNextStartedActivity();
	}

	private static int thumbnailWidth(MainActivity activity, int row) {
		ListView list = activity.findViewById(R.id.xml_list_pro);
		ImageView icon = list.getChildAt(row).findViewById(R.id.imgIcon);
		return ((BitmapDrawable) icon.getDrawable()).getBitmap().getWidth();
	}

	@Test
	public void listsTheNewestUploadsUpToTheSettingAndTapsOpenThem() throws Exception {
		host.prefs.edit().putString("update_youtuber_1", "3").apply();
		MainActivity activity = launch();

		assertEquals("Youtuber - examplechannel", activity.getTitle().toString());
		assertEquals(List.of("First snow at the feeder", "The \"big\" nest box", "Q&A: your questions"), rows(activity));
		assertEquals(160, thumbnailWidth(activity, 1));
		assertNull(tap(activity, 0));
		Intent open = tap(activity, 2);
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		assertEquals("http://www.youtube.com/watch?v=ex6F7g8H9i0", open.getDataString());
	}

	@Test
	public void anUnknownChannelGivesOneRowThatOpensTheHomePage() throws Exception {
		host.prefs.edit().putString("youtuber_1_name", "no such channel").apply();
		MainActivity activity = launch();

		assertEquals(List.of("This youtuber does not have any videos"), rows(activity));
		assertEquals("http://www.youtube.com/", tap(activity, 1).getDataString());
	}

	@Test
	public void aTapOnTheLoadingRowOpensNothing() throws Exception {
		CountDownLatch loading = new CountDownLatch(1);
		AsyncTask.SERIAL_EXECUTOR.execute(() -> {
			try {
				loading.await();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		});
		controller = Robolectric.buildActivity(MainActivity.class).setup();

		try {
			assertNull(tap(controller.get(), 1));
		} finally {
			loading.countDown();
		}
		Host.settle();
	}

	@Test
	public void newRowsGivenToTheAdapterAreListed() throws Exception {
		MainActivity activity = launch();
		ListView list = activity.findViewById(R.id.xml_list_pro);
		VideoInfo_Adapter adapter = (VideoInfo_Adapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();

		adapter.setVideoInfo(new VideoInfo[] {new VideoInfo("Only row", "", 0, "", "", "youtuber(free)/examplechannel/")});
		Host.settle();
		assertEquals(List.of("Only row"), rows(activity));
	}

	@Test
	public void anUnreachableServerGivesTheErrorRow() throws Exception {
		int closedPort;
		try (ServerSocket socket = new ServerSocket(0)) {
			closedPort = socket.getLocalPort();
		}
		host.prefs.edit().putString("youtube_api_url", "http://127.0.0.1:" + closedPort).apply();

		assertEquals(List.of("Error. Try again later."), rows(launch()));
	}

	@Test
	public void thumbnailsAreSavedAndShownWhenDownloadImagesIsOn() throws Exception {
		host.prefs.edit().putBoolean("download_images", true).apply();
		MainActivity activity = launch();

		File folder = new File(Environment.getExternalStorageDirectory(), "youtuber(free)/examplechannel");
		for (String title : rows(activity)) {
			assertTrue(title, new File(folder, title + ".jpg").length() > 0);
		}
		assertEquals(320, thumbnailWidth(activity, 1));
	}

	@Test
	public void menuUpdatesOpensPreferencesAndShares() throws Exception {
		MainActivity activity = launch();
		ShadowActivity shadow = shadowOf(activity);

		shadow.clickMenuItem(1);
		assertEquals(ShowSettingsActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
		shadow.clickMenuItem(2);
		Intent share = shadow.getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals("text/plain", share.getType());
		assertEquals(activity.getString(R.string.share), share.getStringExtra(Intent.EXTRA_TEXT));
		shadow.clickMenuItem(0);
		assertTrue(activity.isFinishing());
		assertEquals(activity.getIntent(), shadow.getNextStartedActivity());
	}

	@Test
	public void settingsScreenHoldsTheSettingsWithTheirDefaults() {
		ShowSettingsActivity settings = Robolectric.buildActivity(ShowSettingsActivity.class).setup().get();

		assertEquals("examplechannel", ((EditTextPreference) settings.findPreference("youtuber_1_name")).getText());
		assertEquals("5", ((EditTextPreference) settings.findPreference("update_youtuber_1")).getText());
		assertFalse(((CheckBoxPreference) settings.findPreference("download_images")).isChecked());
	}

	@Test
	public void aChannelChangedInTheSettingsIsListedOnResume() throws Exception {
		MainActivity activity = launch();
		host.prefs.edit().putString("youtuber_1_name", "gardenchannel").apply();
		controller.pause().resume();
		Host.settle();

		assertEquals("Youtuber - gardenchannel", activity.getTitle().toString());
		assertEquals(List.of("Mulching the beds", "Planting garlic"), rows(activity));
	}
}
