/*
 * Two process-wide static flags, starting as false and 0.
 */
package com.edu.sm.diag.medfit.utilities;

public final class AppFlags
{
    public static boolean syncing = false;
    public static long lastUpdateTime = 0;
}
