package com.melvabex.canvisauto;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Accelerometer is a class which provides the accelerometer
 * sensor readings returned from the Android operating system.
 */
public class Accelerometer implements SensorEventListener {

    /** Private SensorManager member variable */
    private SensorManager mSensorManager;

    /** Private Sensor member variable */
    private Sensor mAccelerometer;

    /**
     * The X axis value of the accelerometer sensor.
     */
    public float sensorX = 0;

    /**
     * The Y axis value of the accelerometer sensor.
     */
    public float sensorY = 0;

    /**
     * The Z axis value of the accelerometer sensor.
     */
    public float sensorZ = 0;

    /**
     * Constructor for objects of type Accelerometer.
     *
     * @param context The context (activity) to get the SensorManager
     */
    public Accelerometer(Context context) {
        // Get an instance of the SensorManager
        mSensorManager = (SensorManager)context.getSystemService(Context.SENSOR_SERVICE);

        // Get an instance of the Accelerometer sensor
        mAccelerometer = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        // Registering here makes readings arrive as soon as the object is built, without waiting
        // for onResume.
        mSensorManager.registerListener(this, mAccelerometer, SensorManager.SENSOR_DELAY_NORMAL);
    }

    /**
     * Resume the Accelerometer sensor listener.
     */
    public void onResume() {
        // This restores delivery after onPause, at the same normal rate the constructor uses.
        mSensorManager.registerListener(this, mAccelerometer, SensorManager.SENSOR_DELAY_NORMAL);
    }

    /**
     * Pause the Accelerometer sensor listener.
     */
    public void onPause() {
        // While unregistered, sensorX, sensorY and sensorZ keep their last values.
        mSensorManager.unregisterListener(this);
    }

    /**
     * Called when sensor values have changed.
     * See {@link SensorManager SensorManager}
     * for details on possible sensor types.
     * @param event the SensorEvent
     */
    @Override
    public void onSensorChanged(SensorEvent event)
    {
        // Each event overwrites all three axes with the latest sample; nothing is averaged or
        // smoothed.
        sensorX = event.values[0];
        sensorY = event.values[1];
        sensorZ = event.values[2];
    }

    /**
     * Called when the accuracy of the registered sensor has changed.
     * Unlike onSensorChanged(), this is only called when this accuracy value changes.
     * @param sensor the Sensor
     * @param accuracy the new accuracy
     */
    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy)
    {
    }
}
