// Stand-in for the bug-reporting SDK's class (Instabug, not served here): the features a report can include.
package com.instabug.library;

public enum Feature {
    CONSOLE_LOGS, TRACK_USER_STEPS;

    public enum State {
        ENABLED, DISABLED
    }
}
