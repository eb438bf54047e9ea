// Stand-in for the bug-reporting SDK's class (Instabug, not served here): logs under the caller's class name.
package com.instabug.library.util;

import android.util.Log;

public final class InstabugSDKLogger {
    public static void d(Object caller, String message) {
        Log.d(caller.getClass().getSimpleName(), message);
    }

    public static void e(Object caller, String message, Throwable error) {
        Log.e(caller.getClass().getSimpleName(), message, error);
    }
}
