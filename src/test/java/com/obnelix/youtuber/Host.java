package com.obnelix.youtuber;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.obnelix.services.NotificationIntentService;

import java.io.IOException;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import youtube.YoutubeStandIn;

/**
 * The host's part, for the start and the tests: around each test it runs the YouTube stand-in with
 * an uploads file, points the app at it and mounts external storage; it also waits for the app's
 * background work and delivers the boot broadcast.
 */
public final class Host extends ExternalResource {

	public static final String SAMPLE = "stubs/youtube/uploads.tsv";
	private final String uploads;
	public YoutubeStandIn youtube;
	public SharedPreferences prefs;

	public Host(String uploads) {
		this.uploads = uploads;
	}

	@Override
	protected void before() throws IOException {
		youtube = new YoutubeStandIn(Paths.get(uploads), 0);
		prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
		prefs.edit().putString("youtube_api_url", youtube.url()).putString("gdata_api_url", youtube.url()).apply();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	@Override
	protected void after() {
		youtube.stop();
	}

	/** Waits until the AsyncTasks started so far have finished and their results reached the main thread, and lets it draw. */
	public static void settle() throws InterruptedException {
		CountDownLatch done = new CountDownLatch(1);
		AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
		assertTrue(done.await(30, TimeUnit.SECONDS));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	/** Sends BOOT_COMPLETED, runs the service that the receiver starts and returns the notifications posted. */
	public static List<Notification> boot() throws InterruptedException {
		Application app = RuntimeEnvironment.getApplication();
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		shadowOf(Looper.getMainLooper()).idle();
		Intent started = shadowOf(app).getNextStartedService();
		IntentService service = Robolectric.buildService(NotificationIntentService.class, started)
				.create().startCommand(0, 1).get();
		shadowOf((Looper) ReflectionHelpers.getField(service, "mServiceLooper")).idle();
		settle();
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
	}
}
