// Stand-in for the bug-reporting SDK's class (Instabug, not served here): reports a shake when the acceleration
// exceeds sensitivity (in hundredths of g), at most once a second.
package com.instabug.library.util;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.SystemClock;

public final class ShakeDetector implements SensorEventListener {
    public SensorManager sensorManager;
    public Sensor sensor;
    public int sensitivity = 250;
    private final ShakeListener listener;
    private long lastShake;

    public ShakeDetector(Context context, ShakeListener listener) {
        this.listener = listener;
        this.sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        this.sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        float x = event.values[0], y = event.values[1], z = event.values[2];
        double gForce = Math.sqrt(x * x + y * y + z * z) / SensorManager.GRAVITY_EARTH;
        long now = SystemClock.elapsedRealtime();
        if (gForce * 100 > sensitivity && (lastShake == 0 || now - lastShake > 1000)) {
            lastShake = now;
            listener.onShake();
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {}

    public interface ShakeListener {
        void onShake();
    }
}
