/*
 * Calls Instabug.init before each test and exercises four triggers against one InvocationTarget
 * that only counts calls. The triggers are a floating bar found in the started activity, a
 * floating button in a popup that expands into a label, a gesture trigger fed synthetic fling
 * events, and a shake trigger fed accelerometer readings through Robolectric's sensor manager.
 * Each test asserts how many times the target was invoked.
 */
package com.instabug.library.invocation.trigger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.instabug.library.Instabug;
import com.instabug.library.R;
import com.instabug.library.invocation.InvocationTarget;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

@RunWith(RobolectricTestRunner.class)
public class InvocationTriggersTest {
    private int invocations;
    /**
     * JUnit creates a new test instance for each test, so this count starts at 0 in every test.
     */
    private final InvocationTarget target = attachments -> invocations++;

    @Before
    public void setUp() {
        Instabug.init(RuntimeEnvironment.getApplication());
    }

    @Test
    public void floatingBarTapInvokesOnceAndRemovesTheBar() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        new FloatingBar(target).start();
        View button = activity.findViewById(R.id.instabug_btn_floating_bar);

        button.performClick();
        assertEquals(1, invocations);
        // After the tap the bar's button must be gone from the activity's view tree.
        assertNull(activity.findViewById(R.id.instabug_btn_floating_bar));
    }

    @Test
    public void floatingButtonExpandsToALabelThatInvokes() {
        Robolectric.buildActivity(Activity.class).setup();
        FloatingInvocation invocation = new FloatingInvocation(target);
        invocation.start();
        assertTrue(invocation.popup.isShowing());
        // The first child of the popup's content view is taken as the floating button.
        View button = ((ViewGroup) invocation.popup.getContentView()).getChildAt(0);

        button.performClick();
        // Idling the main looper runs the work the click posted to the main thread before the
        // label's size and position are read.
        shadowOf(Looper.getMainLooper()).idle();
        View label = invocation.labelView;
        assertEquals(View.VISIBLE, label.getVisibility());
        assertTrue(label.getWidth() > 0 && label.getLeft() >= 0);
        // The label's right edge meets the button's left edge, so the label opens to the left of
        // the button.
        assertEquals(button.getLeft(), label.getRight());
        invocation.labelView.performClick();
        assertEquals(1, invocations);
        // Tapping the label invokes the target once and hides the label again.
        assertEquals(View.INVISIBLE, invocation.labelView.getVisibility());
        invocation.stop();
        assertFalse(invocation.popup.isShowing());
    }

    @Test
    public void armedRightToLeftFlingInvokes() {
        GestureInvocationTrigger trigger = new GestureInvocationTrigger(RuntimeEnvironment.getApplication(), target);
        trigger.start();
        // armed is set directly so that the fling alone decides whether the trigger invokes.
        trigger.armed = true;
        // Going from x 500 to 200 is a right-to-left move of 300 pixels, which invokes.
        fling(trigger, 200, 250);
        assertEquals(1, invocations);

        trigger.armed = true;
        // Going from x 500 to 800 moves left to right, so there is no second invocation, yet the
        // fling still clears armed.
        fling(trigger, 800, 250);
        assertEquals(1, invocations);
        assertFalse(trigger.armed);
    }

    /**
     * Feeds down, move and up events 10 ms apart, starting at (500, 300), with the move halfway to
     * the end point. For example, toX 200 and toY 250 put the move at (350, 275).
     */
    private static void fling(GestureInvocationTrigger trigger, float toX, float toY) {
        trigger.gestureDetector.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 500, 300, 0));
        trigger.gestureDetector.onTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, (500 + toX) / 2, (300 + toY) / 2, 0));
        trigger.gestureDetector.onTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, toX, toY, 0));
    }

    @Test
    public void shakeInvokes() {
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        // The accelerometer is added to the shadow sensor manager before the trigger starts
        // listening.
        shadowOf(sensors).addSensor(accelerometer);
        new ShakeInvocationTrigger(RuntimeEnvironment.getApplication(), target).start();

        // A reading of plain gravity, (0, 0, 9.8), does not count as a shake.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] {0, 0, 9.8f}).build());
        assertEquals(0, invocations);
        // Adding 25 and 5 on x and y raises the magnitude to about 27.3, which the trigger treats
        // as a shake.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] {25, 5, 9.8f}).build());
        assertEquals(1, invocations);
    }
}
