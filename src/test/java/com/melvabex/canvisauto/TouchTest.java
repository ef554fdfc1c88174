/*
 * Sends Android touch events to the app's view. It checks that screen coordinates are scaled into
 * script coordinates, and that the touch and capture commands react to presses inside and outside
 * their box.
 */
package com.melvabex.canvisauto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TouchTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private final boolean[] b = Script.ScriptBoolean;

	private static void touch(App app, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		app.view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
	}

	@Test
	public void touchMapsToScriptCoordinatesAndCaptureReportsTheRelease() throws Exception {
		// A 1080x1920 screen showing a 540x960 script: screen pixels halve.
		App app = App.launch(folder.getRoot());
		app.run("#RES 540,960", "TCH 1 90 140 0 20 20", "TCC 2 3 90 140 0 20 20");

		touch(app, MotionEvent.ACTION_DOWN, 200, 300);
		assertEquals(100, Script.CalTouchX);
		assertEquals(150, Script.CalTouchY);
		app.frames(2, 16);
		// While the press lasts, b[1] and b[3] are true, and b[2], the release report, stays
		// false.
		assertTrue(b[1]);
		assertTrue(b[3]);
		assertFalse(b[2]);

		touch(app, MotionEvent.ACTION_UP, 200, 300);
		app.frame(16);
		// The release shows on b[2] for one frame after the up event, then clears together with
		// b[1].
		assertTrue(b[2]);
		app.frame(16);
		assertFalse(b[1]);
		assertFalse(b[2]);

		// A press outside the box is neither a touch nor a capture.
		touch(app, MotionEvent.ACTION_DOWN, 400, 600);
		// (400, 600) halves to (200, 300), outside the box that held (100, 150).
		app.frames(2, 16);
		assertFalse(b[1]);
		assertFalse(b[3]);
		touch(app, MotionEvent.ACTION_UP, 400, 600);
		app.frame(16);
		assertFalse(b[2]);
	}
}
