// Stand-in for the bug-reporting SDK's class (Instabug, not served here): a bug report and the device state it carries.
package com.instabug.library.bugreporting.model;

import com.instabug.library.model.State;

public final class Bug {
    private final State state;

    public Bug(State state) {
        this.state = state;
    }

    public State getState() {
        return state;
    }
}
