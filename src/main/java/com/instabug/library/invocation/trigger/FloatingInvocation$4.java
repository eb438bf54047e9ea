package com.instabug.library.invocation.trigger;

import android.widget.FrameLayout;

final class FloatingInvocation$4 implements Runnable {
    final FloatingInvocation this$0;
    final FrameLayout.LayoutParams val$params;

    FloatingInvocation$4(FloatingInvocation floatingInvocation, FrameLayout.LayoutParams params) {
        this$0 = floatingInvocation;
        val$params = params;
    }

    @Override
    public final void run() {
        // Places the label just left of the button. Button left 300 and label width 120 give
        // leftMargin 180, and rightMargin is containerWidth - 300.
        val$params.leftMargin = this$0.buttonParams.leftMargin - this$0.labelView.getWidth();
        val$params.rightMargin = this$0.containerWidth - this$0.buttonParams.leftMargin;
        // Integer math: top 100, height 60, offset 20 and label height 30 give 100 + (80/2 - 30)/2
        // = 105.
        val$params.topMargin = this$0.buttonParams.topMargin + ((this$0.buttonParams.height + this$0.heightOffset) / 2 - this$0.labelView.getHeight()) / 2;
        this$0.labelView.setLayoutParams(val$params);
    }
}
