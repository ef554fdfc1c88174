/*
 * Sets up a full-screen, title-less window showing the GL view and publishes itself as
 * Support.context. It creates the GPS, accelerometer and Bluetooth helpers that the script reads.
 * Bluetooth is closed and set to null on pause, stop and destroy, and recreated on resume only
 * when null.
 */
package com.melvabex.canvisauto;

import android.app.Activity;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

public class OpenGLES20Activity extends Activity {
	private final String TAG = "CANvis.Activity";
	private GLSurfaceView glView;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);

	    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// Set before the surface view exists, since loading scripts and textures reads
		// Support.context.
		Support.context = this;

		Script.gpsTracker = new GPSTracker(this);

		Script.accelerometer = new Accelerometer(this);

		Script.bluetooth = new Bluetooth(this);

		// Create a GLSurfaceView instance and set it
		// as the ContentView for this Activity
		glView = new MyGLSurfaceView(this);

		setContentView(glView);
	}

	@Override
	protected void onPause() {

		super.onPause();

		glView.onPause();

		Script.accelerometer.onPause();

		Log.v(TAG, "onPause()");

		if (Script.bluetooth!=null)
		{
			Script.bluetooth.Close();

			Script.bluetooth = null;
		}
	}

	@Override
	protected void onResume() {

		super.onResume();

		glView.onResume();

		Script.accelerometer.onResume();

		Log.v(TAG, "onResume()");

		// On first start onCreate has already made the instance, so this only rebuilds it after a
		// pause closed it.
		if (Script.bluetooth==null)
			Script.bluetooth = new Bluetooth(this);
	}

	@Override
	protected void onStop() {

		super.onStop();

		Log.v(TAG, "onStop()");

		if (Script.bluetooth!=null)
		{
			Script.bluetooth.Close();

			Script.bluetooth = null;
		}
	}

	@Override
	protected void onDestroy() {

		super.onDestroy();

		Log.v(TAG, "onDestroy()");

		if (Script.bluetooth!=null)
		{
			Script.bluetooth.Close();

			Script.bluetooth = null;
		}
	}
}
