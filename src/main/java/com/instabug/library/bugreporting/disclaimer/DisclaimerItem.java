package com.instabug.library.bugreporting.disclaimer;

import java.io.Serializable;

/**
 * One row of the report data: its key, its value and whether the value is long enough to be
 * shown on its own screen (DisclaimerDetailsFragment).
 */
public final class DisclaimerItem implements Serializable {
    String key;
    String value;
    boolean hasDetails;
}
