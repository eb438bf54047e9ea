/*
 * Shows a bar with a screenshot button at the bottom of the current activity and invokes the
 * target when the button is tapped. start inflates the layout, adds it over the activity's content
 * and marks it shown, re-creating it if it is already shown. stop and a button tap both go through
 * hide, which detaches the view. The shown flag and barView are the state these calls share.
 */
package com.instabug.library.invocation.trigger;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import com.instabug.library.Instabug;
import com.instabug.library.R;
import com.instabug.library.invocation.InvocationTarget;
import com.instabug.library.tracking.InstabugInternalTrackingDelegate;
import com.instabug.library.util.DrawableUtils;

public final class FloatingBar implements TriggerListener<Void> {
    InvocationTarget target;
    private View barView;
    private boolean shown = false;

    public FloatingBar(final InvocationTarget target) {
        this.target = target;
    }

    @Override
    public final void start() {
        final Activity topActivity = InstabugInternalTrackingDelegate.getInstance().getCurrentActivity();
        // With no tracked activity there is no window to attach to, so start does nothing and
        // shown stays false.
        if (topActivity == null) {return;}

        // If it's already shown, hide it first
        if (shown) {
            // Removes the previous bar before barView is replaced, since after reassignment
            // nothing would reference the old view to remove it.
            hide();
        }

        // Inflate and show
        LayoutInflater inflater = (LayoutInflater) topActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent; its layout params are supplied when it is added to the window.
        barView = inflater.inflate(R.layout.instabug_floating_bar, null);

        final ImageButton btn = (ImageButton) barView.findViewById(R.id.instabug_btn_floating_bar);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(final View v) {
                hide();
                target.invoke(new Uri[0]);
            }
        });

        final Drawable drawable = ContextCompat.getDrawable(Instabug.getApplicationContext(), R.drawable.instabug_bg_white_oval);

        btn.setBackgroundDrawable(DrawableUtils.toOval(drawable));
        btn.setImageResource(R.drawable.instabug_ic_capture_screenshot);

        // Full width, wrapped height, pinned to the bottom of the content frame.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);

        // Read size of the NavigationBar (if any)
        Resources resources = topActivity.getResources();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            int id = resources.getIdentifier("config_showNavigationBar", "bool", "android");
            boolean hasSoftNavBar = id > 0 && resources.getBoolean(id);

            // Adds a margin only when the platform reports a soft navigation bar but the activity
            // has no navigationBarBackground view. For example, a navigation_bar_height of 48px
            // turns the bottom margin of 0 into 48, lifting the bar above the navigation buttons.
            if(hasSoftNavBar && topActivity.findViewById(android.R.id.navigationBarBackground) == null) {
                int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
                if (resourceId > 0) {
                    params.bottomMargin += resources.getDimensionPixelSize(resourceId);
                }
            }
        }

        topActivity.getWindow().addContentView(barView, params);
        shown = true;
    }

    @Override
    public final void stop() {
        hide();
    }

    public final void hide() {
        if (shown && barView != null) {
            // shown is cleared only when the view has a ViewGroup parent, so a bar that was
            // already detached keeps shown true.
            if (barView.getParent() != null && barView.getParent() instanceof ViewGroup) {
                final ViewGroup parent = (ViewGroup)barView.getParent();
                parent.removeView(barView);
                shown = false;
            }
        }
    }

}
