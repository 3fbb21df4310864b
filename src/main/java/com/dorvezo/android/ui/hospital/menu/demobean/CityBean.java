package com.dorvezo.android.ui.hospital.menu.demobean;

import java.util.ArrayList;

/**
 * Second-column entry of a three-level place list (a city, or a distance). pid is the parent
 * province's id as text.
 */
public class CityBean {

    private int id;
    private String name;
    private String pid;
    private ArrayList<AreaBean> child;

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

    public String getPid() {
        return pid;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    /** Null unless set: no screen nests areas under cities. */
    public ArrayList<AreaBean> getChild() {
        return child;
    }
}
