/*
 * Holds the host-side helpers that every test here shares: laying the expansion file, hosting
 * MyDownloaderService, raising the game surface and reading what the engine was told. Engine calls
 * are read as log lines under one tag, in call order. Its own start method prints the visible view
 * tree and those lines.
 */
package com.alrilin.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.graphics.PixelFormat;
import android.os.Environment;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSurfaceView;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;

/**
 * The start: Robolectric starts TheActivity as Android starts the launcher activity, doing only the
 * host's part, then the screen is printed. With -Dobb=true an expansion file of the expected size
 * is laid first, so the game screen starts; without it the download screen does. Not part of the
 * test run; the tests use its host helpers.
 */
@RunWith(RobolectricTestRunner.class)
public class Start
{
	/**
	 * The log tag under which each engine call appears as one line.
	 */
	static final String ENGINE_TAG = "ShineEngine";
	/**
	 * The only size that counts as present; any other size is treated as missing.
	 */
	public static final long EXPANSION_FILE_SIZE = 72783938L;

	/** Lays a sparse main expansion file of the given size in the device's OBB folder for the package. */
	public static File layExpansionFile(long size) throws IOException {
		Application app = RuntimeEnvironment.getApplication();
		File folder = new File(Environment.getExternalStorageDirectory(), "Android/obb/" + app.getPackageName());
		folder.mkdirs();
		File file = new File(folder, "main.6." + app.getPackageName() + ".obb");
		try (RandomAccessFile raf = new RandomAccessFile(file, "rw")) {
			// setLength grows the file to the full size without writing its bytes.
			raf.setLength(size);
		}
		return file;
	}

	/** The host's part: binding MyDownloaderService reaches a created service. */
	static ServiceController<MyDownloaderService> hostDownloaderService() {
		Application app = RuntimeEnvironment.getApplication();
		// create runs onCreate, and the binder from onBind is what every later bind to the service
		// receives.
		ServiceController<MyDownloaderService> service = Robolectric.buildService(MyDownloaderService.class).create();
		shadowOf(app).setComponentNameAndServiceForBindService(
				new ComponentName(app, MyDownloaderService.class), service.get().onBind(null));
		return service;
	}

	/** The host's part: the service that the app asked for is started. */
	static void startRequestedService(ServiceController<MyDownloaderService> service) {
		// Delivers the queued start request with flags 0 and start id 1, then idles the main
		// looper so that the state the service posts reaches the activity.
		service.withIntent(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()).startCommand(0, 1);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The host's part: the game surface is created at the given size, as the window shows it. */
	static void emitSurface(TheActivity activity, int width, int height) {
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) activity.findViewByName("surfaceView1")).getFakeSurfaceHolder();
		// Every registered callback hears surfaceCreated before the size change, as the window
		// orders them.
		for (SurfaceHolder.Callback callback : holder.getCallbacks())
			callback.surfaceCreated(holder);
		// RGBA_8888 reaches the engine as format 1.
		holder.emitSurfaceChanged(PixelFormat.RGBA_8888, width, height);
	}

	/** What reached the engine, one line a call. */
	public static List<String> engineLog() {
		List<String> lines = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(ENGINE_TAG))
			lines.add(item.msg);
		return lines;
	}

	@Test
	public void start() throws IOException {
		// Reads the obb system property, which is false when unset.
		boolean withObb = Boolean.getBoolean("obb");
		if (withObb)
			layExpansionFile(EXPANSION_FILE_SIZE);
		// Hosted either way, so that the bind made for a missing file resolves.
		ServiceController<MyDownloaderService> service = hostDownloaderService();

		TheActivity activity = Robolectric.buildActivity(TheActivity.class).setup().get();
		if (withObb)
			emitSurface(activity, 1280, 720);
		else
			startRequestedService(service);

		System.out.println("== screen");
		// Child 0 of the content frame is the root of the layout the activity set.
		printView(((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0), "");
		System.out.println("== engine");
		for (String line : engineLog())
			System.out.println(line);
		if (withObb)
			System.out.println("== OBB mount folder: " + activity.getObbMountPath());
	}

	private static void printView(View view, String indent) {
		// A hidden view is skipped together with all its children.
		if (!view.isShown())
			return;
		// Views without an id print as (no id) instead of failing the name lookup.
		String id = view.getId() == View.NO_ID ? "(no id)" : view.getResources().getResourceEntryName(view.getId());
		String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
		System.out.println(indent + id + " " + view.getClass().getSimpleName() + text);
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				printView(((ViewGroup) view).getChildAt(i), indent + "  ");
	}
}
