/*
 * Single callback with no arguments and no return value.
 */
package com.edu.sm.diag.medfit.listeners;

public interface ActionListener {

    void onAction();
}
