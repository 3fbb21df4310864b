package com.dorvezo.android.ui.hospital.menu.demobean;

/**
 * One entry of the sort panel; id is the order value sent to the server.
 */
public class SortTitleBean {

    private String id;
    private String name;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
