/*
 * Connects a ShakeDetector to the sensor service and invokes the target with an empty Uri array on
 * each reported shake. The detector is built once in the constructor, and start and stop register
 * and unregister it, so the trigger can be started again after stopping.
 */
package com.instabug.library.invocation.trigger;

import android.content.Context;
import android.hardware.SensorManager;
import android.net.Uri;

import com.instabug.library.invocation.InvocationTarget;
import com.instabug.library.util.InstabugSDKLogger;
import com.instabug.library.util.ShakeDetector;

/**
 * Invokes the SDK when the device is shaken.
 */

public final class ShakeInvocationTrigger implements TriggerListener<Void>, ShakeDetector.ShakeListener {
    private ShakeDetector detector;
    private InvocationTarget target;

    public ShakeInvocationTrigger(final Context context, final InvocationTarget target) {
        this.target = target;
        this.detector = new ShakeDetector(context, this);
    }

    @Override
    public final void start() {
        this.detector.sensorManager.registerListener(this.detector, this.detector.sensor, SensorManager.SENSOR_DELAY_NORMAL);
    }

    @Override
    public final void stop() {
        this.detector.sensorManager.unregisterListener(this.detector);
    }

    @Override
    public final void onShake() {
        InstabugSDKLogger.d(this, "Shake detected, invoking SDK");
        target.invoke(new Uri[0]);
    }

    /**
     * Stores the value in the shared detector, so it can be set before or after start.
     */
    public final void setSensitivity(int sensitivity) {
        this.detector.sensitivity = sensitivity;
    }
}
