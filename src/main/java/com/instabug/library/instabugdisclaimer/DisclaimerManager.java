package com.instabug.library.instabugdisclaimer;

/**
 * Holds the disclaimer text shown with the report data.
 */
public final class DisclaimerManager {
    static String text;

    public static void init() {
        text = "";
    }

    public static void setText(String disclaimerText) {
        text = disclaimerText;
    }
}
