/*
 * Single callback taking one int position chosen by the caller.
 */
package com.edu.sm.diag.medfit.listeners;

public interface NotifListener {

    void onNotifClick(int pos);
}
