/*
 * Callback receiving a category position and its new selected state.
 */
package com.edu.sm.diag.medfit.listeners;

public interface CategoryListener {

    void onSelectCategory(int position, boolean selected);
}
