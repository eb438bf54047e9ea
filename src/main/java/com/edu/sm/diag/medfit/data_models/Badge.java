package com.edu.sm.diag.medfit.data_models;

/**
 * The color argument is stored as level.
 */
public final class Badge {

    private String label;
    public int level;

    public Badge(String label, int color) {
        this.label = label;
        this.level = color;

    }
}
