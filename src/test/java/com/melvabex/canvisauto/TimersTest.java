/*
 * Checks the timing commands by feeding fixed frame lengths. It covers a repeating timer and
 * on/off delays, up/down counters that roll over or clamp, and a timed counter with load and
 * reset. It also checks clock and calendar commands read from Script.calendar.
 */
package com.melvabex.canvisauto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.time.LocalDate;
import java.util.Calendar;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TimersTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private final boolean[] b = Script.ScriptBoolean;
	private final int[] a = Script.ScriptAnalog;

	@Test
	public void timerAndDelaysCountFrameTime() throws Exception {
		App app = App.launch(folder.getRoot());
		app.run("TMR 1 1 100", "DLN 10 11 2 100", "DLF 12 13 3 100");
		b[10] = true;
		b[12] = true;

		// Commands see the time of the frame before, so three frames of 40 ms make 80 ms.
		app.frames(3, 40);
		// At 80 ms neither the timer nor the on-delay has reached 100 ms, while the off-delay
		// output follows its true input.
		assertFalse(b[1]);
		assertFalse(b[11]);
		assertTrue(b[13]);
		b[12] = false;

		app.frame(40);
		// 120 ms: the timer fires and keeps the 20 ms over; the on-delay is reached.
		assertTrue(b[1]);
		assertEquals(20, a[1]);
		assertTrue(b[11]);
		assertTrue(b[13]);

		app.frame(40);
		assertFalse(b[1]);
		assertTrue(b[13]);
		app.frame(40);
		// After release the off-delay sees 40, 80 and then 120 ms, so it lets go only at the third
		// frame, past 100 ms.
		assertFalse(b[13]);

		b[10] = false;
		app.frame(40);
		assertFalse(b[11]);
		assertEquals(0, a[2]);
	}

	@Test
	public void counterRollsOverOrClampsAndTimedCounterLoadsAndResets() throws Exception {
		App app = App.launch(folder.getRoot());
		app.run("CNT 20 21 22 23 5 6 24 7 2 0", "CNT 20 21 22 23 5 8 26 9 2 1",
			"TCT 30 31 10 11 12 0 100 0", "VER 40 41");
		for (int i = 0; i < 3; i++) {
			b[20] = true;
			app.frame(16);
			b[20] = false;
			app.frame(16);
		}
		// Three rising edges on b[20] with a limit of 2: the rolling counter goes 1, 2, 0, while
		// the clamping one stops at 2.
		assertEquals(0, a[6]);
		assertEquals(2, a[8]);

		b[21] = true;
		app.frame(16);
		// A count down from 0 wraps to 2 on the rolling counter; the clamped one drops from 2 to
		// 1.
		assertEquals(2, a[6]);
		assertEquals(1, a[8]);

		a[5] = 1;
		b[23] = true;
		app.frame(16);
		// b[23] loads a[5] = 1; b[22] then resets the count to 0.
		assertEquals(1, a[6]);
		b[23] = false;
		b[22] = true;
		app.frame(16);
		assertEquals(0, a[6]);

		app.run("TCT 30 31 10 11 12 0 100 0", "VER 40 41");
		app.frame(150);
		app.frame(100);
		app.frame(0);
		assertEquals(2, a[11]);
		a[10] = 7;
		b[31] = true;
		app.frame(16);
		assertEquals(7, a[11]);
		b[30] = true;
		app.frame(16);
		assertEquals(0, a[11]);

		assertEquals(1, a[40]);
		assertEquals(7, a[41]);
	}

	@Test
	public void clockAndCalendarReadTheScriptCalendar() throws Exception {
		App app = App.launch(folder.getRoot());
		app.run("CLK 1 2 3", "CAL 4 5 6");
		assertEquals(Script.calendar.get(Calendar.HOUR_OF_DAY), a[1]);
		assertEquals(Script.calendar.get(Calendar.MINUTE), a[2]);
		assertEquals(Script.calendar.get(Calendar.SECOND), a[3]);
		// Compared with LocalDate's 1-based month rather than Calendar.MONTH, which starts at 0.
		assertEquals(LocalDate.now().getMonthValue(), a[4]);
		assertEquals(Script.calendar.get(Calendar.DAY_OF_MONTH), a[5]);
		assertEquals(Calendar.getInstance().get(Calendar.YEAR), a[6]);
	}
}
