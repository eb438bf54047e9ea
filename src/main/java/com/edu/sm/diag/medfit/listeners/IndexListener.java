package com.edu.sm.diag.medfit.listeners;

/**
 * Callback fired when the current index changes.
 */
public interface IndexListener {

    void onIndexChanged(int pos);
}
