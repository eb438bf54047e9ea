package com.instabug.library.instabugdisclaimer;

/**
 * Thin wrapper over DisclaimerManager; this class keeps no state of its own.
 */
public class Internal {

    /**
     * Initializes Instabug's Disclaimer.
     */
    private static void setup() {
        DisclaimerManager.init();
    }

    /**
     * Sets the Instabug's Disclaimer text.
     *
     * @param text Sets the Instabug's disclaimer text
     */
    private static void setDisclaimerText(final String text) {
        DisclaimerManager.setText(text);
    }

}
