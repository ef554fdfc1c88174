package com.melvabex.canvisauto;

import static org.junit.Assert.assertEquals;

import java.nio.charset.StandardCharsets;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ExeTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void exeRunsTheNextScriptFromItsFirstPass() throws Exception {
		App app = App.launch(folder.getRoot());
		App.write("T.CSV", "0,77\n".getBytes(StandardCharsets.US_ASCII));
		App.write("NEXT.CSC", "TBL 1 2 3 T.CSV\nINC 6 6\n".getBytes(StandardCharsets.US_ASCII));
		app.run("EXE 150 NEXT.CSC");

		// The switch happens after a whole pass of the first script; then NEXT.CSC runs twice.
		Script.ScriptBoolean[150] = true;
		app.frames(3, 16);
		// TBL reads a table with an unchanged input only on the first pass.
		assertEquals(77, Script.ScriptAnalog[2]);
		assertEquals(2, Script.ScriptAnalog[6]);
	}
}
