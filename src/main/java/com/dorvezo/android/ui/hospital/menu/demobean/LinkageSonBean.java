package com.dorvezo.android.ui.hospital.menu.demobean;

/**
 * Right-column entry of the item panel: one item of a category.
 */
public class LinkageSonBean {

    private int id;
    private String name;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
