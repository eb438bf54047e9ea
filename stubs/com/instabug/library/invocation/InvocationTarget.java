// Stand-in for the bug-reporting SDK's interface (Instabug, not served here): what a trigger invokes.
package com.instabug.library.invocation;

import android.net.Uri;

public interface InvocationTarget {
    void invoke(Uri[] attachments);
}
