/*
 * Drives the Bluetooth library calls of a code script against Robolectric's shadow adapter, device
 * and GATT objects. Each test writes a code file whose per-frame method (method 1) makes the
 * calls, loads it through a user script's #CODE line, steps frames with App.frame and reads the
 * results from the shared analog array. The first test takes a bonded device from no link through
 * connection, service discovery and a finished read and write. The second turns Bluetooth support
 * off and checks that the frames keep running. The GATT callbacks are rerouted through the main
 * looper, so each answer arrives only when a frame idles that looper.
 */
package com.melvabex.canvisauto;

import static com.melvabex.canvisauto.CodeFile.analog;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Arrays;
import java.util.HashSet;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothAdapter;

@RunWith(RobolectricTestRunner.class)
public class BluetoothTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Aliases the static Script.ScriptAnalog array that the code script writes, so the asserts
	 * read what the code stored.
	 */
	private final int[] a = Script.ScriptAnalog;

	@Test
	public void codeScriptReadsAndWritesCharacteristicsOfTheBondedDevice() throws Exception {
		// The adapter and devices are set up before App.launch, because the activity starts during
		// launch.
		BluetoothAdapter adapter = ((BluetoothManager) RuntimeEnvironment.getApplication()
			.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
		shadowOf(adapter).setEnabled(true);
		BluetoothDevice device = adapter.getRemoteDevice("00:11:22:33:44:55");
		shadowOf(device).setName("CSR GATT Server");
		// A bonded device whose name is not known yet is passed over.
		BluetoothDevice unnamed = adapter.getRemoteDevice("00:11:22:33:44:66");
		// A HashSet has no fixed order, so the test holds whichever of the two devices the app
		// meets first.
		shadowOf(adapter).setBondedDevices(new HashSet<>(Arrays.asList(unnamed, device)));

		App app = App.launch(folder.getRoot());
		CodeFile.Method frame = new CodeFile.Method(0, 0);
		// The first call passes 1, the address of analog 200 and 3, and stores its result in
		// analog 210. The test expects 0 while the link is being made, then 1, with the bytes 5,
		// 6, 7 of characteristic 1 landing in analog 200 to 202.
		frame.push(1).push(analog(200)).push(3).call(50030).store(analog(210));
		// The second call passes 2, heap address 16 (where "xyz" is placed) and 3, and stores its
		// result in analog 211. The test expects those three bytes to be written to characteristic
		// 2.
		frame.push(2).push(16).push(3).call(50029).store(analog(211));
		frame.op(86);
		// Method 0 only ends, so loading sets nothing up and the per-frame method carries both
		// calls.
		App.write("BLE.BIN", CodeFile.file(CodeFile.heap(32, 16, "xyz"), new CodeFile.Method(0, 0).op(86), frame));
		app.run("#CODE BLE.BIN");
		// The first requests start the connection and return 0.
		assertEquals(0, a[210]);
		assertEquals(0, a[211]);

		// The service and characteristics use the app's own UUIDs so that discovery finds them:
		// index 1 is readable and index 2 is writable.
		BluetoothGattService service = new BluetoothGattService(Bluetooth.customServiceUUID,
			BluetoothGattService.SERVICE_TYPE_PRIMARY);
		BluetoothGattCharacteristic readable = new BluetoothGattCharacteristic(Bluetooth.customCharacteristicUUID[1],
			BluetoothGattCharacteristic.PROPERTY_READ, BluetoothGattCharacteristic.PERMISSION_READ);
		readable.setValue(new byte[] {5, 6, 7});
		BluetoothGattCharacteristic writable = new BluetoothGattCharacteristic(Bluetooth.customCharacteristicUUID[2],
			BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE);
		service.addCharacteristic(readable);
		service.addCharacteristic(writable);
		// get(0) only succeeds if the first calls opened a GATT connection to this named device.
		BluetoothGatt gatt = shadowOf(device).getBluetoothGatts().get(0);
		shadowOf(gatt).addDiscoverableService(service);
		// Must wrap the callback before the connection change is simulated, or that change is
		// delivered before the wrapper is in place.
		answerLater(gatt);
		shadowOf(device).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);

		// Connected and discovered: the read is sent and the write waits for its answer.
		app.frame(16);
		// The 16 ms frame idles the looper, which delivers the posted connection and discovery
		// callbacks before method 1 runs, so both calls now return 1.
		assertEquals(1, a[210]);
		assertEquals(1, a[211]);

		// This frame delivers the read and write answers that were posted during the previous
		// frame.
		app.frame(16);
		assertEquals(5, a[200]);
		assertEquals(6, a[201]);
		assertEquals(7, a[202]);
		// Compares only the first three bytes of the last write.
		assertArrayEquals(new byte[] {'x', 'y', 'z'}, Arrays.copyOf(shadowOf(gatt).getLatestWrittenBytes(), 3));
	}

	@Test
	public void aPhoneWithoutBluetoothKeepsRunningTheCodeScript() throws Exception {
		// Set before launch, so the app finds no adapter.
		ShadowBluetoothAdapter.setIsBluetoothSupported(false);
		App app = App.launch(folder.getRoot());
		CodeFile.Method frame = new CodeFile.Method(0, 0);
		frame.push(1).push(analog(200)).push(3).call(50030).store(analog(210));
		// Adds one to analog 211 on each run, as the count helper in CodeScriptTest does.
		frame.load(analog(211)).op(56).store(analog(211)).op(86);
		App.write("BLE.BIN", CodeFile.file(new byte[0], new CodeFile.Method(0, 0).op(86), frame));
		app.run("#CODE BLE.BIN");
		app.frames(2, 16);
		// Each read finds no adapter and returns 0; the frames go on.
		assertEquals(0, a[210]);
		// Worked count: the load runs method 1 twice (once when loaded and once at the end of the
		// loading frame), and the two frames add two more, giving 4.
		assertEquals(4, a[211]);
	}

	/** The device answers on the main looper after the request, as a real one answers later. */
	private static void answerLater(BluetoothGatt gatt) {
		// Keeps the app's own callback so that each override can forward to it.
		BluetoothGattCallback app = shadowOf(gatt).getGattCallback();
		Handler main = new Handler(Looper.getMainLooper());
		// Each override posts the forward call to a main-looper Handler, so nothing reaches the
		// app until App.frame idles the looper.
		shadowOf(gatt).setGattCallback(new BluetoothGattCallback() {
			@Override
			public void onConnectionStateChange(BluetoothGatt g, int status, int state) {
				main.post(() -> app.onConnectionStateChange(g, status, state));
			}

			@Override
			public void onServicesDiscovered(BluetoothGatt g, int status) {
				main.post(() -> app.onServicesDiscovered(g, status));
			}

			@Override
			public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
				main.post(() -> app.onCharacteristicRead(g, c, status));
			}

			@Override
			public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
				main.post(() -> app.onCharacteristicWrite(g, c, status));
			}
		});
	}
}
