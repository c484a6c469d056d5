/*
 * Starts TheActivity with the expansion file laid, so the game screen comes up, then drives it as
 * the system would and checks what reached the engine through Start.engineLog. The first two
 * engine lines are nativeOnCreate and nativeOnResume from setup, so later checks slice the log
 * past them. Input events are built by a helper that numbers pointer ids from 10 and can add Z and
 * RZ axis values.
 */
package com.alrilin.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

/** The game screen: start, lifecycle, input, the dialogs and openUri, with the expansion file present. */
@RunWith(RobolectricTestRunner.class)
public class TheActivityTest
{
	private ActivityController<TheActivity> controller;
	private TheActivity activity;

	@Before
	public void startGame() throws Exception {
		Start.layExpansionFile(Start.EXPANSION_FILE_SIZE);
		// setup runs create, start and resume, and makes the activity visible.
		controller = Robolectric.buildActivity(TheActivity.class).setup();
		activity = controller.get();
	}

	@Test
	public void startShowsTheGameScreenAndRunsItsLifecycleThroughTheEngine() {
		assertTrue(activity.findViewByName("surfaceView1").isShown());
		// The game runs with the navigation bar hidden.
		assertTrue((activity.getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) != 0);
		View splash = activity.findViewByName("imageView1");
		assertTrue(splash.isShown());
		assertEquals(Arrays.asList("nativeOnCreate()", "nativeOnResume()"), Start.engineLog());

		Start.emitSurface(activity, 800, 480);
		// Only checks that both surface calls arrived, with RGBA_8888 as format 1, not their
		// position in the log.
		assertTrue(Start.engineLog().containsAll(Arrays.asList("surfaceCreated()", "surfaceChanged(1, 800, 480)")));

		TheActivity.hideSplashScreen();
		// The splash is hidden as INVISIBLE, so it keeps its place in the layout.
		assertEquals(View.INVISIBLE, splash.getVisibility());

		controller.pause().resume().pause().stop();
		// Index 4 skips create, resume and the two surface lines; each lifecycle step sends one
		// call.
		assertEquals(Arrays.asList("nativeOnPause()", "nativeOnResume()", "nativeOnPause()", "nativeOnStop()"),
				Start.engineLog().subList(4, 8));
	}

	private static MotionEvent touch(int action, int source, float[][] pointers) {
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[pointers.length];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[pointers.length];
		for (int i = 0; i < pointers.length; i++) {
			properties[i] = new MotionEvent.PointerProperties();
			properties[i].id = 10 + i;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = pointers[i][0];
			coords[i].y = pointers[i][1];
			if (pointers[i].length > 2) {
				coords[i].setAxisValue(MotionEvent.AXIS_Z, pointers[i][2]);
				coords[i].setAxisValue(MotionEvent.AXIS_RZ, pointers[i][3]);
			}
		}
		// Down and event time 0, no meta or button state, precision 1 on both axes, no edge flags,
		// device id 0 and flags 0.
		return MotionEvent.obtain(0, 0, action, pointers.length, properties, coords, 0, 0, 1, 1, 0, 0, source, 0);
	}

	@Test
	public void inputReachesTheEngine() {
		float[][] twoFingers = { { 1, 2 }, { 3, 4 } };
		// A move reports every pointer, each with action 2 (ACTION_MOVE) and its own id.
		activity.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, InputDevice.SOURCE_TOUCHSCREEN, twoFingers));
		// Pointer index 1 in the action bits makes a pointer-up for id 11 alone, sent as action 6.
		activity.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
				InputDevice.SOURCE_TOUCHSCREEN, twoFingers));

		// KEYCODE_BUTTON_A is 96; down and up reach the engine as 0 and 1.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_A));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BUTTON_A));
		// Volume keys return false, so the system keeps them, and they send nothing to the engine.
		assertFalse(activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
		assertFalse(activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN)));

		float[][] sticks = { { 0.5f, 0.25f, -0.75f, 1 } };
		// One joystick event gives two sticks, X and Y as stick 0 and Z and RZ as stick 1, each
		// with its second axis negated, so 0.25 becomes -0.25 and 1 becomes -1.00.
		activity.dispatchGenericMotionEvent(touch(MotionEvent.ACTION_MOVE, InputDevice.SOURCE_JOYSTICK, sticks));
		// The same motion from a mouse never reaches the engine.
		activity.dispatchGenericMotionEvent(touch(MotionEvent.ACTION_MOVE, InputDevice.SOURCE_MOUSE, sticks));

		assertEquals(Arrays.asList(
				"nativeOnTouch(10, 2, 1.00, 2.00)", "nativeOnTouch(11, 2, 3.00, 4.00)",
				"nativeOnTouch(11, 6, 3.00, 4.00)",
				"nativeOnKey(0, 0, 96)", "nativeOnKey(0, 1, 96)",
				"nativeOnJoystickMove(0, 0.50, -0.25)", "nativeOnJoystickMove(1, -0.75, -1.00)"),
				Start.engineLog().subList(2, Start.engineLog().size()));
	}

	/** Presses a button of the dialog last shown, and returns the dialog. */
	private static AlertDialog press(int button) {
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		dialog.getButton(button).performClick();
		// Idling runs the work the click posted to the main looper.
		shadowOf(Looper.getMainLooper()).idle();
		return dialog;
	}

	@Test
	public void quitDialogNoSendsTheTaskBackAndCancelClosesIt() {
		activity.onBackPressed();
		press(DialogInterface.BUTTON_NEGATIVE);
		// No on the quit dialog moves the task to the back.
		assertTrue(shadowOf(activity).isTaskMovedToBack());

		activity.onBackPressed();
		assertFalse(press(DialogInterface.BUTTON_NEUTRAL).isShowing());
	}

	@Test
	public void assertDialogSendsThePressedButtonToTheEngine() {
		for (int button : new int[] { DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_NEUTRAL }) {
			activity.showAssertDialog("index out of range");
			press(button);
		}
		// The engine gets each button's own constant: -1, -2 and -3 for positive, negative and
		// neutral.
		assertEquals(Arrays.asList("nativeAssertResult(-1)", "nativeAssertResult(-2)", "nativeAssertResult(-3)"),
				Start.engineLog().subList(2, 5));
	}

	@Test
	public void openUriStartsAViewIntent() {
		assertTrue(TheActivity.openUri("https://example.org/help"));
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		// The true return comes with an ACTION_VIEW intent started for the same Uri.
		assertEquals(Uri.parse("https://example.org/help"), intent.getData());
	}
}
