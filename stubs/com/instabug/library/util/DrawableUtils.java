// Stand-in for the bug-reporting SDK's class (Instabug, not served here): gives a shape drawable an oval outline.
package com.instabug.library.util;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

public final class DrawableUtils {
    public static Drawable toOval(Drawable drawable) {
        Drawable oval = drawable.mutate();
        if (oval instanceof GradientDrawable) {
            ((GradientDrawable) oval).setShape(GradientDrawable.OVAL);
        }
        return oval;
    }
}
