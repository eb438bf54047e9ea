package com.instabug.library.invocation.trigger;

import android.view.View;

import com.instabug.library.Instabug;
import com.instabug.library.util.FloatingButtonPrefs;

final class FloatingInvocation$3 implements View.OnClickListener {
    final FloatingInvocation this$0;

    FloatingInvocation$3(FloatingInvocation floatingInvocation) {
        this$0 = floatingInvocation;
    }

    @Override
    public final void onClick(View view) {
        // Does nothing once hidden, so a second tap has no effect.
        if (this$0.visible) {
            this$0.hide();
            this$0.popup.dismiss();
            this$0.visible = false;
            // Removes the pending callback so that it cannot run after the popup is dismissed.
            this$0.handler.removeCallbacks(this$0.pendingRunnable);
            if (this$0.markedShown) {
                FloatingButtonPrefs.clearShown(Instabug.getApplicationContext());
            }
        }
    }
}
