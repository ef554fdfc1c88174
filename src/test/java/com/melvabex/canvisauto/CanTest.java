/*
 * Tests the CAN link over loopback TCP. A ServerSocket plays the device and CAN.connectPort points
 * the app at it. Frames travel as fixed 28-character ASCII lines that end in CR LF. The first test
 * sends and receives frames through script commands, then checks that the app reconnects after
 * five silent seconds. The second fills a listen backlog so that a connect hangs, and checks that
 * frames do not start a second connect thread while it runs.
 */
package com.melvabex.canvisauto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CanTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private final boolean[] b = Script.ScriptBoolean;
	private final int[] a = Script.ScriptAnalog;

	/**
	 * Loops because a read can return fewer bytes than asked. At end of stream the remaining bytes
	 * stay zero.
	 */
	static String readFrame(InputStream in) throws Exception {
		byte[] frame = new byte[28];
		for (int n = 0; n < frame.length; ) {
			int read = in.read(frame, n, frame.length - n);
			if (read < 0)
				break;
			n += read;
		}
		return new String(frame, StandardCharsets.US_ASCII);
	}

	@Test
	public void framesGoOutAndComeInOnTheirPortsAndASilentLinkIsRebuilt() throws Exception {
		// The 10-second accept timeout makes a missing connect fail the test instead of hanging
		// it.
		try (ServerSocket server = new ServerSocket(0, 5, InetAddress.getLoopbackAddress())) {
			server.setSoTimeout(10000);
			App app = App.launch(folder.getRoot());
			// Set before the script's CON line runs, so the app's next connect reaches this server
			// rather than the port App sets.
			CAN.connectPort = server.getLocalPort();
			app.run("SET 1", "CON 1 2 127.0.0.1", "CST 1 1", "CST 2 2", "CST 3 3", "CST 4 4",
				"CST 5 5", "CST 6 6", "CST 7 7", "CST 8 8",
				"CTX 1 1 2 3 4 5 6 7 8 291", "WTX 1 8 7 6 5 4 3 2 1 74565",
				"CRX 10 20 21 22 23 24 25 26 27 256 2047", "WRX 11 30 31 32 33 34 35 36 37 512 2047");
			assertEquals("127.0.0.1", CAN.connectAddress);

			try (Socket device = server.accept()) {
				CAN.initThread.join();
				app.frame(16);
				InputStream in = device.getInputStream();
				// Worked frame: CTX id 291 is 0x123, sent as 00000123, followed by length 8 and
				// the constants 1 to 8 as hex pairs. WTX id 74565 is 0x12345.
				assertEquals("T0000012380102030405060708\r\n", readFrame(in));
				assertEquals("W0001234580807060504030201\r\n", readFrame(in));

				OutputStream out = device.getOutputStream();
				// The R frame's id 0x100 (256) matches the CRX line, and the W frame's id 0x200
				// (512) matches the WRX line. The data bytes AA to 11 are expected in analog 20 to
				// 27.
				out.write("R000001008AABBCCDDEEFF0011\r\nW000002002FF00000000000000\r\n"
					.getBytes(StandardCharsets.US_ASCII));
				out.flush();
				// Gives the app time to take in the bytes before the frame reads them.
				Thread.sleep(200);
				app.frame(16);
				assertTrue(b[10]);
				assertEquals(0xAA, a[20]);
				assertEquals(0x11, a[27]);
				assertTrue(b[11]);
				assertEquals(0xFF, a[30]);

				// Five seconds without a received frame: the app drops the link and connects again.
				app.frames(6, 1000);
				try (Socket again = server.accept()) {
					assertNotNull(again);
				}
			}
		}
	}

	@Test
	public void aConnectThatHangsIsNotStartedAgain() throws Exception {
		App app = App.launch(folder.getRoot());
		try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			// A device that accepts nothing more: its queue is full, so a connect waits.
			List<Socket> queued = new ArrayList<>();
			try {
				// Opens sockets until one times out after 500 ms, which leaves the backlog full,
				// so the app's connect waits.
				for (;;) {
					Socket socket = new Socket();
					queued.add(socket);
					socket.connect(server.getLocalSocketAddress(), 500);
				}
			} catch (SocketTimeoutException full) {
			}
			CAN.connectPort = server.getLocalPort();
			CAN.Close();
			CAN.Init();
			Thread connecting = CAN.initThread;

			// Six one-second frames pass the five-second silence. The thread is still alive and is
			// the same object, which shows that no frame started another connect.
			app.frames(6, 1000);
			assertTrue(connecting.isAlive());
			assertSame(connecting, CAN.initThread);
			// Closing the queued sockets lets the hanging connect finish, and the join stops the
			// thread from outliving the test.
			for (Socket socket : queued)
				socket.close();
		}
		CAN.initThread.join(10000);
	}
}
