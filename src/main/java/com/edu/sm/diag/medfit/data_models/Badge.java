package com.edu.sm.diag.medfit.data_models;

/**
 * The promo type is stored as level.
 */
public final class Badge {

    private String label;
    public int level;

    public Badge(String label, int promoType) {
        this.label = label;
        this.level = promoType;

    }
}
