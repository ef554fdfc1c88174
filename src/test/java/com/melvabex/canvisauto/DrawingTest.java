/*
 * Checks drawing commands by their effect on script state rather than on pixels. TXT and VAL set
 * their flags only on the current page, VAL leaves its text in Script.WorkString, and BAK, BMP and
 * SPR load a bitmap from storage. Each test launches App, runs a user script and asserts after
 * frames.
 */
package com.melvabex.canvisauto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DrawingTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private final boolean[] b = Script.ScriptBoolean;
	private final int[] a = Script.ScriptAnalog;

	@Test
	public void textAndValueSetTheirFlagsOnlyOnTheirPage() throws Exception {
		App app = App.launch(folder.getRoot());
		// With boolean 8 false, MUX gives constant 1 to analog 5 and PGE shows page 1. Setting
		// boolean 8 later switches to page 2.
		app.run("SET 1", "CST 9 1", "CST 10 2", "MUX 8 9 10 5", "PGE 5 0",
			"TXT 1 2 0 0 2 65535 0 TWO", "TXT 1 3 0 0 1 65535 0 ONE",
			"TXT 1 20 0 0 1 65535 0 " + "x".repeat(150), "VAL 6 1 4 7 0 40 2 64 65535 0");
		assertEquals(1, Script.CurrentPage);
		assertFalse(b[2]);
		assertTrue(b[3]);
		// A line longer than a command holds is cut at its end.
		assertTrue(b[20]);
		// VAL is on page 2, so its flag stays clear on page 1.
		assertFalse(b[4]);

		b[8] = true;
		a[6] = 12;
		app.frame(16);
		assertEquals(2, Script.CurrentPage);
		assertTrue(b[2]);
		assertFalse(b[3]);
		assertTrue(b[4]);
		// On page 2, VAL copies analog 6 into analog 7.
		assertEquals(12, a[7]);
	}

	private String value(App app, int value, int flags) throws Exception {
		app.run("SET 1", "CST 10 " + value, "VAL 10 1 2 11 0 0 0 96 65535 " + flags);
		return Script.WorkString.toString();
	}

	@Test
	public void valueFormatsLeadingZerosAndDecimals() throws Exception {
		App app = App.launch(folder.getRoot());
		int leadingZeros = 0x20000;
		// Worked: 2 << 18 is 0x80000, which asks for two decimals, so 105 shows as "  1.05". The
		// bit 0x20000 pads with zeros.
		int twoDecimals = 2 << 18;
		assertEquals("    42", value(app, 42, 0));
		assertEquals("000042", value(app, 42, leadingZeros));
		assertEquals("  1.05", value(app, 105, twoDecimals));
		assertEquals("  0.07", value(app, 7, twoDecimals));
		assertEquals(" -1.50", value(app, -150, twoDecimals));
		// Three decimals, 3 << 18, turn 12345 into "12.345", which fills the six places.
		assertEquals("12.345", value(app, 12345, 3 << 18));
	}

	@Test
	public void bitmapsLoadFromStorageWithTheirSizeAndSpritesPackTheirIndex() throws Exception {
		App app = App.launch(folder.getRoot());
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		App.write("BG.PNG", png.toByteArray());

		app.run("SET 1", "CST 1 3", "CST 2 2", "BAK 1 0 0 BG.PNG", "BMP 1 0 5 5 0 BG.PNG",
			"SPR 1 1 2 0 3 0 0 8 8 0 BG.PNG");

		Texture background = Script.BackgroundTexture;
		assertEquals("BG.PNG", background.mName);
		assertEquals(40, background.mWidth);
		assertEquals(30, background.mHeight);
		// The lookup by name returns the same Texture that BAK loaded, not a new one.
		assertSame(background, Script.GetTextureAsset(new StringBuilder("BG.PNG")));
		// Worked: the constants 2 and 3 pack to (2 << 16) | 3 = 131075.
		assertEquals((2 << 16) | 3, a[3]);
	}
}
