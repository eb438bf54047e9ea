package com.edu.sm.diag.medfit.listeners;

/**
 * Callback fired when a promotion card is picked, with its promo type.
 */
public interface IndexListener {

    void onIndexChanged(int promoType);
}
