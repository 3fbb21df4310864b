package com.dorvezo.android.ui.hospital.menu.demobean;

/**
 * Third-column entry of a three-level place list. pid is the parent city's id as text.
 */
public class AreaBean {

    private int id;
    private String name;
    private String pid;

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
}
