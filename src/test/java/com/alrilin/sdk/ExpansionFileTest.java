/*
 * Covers how TheActivity chooses between the game screen and the download screen, based on the
 * main expansion file that Start lays. A file of exactly the expected size is mounted and its
 * folder is handed to the engine. Any other size, or no file, makes the activity bind and start
 * MyDownloaderService and show the download screen, which then follows the state and progress the
 * service reports. With no licence server the service settles in the unlicensed state, which the
 * tests treat as its final answer.
 */
package com.alrilin.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.storage.OnObbStateChangeListener;
import android.os.storage.StorageManager;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.vending.expansion.downloader.DownloadProgressInfo;
import com.google.android.vending.expansion.downloader.IDownloaderClient;
import com.google.android.vending.expansion.downloader.R;
import com.alrilin.stubs.ShadowObbStorageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLog;

import java.io.File;

/** The expansion file: mounted when present, downloaded through the download screen when missing. */
@RunWith(RobolectricTestRunner.class)
public class ExpansionFileTest
{
	private static String text(TheActivity activity, String viewName) {
		return ((TextView) activity.findViewByName(viewName)).getText().toString();
	}

	@Test
	public void presentFileIsMountedAndItsFolderGivenToTheEngine() throws Exception {
		File obb = Start.layExpansionFile(Start.EXPANSION_FILE_SIZE);
		TheActivity activity = Robolectric.buildActivity(TheActivity.class).setup().get();

		assertNotNull(activity.findViewByName("surfaceView1"));
		StorageManager storage = (StorageManager) activity.getSystemService(Context.STORAGE_SERVICE);
		assertTrue(storage.isObbMounted(obb.getAbsolutePath()));
		// The engine gets the same folder that StorageManager reports for the file.
		assertEquals(storage.getMountedObbPath(obb.getAbsolutePath()), activity.getObbMountPath());
		assertTrue(new File(activity.getObbMountPath()).isDirectory());
	}

	@Test
	public void fileOfAnotherSizeCountsAsMissing() throws Exception {
		// One byte short of the expected size is treated as no file at all.
		Start.layExpansionFile(Start.EXPANSION_FILE_SIZE - 1);
		// A missing file makes the activity bind MyDownloaderService, so the bind must resolve.
		Start.hostDownloaderService();
		TheActivity activity = Robolectric.buildActivity(TheActivity.class).setup().get();

		assertNull(activity.findViewByName("surfaceView1"));
		assertNotNull(activity.findViewByName("statusText"));
		// With nothing mounted the path is an empty string, not null.
		assertEquals("", activity.getObbMountPath());
	}

	@Test
	public void missingFileStartsTheDownloadWhichTheLicenceServerRefuses() {
		ServiceController<MyDownloaderService> service = Start.hostDownloaderService();
		TheActivity activity = Robolectric.buildActivity(TheActivity.class).setup().get();

		// peek leaves the start request queued for startRequestedService below.
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService();
		assertEquals(MyDownloaderService.class.getName(), started.getComponent().getClassName());
		Start.startRequestedService(service);

		// No licence server answers, so the service settles on the unlicensed failure, with the
		// progress dashboard hidden and Resume offered.
		assertEquals(activity.getString(R.string.state_failed_unlicensed), text(activity, "statusText"));
		assertEquals(View.GONE, activity.findViewByName("downloaderDashboard").getVisibility());
		assertEquals("Resume", text(activity, "pauseButton"));
	}

