// Stand-in for the bug-reporting SDK's class (Instabug, not served here): holds the bug being reported.
package com.instabug.library.bugreporting;

import com.instabug.library.bugreporting.model.Bug;

public final class BugReportingManager {
    private static final BugReportingManager instance = new BugReportingManager();
    public Bug bug;

    public static BugReportingManager getInstance() {
        return instance;
    }
}
