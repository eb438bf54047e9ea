// Stand-in for the bug-reporting SDK's class (Instabug, not served here): expands the floating button by
// showing its menu view, collapses it by hiding that view (kept laid out). Starts collapsed.
package com.instabug.library.internal.view.floatingactionbutton;

import android.view.View;

public final class FloatingButtonController {
    public boolean expanded;
    private final View menu;

    public FloatingButtonController(View menu) {
        this.menu = menu;
        collapse();
    }

    public void expand() {
        expanded = true;
        menu.setVisibility(View.VISIBLE);
    }

    public void collapse() {
        expanded = false;
        menu.setVisibility(View.INVISIBLE);
    }
}
