/*
 * Builds code files with CodeFile, writes them to storage and loads them through a user script
 * whose first line is #CODE, using App. Results are read from the analog array, from the memory
 * buffer of the loaded code script, from storage files and from the log. The tests cover
 * arithmetic with locals and method calls, file library calls, CAN frames sent and received by
 * code, a fault on an unknown opcode, a missing code file, and EXE leaving a script.
 */
package com.melvabex.canvisauto;

import static com.melvabex.canvisauto.CodeFile.analog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class CodeScriptTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private final int[] a = Script.ScriptAnalog;

	/** Adds one to an analog value. */
	private static CodeFile.Method count(CodeFile.Method method, int n) {
		return method.load(analog(n)).op(56).store(analog(n));
	}

	/**
	 * Reads text from the loaded code script's memory buffer; the heap addresses given to
	 * CodeFile.heap index this buffer.
	 */
	private static String string(int address, int length) {
		return new String(Support.mCodeScript.memoryBuffer, address, length, StandardCharsets.US_ASCII);
	}

	private void load(App app, byte[] code, String... lines) throws Exception {
		App.write("CODE.BIN", code);
		// Copies into an array one longer than lines, so the #CODE line comes first and arraycopy
		// fills the slots after it.
		String[] script = Arrays.copyOf(new String[] {"#CODE CODE.BIN"}, lines.length + 1);
		System.arraycopy(lines, 0, script, 1, lines.length);
		app.run(script);
	}

	@Test
	public void methodsRunWithArithmeticCallsLocalsAndLibraryCalls() throws Exception {
		App app = App.launch(folder.getRoot());
		ShadowLog.clear();

		// Method 2 sums n + (n - 1) + ... + 1 in a local and returns it.
		CodeFile.Method sum = new CodeFile.Method(8, 1);
		sum.push(0).storeLocal(4);
		// The loop start position that the final jump targets. Jump writes target minus its own
		// position, so this backward jump gets a negative two-byte offset.
		int loop = sum.position();
		sum.loadLocal(4).loadLocal(0).op(33).storeLocal(4);
		sum.loadLocal(0).op(57).storeLocal(0);
		sum.loadLocal(0).jump(82, loop);
		sum.loadLocal(4).op(87);

		// Method 0 counts analog 100 and method 1 counts analog 101, which shows how often each
		// method runs.
		CodeFile.Method init = count(new CodeFile.Method(0, 0), 100).op(86);
		CodeFile.Method frame = count(new CodeFile.Method(0, 0), 101);
		frame.push(10).call(2).store(analog(102));
		frame.push(100).push(7).op(36).push(5).op(37).push(2).op(41).store(analog(103));
		frame.push(3).push(5).op(50).push(5).push(5).op(51).op(44).store(analog(104));
		// The test expects address 32 to receive "42/abc\0", formatted from "%d/%s" at 0 with 42
		// and the "abc" at 16.
		frame.push(32).push(0).push(42).push(16).push(2).callVoid(50001);
		frame.push(48).push(64).push(16).push(1).callVoid(50001);
		frame.push(10).push(20).push(32).callVoid(50002);
		frame.push(144).call(50025).store(analog(105));
		frame.push(32).callVoid(50033);
		frame.push(analog(106)).push(analog(107)).call(50023).store(analog(108));
		frame.op(86);

		// In the 80-byte heap, addresses 32 and 48 stay free for the formatted output.
		load(app, CodeFile.file(CodeFile.heap(80, 0, "%d/%s", 16, "abc", 64, "%%%s"), init, frame, sum), "INC 110 110");
		// Loading runs methods 0 and 1; the end of the frame runs method 1 again.
		assertEquals(1, a[100]);
		// Method 1 has run twice after the load. The two frames bring it to 4, while method 0
		// stays at one run.
		assertEquals(2, a[101]);
		app.frames(2, 16);
		assertEquals(1, a[100]);
		assertEquals(4, a[101]);

		assertEquals(55, a[102]);
		assertEquals(16, a[103]);
		assertEquals(1, a[104]);
		assertEquals("42/abc\0", string(32, 7));
		// A literal percent takes no parameter.
		assertEquals("%abc\0", string(48, 5));
		assertEquals(12, a[105]);
		// The trace message is the formatted text without its trailing NUL.
		assertEquals("42/abc", ShadowLog.getLogsForTag("Library.Trace").get(0).msg);

		long now = SystemClock.uptimeMillis();
		app.view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 300, 400, 0));
		app.frame(16);
		assertEquals(1, a[108]);
		// The code gets the same touch values the app keeps in Script.CalTouchX and
		// Script.CalTouchY.
		assertEquals(Script.CalTouchX, a[106]);
		assertEquals(Script.CalTouchY, a[107]);
	}

	@Test
	public void filesOpenWriteSeekReadAndCloseInStorage() throws Exception {
		App app = App.launch(folder.getRoot());
		// Local 0 keeps the file handle returned by the open call, and every later file call loads
		// it from there.
		CodeFile.Method init = new CodeFile.Method(4, 0);
		init.push(80).push(3).call(50013).storeLocal(0);
		init.loadLocal(0).push(96).push(12).call(50016).store(analog(120));
		init.loadLocal(0).call(50019).store(analog(121));
		init.loadLocal(0).push(6).call(50018).op(25);
		init.loadLocal(0).push(48).push(8).call(50022).store(analog(122));
		init.loadLocal(0).push(0).call(50018).op(25);
		init.loadLocal(0).push(56).push(5).call(50015).store(analog(123));
		init.loadLocal(0).call(50017).store(analog(124));
		init.loadLocal(0).call(50014).store(analog(125));
		init.op(86);
		// Holds the name DATA.TXT at 80 and the 12 bytes of text at 96. The test expects the reads
		// at positions 6 and 0 to fill 48 and 56.
		byte[] heap = CodeFile.heap(128, 80, "DATA.TXT", 96, "line1\nline2\n");

		load(app, CodeFile.file(heap, init, new CodeFile.Method(0, 0).op(86)));
		assertEquals("line1\nline2\n", App.read("DATA.TXT"));
		assertEquals(12, a[120]);
		assertEquals(12, a[121]);
		assertEquals(5, a[122]);
		assertEquals("line2\0", string(48, 6));
		assertEquals(5, a[123]);
		assertEquals("line1", string(56, 5));
		assertEquals(5, a[124]);
		assertEquals(1, a[125]);
	}

	@Test
	public void canFramesAreSentAndTwoFramesInOneBurstKeepTheirData() throws Exception {
		try (ServerSocket server = new ServerSocket(0, 5, InetAddress.getLoopbackAddress())) {
			server.setSoTimeout(10000);
			App app = App.launch(folder.getRoot());
			CAN.connectPort = server.getLocalPort();
			// Close then Init point the link at this server, because launch has already connected
			// to App's port.
			CAN.Close();
			CAN.Init();
			try (Socket device = server.accept()) {
				CAN.initThread.join();
				CodeFile.Method init = new CodeFile.Method(0, 0);
				// Sends one frame at load. The test expects id 0x7FF, length 3 and the heap bytes
				// at 64, "ABC" (41 42 43 hex).
				init.push(1).push(0x7FF).push(3).push(64).callVoid(50006).op(86);
				CodeFile.Method frame = new CodeFile.Method(0, 0);
				// Each receive call gets its own id, length and data slots: analog 130/131 with
				// heap 112, and analog 133/134 with heap 120.
				frame.push(1).push(analog(130)).push(analog(131)).push(112).call(50007).store(analog(132));
				frame.push(1).push(analog(133)).push(analog(134)).push(120).call(50007).store(analog(135));
				frame.op(86);
				byte[] heap = CodeFile.heap(128, 64, "ABC");

				// Each script line reads the link first, so both frames are queued before the code runs.
				load(app, CodeFile.file(heap, init, frame), "INC 1 1", "INC 2 2");
				assertEquals("T000007FF34142430000000000\r\n", CanTest.readFrame(device.getInputStream()));

				OutputStream out = device.getOutputStream();
				// Two frames in one write: id 0x101 with 1 byte 2A, and id 0x102 with 2 bytes 2B
				// 1C.
				out.write("T0000010112A00000000000000\r\nT0000010222B1C000000000000\r\n".getBytes(StandardCharsets.US_ASCII));
				out.flush();
				Thread.sleep(200);
				app.frame(16);
				assertEquals(1, a[132]);
				assertEquals(0x101, a[130]);
				assertEquals(1, a[131]);
				// The separate buffers at 112 and 120 show that the second frame does not
				// overwrite the first frame's data.
				assertEquals(0x2A, Support.mCodeScript.memoryBuffer[112]);
				assertEquals(1, a[135]);
				assertEquals(0x102, a[133]);
				assertEquals(2, a[134]);
				assertEquals(0x2B, Support.mCodeScript.memoryBuffer[120]);
				assertEquals(0x1C, Support.mCodeScript.memoryBuffer[121]);
			}
		}
	}

	@Test
	public void anUnknownOpcodeStopsLaterCallsAndAMissingFileLeavesTheAppRunning() throws Exception {
		App app = App.launch(folder.getRoot());
		CodeFile.Method frame = count(new CodeFile.Method(0, 0), 101);
		// Skips the unknown opcode 0xFF while analog 140 is zero.
		frame.load(analog(140)).op(81, 4, 0, 0xFF).op(86);

		load(app, CodeFile.file(new byte[0], new CodeFile.Method(0, 0).op(86), frame));
		app.frame(16);
		// 3 is the two runs from the load plus this frame.
		assertEquals(3, a[101]);
		a[140] = 1;
		app.frame(16);
		assertTrue(Support.CodeScriptFault);
		app.frames(2, 16);
		// Still 4: the faulting frame counted before it reached 0xFF, and the two frames after the
		// fault did not run the method.
		assertEquals(4, a[101]);

		// A new code script runs again after the fault.
		load(app, CodeFile.file(new byte[0], new CodeFile.Method(0, 0).op(86), count(new CodeFile.Method(0, 0), 141).op(86)));
		// Loading the new file runs its method 1 twice.
		assertEquals(2, a[141]);

		// START.CSC is an asset script, so its code files come from the assets.
		Script.LoadScript("START.CSC");
		assertFalse(Support.InitCodeScript("MISSING.BIN"));
		assertNull(Support.mCodeScript);
		app.frame(16);
		// The next frame still runs, and START.CSC shows its effect in boolean 2.
		assertTrue(Script.ScriptBoolean[2]);
	}

	@Test
	public void exeClosesTheCodeScriptOfTheScriptItLeaves() throws Exception {
		App app = App.launch(folder.getRoot());
		App.write("NEXT.CSC", "INC 1 1\n".getBytes(StandardCharsets.US_ASCII));
		CodeFile.Method frame = count(new CodeFile.Method(0, 0), 101).op(86);
		load(app, CodeFile.file(new byte[0], new CodeFile.Method(0, 0).op(86), frame), "EXE 150 NEXT.CSC");
		assertEquals(2, a[101]);

		// Boolean 150 triggers the EXE switch. After three frames the code script is gone,
		// NEXT.CSC has run twice, and analog 101 is back to 0.
		Script.ScriptBoolean[150] = true;
		app.frames(3, 16);
		assertNull(Support.mCodeScript);
		assertEquals(2, a[1]);
		assertEquals(0, a[101]);
	}
}
