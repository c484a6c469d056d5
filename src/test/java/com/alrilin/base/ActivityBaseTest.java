/*
 * Drives TheActivity's static downloadFile against a loopback HTTP server, and its appendLogText
 * against a TextView sized for three lines. Each test gets an activity built after the expansion
 * file is laid at the expected size, so the game screen starts, and reads what the engine was told
 * back from Start.engineLog. A download finishes in two steps: the transfer runs inline, and the
 * report waits until the main looper is idled, which lets the test hold one download open.
 */
package com.alrilin.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import com.alrilin.sdk.Start;
import com.alrilin.sdk.TheActivity;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.InlineExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

/** The engine's utilities on TheActivity: file download and the log view. */
@RunWith(RobolectricTestRunner.class)
public class ActivityBaseTest
{
	private TheActivity activity;

	@Before
	public void startGame() throws Exception {
		Start.layExpansionFile(Start.EXPANSION_FILE_SIZE);
		activity = Robolectric.buildActivity(TheActivity.class).setup().get();
	}

	private static String read(File file) throws Exception {
		return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
	}

	@Test
	public void downloadSavesTheFileAndReportsToTheEngine() throws Exception {
		// Port 0 lets the system pick a free port, which is read back below to build the URLs.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/level", exchange -> {
			byte[] body = "level data".getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		String address = "127.0.0.1:" + server.getAddress().getPort();
		// The download runs at once on the calling thread; the end of the task waits for the main looper.
		ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService());
		// Relative target paths land under this folder; absolute ones are used as given.
		File folder = activity.getExternalFilesDir(null);
		File absolute = new File(activity.getCacheDir(), "levels/absolute.bin");
		try {
			assertTrue(TheActivity.downloadFile("http://" + address + "/level", "levels/1.bin"));
			// The first download has not reported yet, so a second one is refused with false and
			// writes nothing.
			assertFalse(TheActivity.downloadFile("http://" + address + "/level", "second.bin"));
			shadowOf(Looper.getMainLooper()).idle();
			// An address without a scheme still reaches the server, and a null path saves to
			// download.bin.
			assertTrue(TheActivity.downloadFile(address + "/level", null));
			shadowOf(Looper.getMainLooper()).idle();
			assertTrue(TheActivity.downloadFile("http://" + address + "/level", absolute.getAbsolutePath()));
			shadowOf(Looper.getMainLooper()).idle();
			// A path the server lacks still starts a download (true), but the engine is told
			// false.
			assertTrue(TheActivity.downloadFile("http://" + address + "/missing", "missing.bin"));
			shadowOf(Looper.getMainLooper()).idle();
		} finally {
			server.stop(0);
		}
		// With the server stopped the call still returns true; the failure arrives only as the
		// engine report.
		assertTrue(TheActivity.downloadFile("http://" + address + "/level", "gone.bin"));
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals("level data", read(new File(folder, "levels/1.bin")));
		assertFalse(new File(folder, "second.bin").exists());
		assertEquals("level data", read(new File(folder, "download.bin")));
		assertEquals("level data", read(absolute));
		// The first two engine lines are nativeOnCreate and nativeOnResume, so the results start
		// at index 2, one for each download that started.
		assertEquals(Arrays.asList(
				"nativeDownloadResult(true, http://" + address + "/level)",
				"nativeDownloadResult(true, http://" + address + "/level)",
				"nativeDownloadResult(true, http://" + address + "/level)",
				"nativeDownloadResult(false, http://" + address + "/missing)",
				"nativeDownloadResult(false, http://" + address + "/level)"),
				Start.engineLog().subList(2, Start.engineLog().size()));
	}

	@Test
	public void logViewKeepsTheLinesThatFit() {
		TextView view = new TextView(activity);
		// Three lines tall, so the view keeps at most three lines.
		view.layout(0, 0, 400, view.getLineHeight() * 3);

		for (String line : new String[] { "one", "two", "three" })
			activity.appendLogText(line, view);
		assertEquals("one\ntwo\nthree\n", view.getText().toString());
		// A fourth line pushes out the oldest.
		activity.appendLogText("four", view);
		assertEquals("two\nthree\nfour\n", view.getText().toString());
		// An empty string adds no line but still drops the oldest, leaving two.
		activity.appendLogText("", view);
		assertEquals("three\nfour\n", view.getText().toString());
		// Null clears the whole view.
		activity.appendLogText(null, view);
		assertEquals("", view.getText().toString());
	}
}
