/*
 * Floats a round capture button over the current activity. start() builds a popup half the screen
 * wide, puts the button at its right end and a text label to its left, and posts a LabelPlacer to
 * move the label once it has been measured. ToggleListener flips the controller built around the
 * label between expanded and collapsed, and records the result in FloatingButtonPrefs and
 * markedShown. A tap on the label collapses the controller and invokes the target. stop() runs
 * DismissListener, which tears down the popup and cancels a LabelPlacer that has not run yet.
 */
package com.instabug.library.invocation.trigger;

import android.app.Activity;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.instabug.library.Instabug;
import com.instabug.library.R;
import com.instabug.library.internal.view.floatingactionbutton.FloatingButtonController;
import com.instabug.library.invocation.InvocationTarget;
import com.instabug.library.tracking.InstabugInternalTrackingDelegate;
import com.instabug.library.util.DrawableUtils;
import com.instabug.library.util.FloatingButtonPrefs;

/**
 * Shows a floating button at the right edge of the current activity, in a popup window above it.
 * A tap on the button expands it (ToggleListener), showing a label beside it
 * (placed by LabelPlacer); a tap on the label invokes the target. stop() hides the
 * button and its popup (DismissListener).
 */
public final class FloatingInvocation implements TriggerListener<Void> {
    private final InvocationTarget target;
    FloatingButtonController buttonController;
    /**
     * True after the last toggle left the controller collapsed and called markShown;
     * DismissListener then clears that preference.
     */
    boolean markedShown = false;
    /**
     * True only while the popup is shown; start() returns early while it is set, and
     * DismissListener does nothing unless it is set.
     */
    boolean visible = false;
    PopupWindow popup;
    /**
     * Bound to the main looper, so LabelPlacer runs on the UI thread after the message that posted
     * it has finished.
     */
    final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Kept so that DismissListener can remove a LabelPlacer that is still queued.
     */
    Runnable pendingRunnable;
    FrameLayout.LayoutParams buttonParams;
    View labelView;
    int containerWidth;
    int heightOffset;

    public FloatingInvocation(InvocationTarget target) {
        this.target = target;
    }

    @Override
    public final void start() {
        final Activity activity = InstabugInternalTrackingDelegate.getInstance().getCurrentActivity();
        // A second start() while the popup is shown does nothing, so at most one popup exists at a
        // time.
        if (activity == null || visible) {return;}
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        // 56 dp in pixels; with a density of 2.0 this is 112.
        int size = (int) (56 * metrics.density);
        // The popup holds the label on its left and the button on its right.
        containerWidth = metrics.widthPixels / 2;
        // The extra height beyond the button: with a size of 112 it is 56, so the popup is 168 px
        // high and the button, 28 px down, leaves 28 px below it.
        heightOffset = size / 2;
        FrameLayout container = new FrameLayout(activity);

        ImageButton button = new ImageButton(activity);
        button.setBackgroundDrawable(DrawableUtils.toOval(ContextCompat.getDrawable(activity, R.drawable.instabug_bg_white_oval)));
        button.setImageResource(R.drawable.instabug_ic_capture_screenshot);
        button.setOnClickListener(new ToggleListener());
        buttonParams = new FrameLayout.LayoutParams(size, size);
        // On a 1080 px wide screen, containerWidth is 540, which puts the button's left edge at
        // 428, flush with the popup's right side.
        buttonParams.leftMargin = containerWidth - size;
        buttonParams.topMargin = heightOffset / 2;
        container.addView(button, buttonParams);

        TextView label = new TextView(activity);
        label.setText("Report a problem");
        label.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                hide();
                // Called with an empty Uri array; the popup itself stays shown.
                target.invoke(new Uri[0]);
            }
        });
        container.addView(label, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        labelView = label;
        buttonController = new FloatingButtonController(label);

        popup = new PopupWindow(container, containerWidth, size + heightOffset);
        popup.showAtLocation(activity.getWindow().getDecorView(), Gravity.END | Gravity.CENTER_VERTICAL, 0, 0);
        visible = true;
        // Runs after the popup's first layout, once the label has its size.
        pendingRunnable = new LabelPlacer(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        handler.post(pendingRunnable);
    }

    @Override
    public final void stop() {
        // Before any start(), visible is false, so this does nothing even though labelView is
        // still null.
        new DismissListener().onClick(labelView);
    }

    /**
     * Collapses the button, which hides its label.
     */
    final void hide() {
        if (buttonController.expanded) {
            buttonController.collapse();
        }
    }

    final class ToggleListener implements View.OnClickListener {
        @Override
        public final void onClick(View view) {
            FloatingButtonController controller = buttonController;
            if (controller.expanded) {
                controller.collapse();
            } else {
                controller.expand();
            }
            // Checked after the toggle, so expanding clears the shown mark and collapsing sets it.
            if (controller.expanded) {
                FloatingButtonPrefs.clearShown(Instabug.getApplicationContext());
                markedShown = false;
            } else {
                FloatingButtonPrefs.markShown(Instabug.getApplicationContext());
                markedShown = true;
            }
        }
    }

    final class DismissListener implements View.OnClickListener {
        @Override
        public final void onClick(View view) {
            if (visible) {
                hide();
                popup.dismiss();
                visible = false;
                // Drops a LabelPlacer that is still queued, so it does not reposition the label of
                // a dismissed popup.
                handler.removeCallbacks(pendingRunnable);
                if (markedShown) {
                    FloatingButtonPrefs.clearShown(Instabug.getApplicationContext());
                }
            }
        }
    }

    final class LabelPlacer implements Runnable {
        final FrameLayout.LayoutParams params;

        LabelPlacer(FrameLayout.LayoutParams params) {
            this.params = params;
        }

        @Override
        public final void run() {
            // Puts the label's right edge at the button's left edge; with the button at 428 and a
            // label 200 px wide, leftMargin is 228. If the label has not been laid out, getWidth()
            // is 0 and leftMargin stays at 428.
            params.leftMargin = buttonParams.leftMargin - labelView.getWidth();
            // Equals the button's width: 540 - 428 = 112.
            params.rightMargin = containerWidth - buttonParams.leftMargin;
            // With top 28, height 112 and offset 56, a 40 px high label gets (168 / 2 - 40) / 2 =
            // 22, so its topMargin is 50.
            params.topMargin = buttonParams.topMargin + ((buttonParams.height + heightOffset) / 2 - labelView.getHeight()) / 2;
            labelView.setLayoutParams(params);
        }
    }
}
