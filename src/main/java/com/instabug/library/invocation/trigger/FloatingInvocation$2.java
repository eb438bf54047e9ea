package com.instabug.library.invocation.trigger;

import android.view.View;

import com.instabug.library.Instabug;
import com.instabug.library.internal.view.floatingactionbutton.FloatingButtonController;
import com.instabug.library.util.FloatingButtonPrefs;

/**
 * Click handler that toggles the floating button between expanded and collapsed.
 */
final class FloatingInvocation$2 implements View.OnClickListener {
    final FloatingInvocation this$0;

    FloatingInvocation$2(FloatingInvocation floatingInvocation) {
        this$0 = floatingInvocation;
    }

    @Override
    public final void onClick(View view) {
        FloatingButtonController controller = this$0.buttonController;
        if (controller.expanded) {
            controller.collapse();
        } else {
            controller.expand();
        }
        // Reads expanded after the toggle. Expanded clears the shown pref and collapsed marks it,
        // so the pref and markedShown stay in step.
        if (controller.expanded) {
            FloatingButtonPrefs.clearShown(Instabug.getApplicationContext());
            this$0.markedShown = false;
        } else {
            FloatingButtonPrefs.markShown(Instabug.getApplicationContext());
            this$0.markedShown = true;
        }
    }
}
