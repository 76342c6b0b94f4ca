package com.obnelix.youtuber;

import android.app.Notification;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListView;

import java.io.FileOutputStream;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: does the host's part for the app. It starts the YouTube stand-in with an uploads file
 * (-Duploads=FILE, the sample otherwise), launches MainActivity, prints its title and rows and saves
 * the window to target/screen.png; then it delivers BOOT_COMPLETED and prints what the background
 * check posts. Run: mvn -q test -Dtest=RunApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RunApp {

	@Rule
	public Host host = new Host(System.getProperty("uploads", Host.SAMPLE));

	@Test
	public void run() throws Exception {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		Host.settle();
		System.out.println(activity.getTitle());
		ListView list = activity.findViewById(R.id.xml_list_pro);
		for (int i = list.getHeaderViewsCount(); i < list.getCount(); i++) {
			VideoInfo row = (VideoInfo) list.getItemAtPosition(i);
			System.out.println("  " + row.getName() + "  " + row.getURL());
		}
		View screen = activity.getWindow().getDecorView();
		Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(picture));
		try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Picture of the window: target/screen.png");
		List<Notification> posted = Host.boot();
		System.out.println(posted.isEmpty() ? "Boot check: no notification was posted."
				: "Boot check: notification posted: " + posted.get(0).extras.getCharSequence(Notification.EXTRA_TITLE)
						+ " - " + posted.get(0).extras.getCharSequence(Notification.EXTRA_TEXT));
	}
}
