package com.soldaren.core.incallui;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Tells whether the phone lies flat (horizontal) or is held upright, from the accelerometer.
 */
public class AccelerometerListener implements SensorEventListener {
    private final SensorManager sensorManager;
    private final Sensor sensor;
    private volatile boolean horizontal = true;
    private boolean enabled;

    public AccelerometerListener(Context context) {
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        sensor = sensorManager == null ? null : sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
    }

    public void enable(boolean enable) {
        if (sensor == null || enable == enabled) {
            return;
        }
        enabled = enable;
        if (enable) {
            sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_NORMAL);
        } else {
            sensorManager.unregisterListener(this);
        }
    }

    public boolean isHorizontal() {
        return horizontal;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        float x = event.values[0];
        float y = event.values[1];
        float z = event.values[2];
        double magnitude = Math.sqrt(x * x + y * y + z * z);
        if (magnitude > 0) {
            // more than ~50 degrees from upright counts as lying flat
            horizontal = Math.abs(z) / magnitude > 0.64;
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
