/*
 * Runs boolean gate, edge and arithmetic commands on the shared Script register arrays. It checks
 * their outputs right after the script runs, then again after further frames for commands that
 * keep state between frames.
 */
package com.melvabex.canvisauto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LogicTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private final boolean[] b = Script.ScriptBoolean;
	private final int[] a = Script.ScriptAnalog;

	@Test
	public void gatesAndEdgeCommands() throws Exception {
		App app = App.launch(folder.getRoot());
		app.run("SET 1", "CLR 2",
			"AND2 1 2 10", "OR2 1 2 11", "NAND 1 2 12", "NOR 1 2 13", "XOR 1 2 14", "NOT 2 15",
			"SRT 1 2 16", "BUF 1 1 17", "PLS 1 18 19", "TOG 5 22 23", "DLC 1 25 26");

		assertFalse(b[10]);
		assertTrue(b[11]);
		assertTrue(b[12]);
		assertFalse(b[13]);
		assertTrue(b[14]);
		assertTrue(b[15]);
		assertTrue(b[16]);
		assertTrue(b[17]);
		assertTrue(b[18]);
		assertFalse(b[22]);
		assertFalse(b[25]);

		// A false-to-true change on b[5] is the rising edge TOG needs.
		b[5] = true;
		app.frame(16);
		// PLS pulses once; TOG toggles on a rising edge; DLC delays by one frame.
		assertFalse(b[18]);
		assertTrue(b[22]);
		assertTrue(b[25]);

		app.frame(16);
		assertTrue(b[22]);
		// Dropping b[5] for a frame and raising it again makes a second edge, which turns b[22]
		// back off.
		b[5] = false;
		app.frame(16);
		b[5] = true;
		app.frame(16);
		assertFalse(b[22]);
	}

	@Test
	public void arithmeticAndConversionCommands() throws Exception {
		App app = App.launch(folder.getRoot());
		app.run("SET 1", "CST 1 7", "CST 2 3", "CST 3 0", "CST 4 -5", "CST 15 99", "CST 16 99",
			"ADD 1 2 10", "SUB 1 2 11", "MUL 1 2 12", "DIV 1 2 13", "MOD 1 2 14",
			"DIV 1 3 15", "MOD 1 3 16", "POW 1 2 17", "ABS 4 18", "INC 1 19", "DEC 1 20",
			"MUX 1 1 2 21", "AVG 1 22 23 2", "BND 1 2 24", "BOR 1 2 25", "BXR 1 2 26",
			"BTI 1 2 1 2 27", "ITB 27 28 29 30 31", "ITB 4 36 37 38 39",
			"TBT 1 40 41 42 43 44 45 46 47", "TBY 40 41 42 43 44 45 46 47 32",
			"DCD 2 50 51 52 53 54 55 56 57 58 59", "ENC 50 51 52 53 54 55 56 57 58 59 33",
			"BUA 1 1 34", "BUA 2 70 35",
			"CNC 2 1 2 3 4 5 6 7 8 60 80 81 82 83 84 85 86 87",
			"EQU 1 1 61", "NEQ 1 2 62", "LES 2 1 63", "LSQ 1 1 64", "GRT 1 2 65", "GTQ 2 1 66");

		assertEquals(10, a[10]);
		assertEquals(4, a[11]);
		assertEquals(21, a[12]);
		assertEquals(2, a[13]);
		assertEquals(1, a[14]);
		// Division and modulo by a[3] = 0 give 0; the 99 preset shows the outputs were written.
		assertEquals(0, a[15]);
		assertEquals(0, a[16]);
		assertEquals(343, a[17]);
		assertEquals(5, a[18]);
		assertEquals(8, a[19]);
		assertEquals(6, a[20]);
		assertEquals(3, a[21]);
		assertEquals(0, a[22]);
		assertEquals(7, a[23]);
		assertEquals(3, a[24]);
		assertEquals(7, a[25]);
		assertEquals(4, a[26]);
		// BTI fills bytes from the lowest up: 7, 3, 7, 3 gives 0x03070307, and ITB splits it back
		// in the same order.
		assertEquals(0x03070307, a[27]);
		assertEquals(7, a[28]);
		assertEquals(3, a[29]);
		assertEquals(7, a[30]);
		assertEquals(3, a[31]);
		// a[4] = -5 is 0xFFFFFFFB, so its lowest byte is 0xFB and its highest 0xFF.
		assertEquals(0xFB, a[36]);
		assertEquals(0xFF, a[39]);
		// 7 is binary 111, written lowest bit first into b[40] to b[42].
		assertTrue(b[40] && b[41] && b[42] && !b[43]);
		assertEquals(7, a[32]);
		// DCD sets the flag at offset a[2] = 3 from b[50], which is b[53]; ENC turns that offset
		// back into 3.
		assertTrue(b[53] && !b[52]);
		assertEquals(3, a[33]);
		assertEquals(7, a[34]);
		assertEquals(0, a[35]);
		assertTrue(b[60]);
		assertEquals(7, a[80]);
		// 7 == 7, 7 != 3, 3 < 7, 7 <= 7 and 7 > 3 hold; 3 >= 7 does not.
		assertTrue(b[61] && b[62] && b[63] && b[64] && b[65]);
		assertFalse(b[66]);

		app.frame(16);
		// The average moves a quarter of the way; CNC reports no change once copied.
		assertEquals(1, a[22]);
		assertEquals(13, a[23]);
		assertFalse(b[60]);
	}
}
