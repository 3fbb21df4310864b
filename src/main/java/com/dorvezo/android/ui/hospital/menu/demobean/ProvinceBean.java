package com.dorvezo.android.ui.hospital.menu.demobean;

import java.util.ArrayList;

/**
 * First-column entry of a three-level place list (a province, or the one "distance" entry).
 * pid links an entry of the flat region lists to its parent.
 */
public class ProvinceBean {

    private int id;
    private String name;
    private String pid;
    private ArrayList<CityBean> child;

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

    public ArrayList<CityBean> getChild() {
        return child;
    }

    public void setChild(ArrayList<CityBean> child) {
        this.child = child;
    }
}
