package com.obnelix.youtuber;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StreamUtilsTest {

	@Rule
	public Host host = new Host(Host.SAMPLE);

	/** Gives "x" twice, then fails; remembers whether it was closed. */
	private static class FailingStream extends InputStream {
		int read;
		boolean closed;

		@Override
		public int read() throws IOException {
			if (read++ >= 2) {
				throw new IOException("cut off");
			}
			return 'x';
		}

		@Override
		public void close() {
			closed = true;
		}
	}

	@Test
	public void copyCountsTheBytesAndStopsAtAReadError() {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		assertEquals(3, StreamUtils.copy(new ByteArrayInputStream("abc".getBytes()), out));
		assertEquals("abc", out.toString());
		assertEquals(2, StreamUtils.copy(new FailingStream(), new ByteArrayOutputStream()));
	}

	@Test
	public void convertStreamToStringEndsEachLineWithANewlineAndClosesTheStream() {
		assertEquals("a\nb\n", StreamUtils.convertStreamToString(new ByteArrayInputStream("a\r\nb".getBytes())));
		FailingStream failing = new FailingStream();
		assertEquals("", StreamUtils.convertStreamToString(failing));
		assertTrue(failing.closed);
	}

	@Test
	public void fetchAndReadFileReturnTheirText() throws Exception {
		InputStream reply = StreamUtils.fetch(host.youtube.url() + "/youtube/v3/channels?forUsername=nobody");
		assertEquals("{\"items\":[]}\n", StreamUtils.convertStreamToString(reply));
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		assertTrue(StreamUtils.readFile(activity, android.R.raw.loaderror).toString().contains("<html"));
	}
}
