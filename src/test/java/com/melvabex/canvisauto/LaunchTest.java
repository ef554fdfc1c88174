/*
 * Launches the app on an empty temporary storage folder and checks the state the start script
 * leaves: display size, font size, CAN address, a created MEMORY.DAT and, after one frame, a drawn
 * flag.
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
public class LaunchTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void launchOpensStartScriptLoadsFontsAndRunsFrames() throws Exception {
		App app = App.launch(folder.getRoot());

		assertTrue(Script.ScriptOpened);
		assertFalse(Script.UserScript);
		assertEquals(800, Script.ScriptDisplayWidth);
		assertEquals(480, Script.ScriptDisplayHeight);
		assertEquals(256, Font.largeFont.mWidth);
		assertEquals(384, Font.largeFont.mHeight);
		assertEquals("127.0.0.1", CAN.connectAddress);
		// The folder starts empty, so the file exists only because launch created it.
		assertTrue(Storage.GetFilePath("MEMORY.DAT").isFile());

		app.frame(16);
		// START.CSC's TXT sets its state flag when it draws.
		assertTrue(Script.ScriptBoolean[2]);
	}
}
