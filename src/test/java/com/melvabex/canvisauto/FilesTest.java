/*
 * Drives the app through script lines and checks the files its commands leave in the temporary
 * storage folder. MEMORY.DAT holds analog values as 4-byte big-endian ints and feeds them back on
 * a new load. Record, write, formatted write and erase commands produce the expected text. A CSV
 * table lookup interpolates, and passes its input through when it fails.
 */
package com.melvabex.canvisauto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FilesTest {

	/**
	 * A new folder per test, handed to App.launch as storage, so files from one test do not reach
	 * the next.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private final int[] a = Script.ScriptAnalog;

	@Test
	public void memoryKeepsValuesAcrossANewLoad() throws Exception {
		App app = App.launch(folder.getRoot());
		app.run("SET 1", "CST 1 1234", "MEM 1 1 2 2 5", "CST 3 9", "CST 4 77", "MMX 4 1 3 5 3");
		assertEquals(1234, a[2]);
		assertEquals(77, a[5]);
		try (DataInputStream in = new DataInputStream(new FileInputStream(Storage.GetFilePath("MEMORY.DAT")))) {
			// The int after 5 * 4 = 20 bytes holds 1234; the next skip lands at byte 36, the int
			// holding 77.
			in.skipBytes(5 * 4);
			assertEquals(1234, in.readInt());
			in.skipBytes(3 * 4);
			assertEquals(77, in.readInt());
		}

		// A new load reads MEMORY.DAT again; without a rising edge nothing is written.
		try (RandomAccessFile file = new RandomAccessFile(Storage.GetFilePath("MEMORY.DAT"), "rw")) {
			// Byte 36 is the slot that held 77, so the 88 written here shows that a[5] comes from
			// the file on the next load.
			file.seek(9 * 4);
			file.writeInt(88);
		}
		app.run("CST 1 1", "MEM 1 10 2 11 5", "CST 3 9", "MMX 1 10 3 5 12");
		assertEquals(1234, a[2]);
		assertEquals(88, a[5]);
	}

	@Test
	public void recordWriteAndFormatAppendAndEraseEmpties() throws Exception {
		App app = App.launch(folder.getRoot());
		// LOG.TXT starts as "x", so the expected "xa\nb=42,7\n" shows that both WRT and WFM
		// append, and that the script's backslash-n becomes a newline.
		App.write("LOG.TXT", "x".getBytes(StandardCharsets.US_ASCII));
		App.write("OLD.TXT", "old".getBytes(StandardCharsets.US_ASCII));
		app.run("SET 1", "CST 1 42", "CST 2 7", "REC 1 1 2 SPEED", "WRT 1 3 LOG.TXT a\\nb",
			"WFM 1 1 2 1 1 4 LOG.TXT =%d,%d\\n", "ERS 1 5 OLD.TXT");
		app.frame(16);

		String record = App.read("RECORD.CSV");
		LocalDate today = LocalDate.now();
		assertTrue(record, record.matches("Date,\\d+:\\d\\d:\\d\\d," + today.getMonthValue() + "-"
			+ today.getDayOfMonth() + "-" + today.getYear() + "\r?\nSPEED,(?s).*"));
		assertTrue(record, record.matches("(?s).*\nSPEED,\\d+:\\d\\d:\\d\\d,42\r?\n"));
		assertEquals("xa\nb=42,7\n", App.read("LOG.TXT"));
		assertEquals(0, Storage.GetFilePath("OLD.TXT").length());
	}

	@Test
	public void tableInterpolatesBetweenRowsAndPassesInputWithoutFileOrOnABadRow() throws Exception {
		App app = App.launch(folder.getRoot());
		App.write("TABLE.CSV", "0,0\n10,100\n20,400\n".getBytes(StandardCharsets.US_ASCII));
		App.write("BLANK.CSV", "0,0\n\n20,400\n".getBytes(StandardCharsets.US_ASCII));
		app.run("CST 1 15", "TBL 1 2 3 TABLE.CSV", "TBL 1 4 5 NONE.CSV", "TBL 1 6 7 BLANK.CSV");
		// 15 lies between rows 10 and 20: 100 + (15 - 10) * (400 - 100) / (20 - 10) = 250.
		assertEquals(250, a[2]);
		assertEquals(15, a[3]);
		assertEquals(15, a[4]);
		// A row that is not two numbers fails the lookup as a missing file does.
		assertEquals(15, a[6]);
	}
}
