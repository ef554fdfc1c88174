/*
 * Feeds phone hardware through Robolectric shadows and checks the script commands that use it.
 * Accelerometer and GPS values reach ACC, GPS and GP2, and a WAV command starts a media player.
 * The activity lifecycle registers and drops the accelerometer listener and the Bluetooth object.
 * The accelerometer is added before launch in both tests that use it, so the app finds it while
 * starting.
 */
package com.melvabex.canvisauto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.media.MediaPlayer;

import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class DevicesTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private final boolean[] b = Script.ScriptBoolean;
	private final int[] a = Script.ScriptAnalog;

	private static SensorManager sensors() {
		return (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
	}

	private static Sensor addAccelerometer() {
		Sensor sensor = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf(sensors()).addSensor(sensor);
		return sensor;
	}

	@Test
	public void accelerometerAndGpsFeedTheirCommands() throws Exception {
		Sensor sensor = addAccelerometer();
		// Granted before launch, when GPSTracker's constructor requests GPS updates.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
		App app = App.launch(folder.getRoot());

		shadowOf(sensors()).sendSensorEventToListeners(
			SensorEventBuilder.newBuilder(sensor, new float[] {9.80665f, -4.903325f, 0f}).build());
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(45.5);
		location.setLongitude(-73.25);
		LocationManager locations = (LocationManager) app.controller.get().getSystemService(Context.LOCATION_SERVICE);
		// The update reaches GPSTracker.onLocationChanged, which keeps the fix and sets
		// locationChanged.
		shadowOf(locations).simulateLocation(location);

		app.run("ACC 1 2 3", "GPS 1 4 5 6 7 8 9 10 11", "GP2 2 12 13");
		assertEquals(1000, a[1]);
		assertEquals(-500, a[2]);
		assertEquals(0, a[3]);
		assertTrue(b[1]);
		// Worked: 45.5 degrees is 45 degrees and 30 minutes, and -73.25 is -73 degrees and 15
		// minutes. Both are exact in the float that getLatitude and getLongitude return.
		assertEquals(45, a[4]);
		assertEquals(30, a[5]);
		assertEquals(-73, a[8]);
		assertEquals(15, a[9]);
		// GPS took the new fix, so GP2 reports no change.
		assertFalse(b[2]);
		// GP2 gives millionths of a degree: 45.5 becomes 45500000.
		assertEquals(45500000, a[12]);
		assertEquals(-73250000, a[13]);
	}

	@Test
	public void wavPlaysAFileFromStorageOnARisingEdge() throws Exception {
		App app = App.launch(folder.getRoot());
		String path = App.write("BEEP.WAV", new byte[] {1}).getPath();
		// Registers a 500 ms clip for this path so that the shadow player can prepare the file.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(500, 0));
		List<ShadowMediaPlayer> players = new ArrayList<>();
		// Records each MediaPlayer that the app creates.
		ShadowMediaPlayer.setCreateListener((MediaPlayer player, ShadowMediaPlayer shadow) -> players.add(shadow));

		app.run("SET 1", "WAV 1 2 BEEP.WAV");
		app.frame(16);
		assertEquals(1, players.size());
		assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
	}

	@Test
	public void pauseStopsTheAccelerometerAndBluetoothAndResumeBringsThemBack() throws Exception {
		addAccelerometer();
		App app = App.launch(folder.getRoot());
		// Keeps the reference, because the listener checks after pause and resume must name the
		// same object.
		Accelerometer accelerometer = Script.accelerometer;
		assertTrue(shadowOf(sensors()).hasListener(accelerometer));
		assertNotNull(Script.bluetooth);

		app.controller.pause();
		assertFalse(shadowOf(sensors()).hasListener(accelerometer));
		assertNull(Script.bluetooth);

		app.controller.resume();
		assertTrue(shadowOf(sensors()).hasListener(accelerometer));
		assertNotNull(Script.bluetooth);

		// Bluetooth stays released through stop and destroy.
		app.controller.pause().stop().destroy();
		assertNull(Script.bluetooth);
	}
}
