package com.edu.sm.diag.medfit.data_models;

// a category object to show within screen
public final class Category {

    public String name;
    /**
     * A new category always starts unselected.
     */
    public boolean selected = false;
    public String id;
    public int count;

    public Category(String name, String id,int count) {
        this.name = name;
        this.id = id;
        this.count=count;
    }

}