	@Test
	public void downloadScreenFollowsTheServiceStateAndProgress() throws Exception {
		ServiceController<MyDownloaderService> service = Start.hostDownloaderService();
		TheActivity activity = Robolectric.buildActivity(TheActivity.class).setup().get();
		Start.startRequestedService(service);

		activity.onDownloadStateChanged(IDownloaderClient.STATE_DOWNLOADING);
		assertEquals(View.VISIBLE, activity.findViewByName("downloaderDashboard").getVisibility());
		ProgressBar bar = activity.findViewByName("progressBar");
		assertFalse(bar.isIndeterminate());

		// The total is 72783938 bytes, half of them done, with 125000 ms left at 512.5 KB/s.
		// 36391969/72783938 is exactly 50%, and the bar holds both counts divided by 256 and
		// truncated, giving 284312 and 142156. Megabytes are the counts over 1048576 to two
		// places, and 125 s shows as 2:05.
		activity.onDownloadProgress(new DownloadProgressInfo(72783938L, 36391969L, 125000L, 512.5f));
		assertEquals("50%", text(activity, "progressAsPercentage"));
		assertEquals(284312, bar.getMax());
		assertEquals(142156, bar.getProgress());
		assertEquals("34.71MB / 69.41MB", text(activity, "progressAsFraction"));
		assertEquals("512.50 KB/s", text(activity, "progressAverageSpeed"));
		assertEquals("Time remaining: 2:05", text(activity, "progressTimeRemaining"));

		// Pause and continue reach the service, which answers with its state.
		Button pause = activity.findViewByName("pauseButton");
		pause.performClick();
		// The label flips at once; the service's new state arrives only after the looper runs.
		assertEquals("Resume", pause.getText().toString());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(activity.getString(R.string.state_paused_by_request), text(activity, "statusText"));
		pause.performClick();
		assertEquals("Pause", pause.getText().toString());
		shadowOf(Looper.getMainLooper()).idle();
		// Continuing makes the service try again, and it is refused once more.
		assertEquals(activity.getString(R.string.state_failed_unlicensed), text(activity, "statusText"));

		activity.onDownloadStateChanged(IDownloaderClient.STATE_PAUSED_NEED_CELLULAR_PERMISSION);
		View cellMessage = activity.findViewByName("approveCellular");
		// This state asks the user to allow the download over mobile data.
		assertEquals(View.VISIBLE, cellMessage.getVisibility());
		activity.findViewByName("resumeOverCellular").performClick();
		assertEquals(View.GONE, cellMessage.getVisibility());
		shadowOf(Looper.getMainLooper()).idle();
		// Approving sets download flag 1 on the service, which logs it, and the retry again ends
		// unlicensed.
		assertTrue(ShadowLog.getLogsForTag("DownloaderService").stream().anyMatch(item -> item.msg.equals("Download flags: 1")));
		assertEquals(activity.getString(R.string.state_failed_unlicensed), text(activity, "statusText"));

		// The full-size file must exist before the completed state arrives, since that state
		// mounts it and swaps in the game screen.
		Start.layExpansionFile(Start.EXPANSION_FILE_SIZE);
		activity.onDownloadStateChanged(IDownloaderClient.STATE_COMPLETED);
		assertTrue(new File(activity.getObbMountPath()).isDirectory());
		assertNull(activity.findViewByName("statusText"));
		Start.emitSurface(activity, 1280, 720);
		// RGBA_8888 from emitSurface reaches the engine as format 1.
		assertEquals("surfaceChanged(1, 1280, 720)", Start.engineLog().get(Start.engineLog().size() - 1));
	}

	/**
	 * A device that cannot mount the file, as with a damaged one: it tells the listener and mounts
	 * nothing. An app still asking 20 seconds later does not respond, and that fails the test.
	 */
	@Implements(StorageManager.class)
	public static class ShadowUnmountableStorageManager extends ShadowObbStorageManager {
		/**
		 * 0 means mountObb was never called, which keeps the timeout check off.
		 */
		private long mountAskedAt = 0;

		@Implementation
		@Override
		protected boolean mountObb(String rawPath, String key, OnObbStateChangeListener listener) {
			mountAskedAt = System.currentTimeMillis();
			// The failure is reported before mountObb returns true.
			listener.onObbStateChange(rawPath, OnObbStateChangeListener.ERROR_COULD_NOT_MOUNT);
			return true;
		}

		@Implementation
		@Override
		protected boolean isObbMounted(String rawPath) {
			// Any poll more than 20 s after the mount request fails the run, so the app must stop
			// waiting once it has been told of the error.
			if (mountAskedAt != 0 && System.currentTimeMillis() - mountAskedAt > 20000)
				throw new AssertionError("The app still waits for the mount");
			return false;
		}
	}

	@Test
	@Config(shadows = ShadowUnmountableStorageManager.class)
	public void fileThatCannotBeMountedStillStartsTheGame() throws Exception {
		Start.layExpansionFile(Start.EXPANSION_FILE_SIZE);
		TheActivity activity = Robolectric.buildActivity(TheActivity.class).setup().get();

		assertNotNull(activity.findViewByName("surfaceView1"));
		// The game starts without a mount folder and passes an empty path.
		assertEquals("", activity.getObbMountPath());
		// nativeOnResume as the second engine line shows the activity resumed normally after
		// nativeOnCreate.
		assertEquals("nativeOnResume()", Start.engineLog().get(1));
	}
}
