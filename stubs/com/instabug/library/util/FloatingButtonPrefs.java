// Stand-in for the bug-reporting SDK's class (Instabug, not served here): remembers whether the floating
// button was left collapsed ("shown").
package com.instabug.library.util;

import android.content.Context;

public final class FloatingButtonPrefs {
    private static final String PREFS = "instabug_floating_button";
    private static final String KEY_SHOWN = "shown";

    public static void markShown(Context context) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putBoolean(KEY_SHOWN, true).apply();
    }

    public static void clearShown(Context context) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().remove(KEY_SHOWN).apply();
    }
}
