/*
 * Shared static typefaces that other code assigns. The title, body and caption fields copy the
 * other fields when the class loads, so they start null and do not follow later assignments.
 */
package com.edu.sm.diag.medfit.utilities;

import android.graphics.Typeface;

public final class Fonts
{
    public static Typeface lightFont;
    public static Typeface regularFont;
    public static Typeface mediumFont;
    public static Typeface boldFont;
    public static Typeface italicFont;

    public static Typeface titleFont = regularFont;
    public static Typeface bodyFont = lightFont;
    public static Typeface captionFont = regularFont;
}
