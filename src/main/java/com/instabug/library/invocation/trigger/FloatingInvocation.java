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

import com.instabug.library.R;
import com.instabug.library.internal.view.floatingactionbutton.FloatingButtonController;
import com.instabug.library.invocation.InvocationTarget;
import com.instabug.library.tracking.InstabugInternalTrackingDelegate;
import com.instabug.library.util.DrawableUtils;

/**
 * Shows a floating button at the right edge of the current activity, in a popup window above it.
 * A tap on the button expands it (FloatingInvocation$2), showing a label beside it
 * (placed by FloatingInvocation$4); a tap on the label invokes the target. stop() hides the
 * button and its popup (FloatingInvocation$3).
 * The listeners live in the FloatingInvocation$N files, so this file declares only one anonymous
 * class (javac's FloatingInvocation$1).
 */
public final class FloatingInvocation implements TriggerListener<Void> {
    private final InvocationTarget target;
    FloatingButtonController buttonController;
    boolean markedShown = false;
    boolean visible = false;
    PopupWindow popup;
    final Handler handler = new Handler(Looper.getMainLooper());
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
        if (activity == null || visible) {return;}
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        int size = (int) (56 * metrics.density);
        // The popup holds the label on its left and the button on its right.
        containerWidth = metrics.widthPixels / 2;
        heightOffset = size / 2;
        FrameLayout container = new FrameLayout(activity);

        ImageButton button = new ImageButton(activity);
        button.setBackgroundDrawable(DrawableUtils.toOval(ContextCompat.getDrawable(activity, R.drawable.instabug_bg_white_oval)));
        button.setImageResource(R.drawable.instabug_ic_capture_screenshot);
        button.setOnClickListener(new FloatingInvocation$2(this));
        buttonParams = new FrameLayout.LayoutParams(size, size);
        buttonParams.leftMargin = containerWidth - size;
        buttonParams.topMargin = heightOffset / 2;
        container.addView(button, buttonParams);

        TextView label = new TextView(activity);
        label.setText("Report a problem");
        label.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                hide();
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
        pendingRunnable = new FloatingInvocation$4(this, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        handler.post(pendingRunnable);
    }

    @Override
    public final void stop() {
        new FloatingInvocation$3(this).onClick(labelView);
    }

    /**
     * Collapses the button, which hides its label.
     */
    final void hide() {
        if (buttonController.expanded) {
            buttonController.collapse();
        }
    }
}
