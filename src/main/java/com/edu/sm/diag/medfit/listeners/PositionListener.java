/*
 * Single callback taking an int; MyQuestionsFragment passes 100.
 */
package com.edu.sm.diag.medfit.listeners;

public interface PositionListener {

    void onPositionSelected(int pos);
}
