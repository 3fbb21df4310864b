package com.dorvezo.android.ui.hospital.menu.demobean;

/**
 * One price range of the price panel. A null id marks the entry that asks for a custom range.
 */
public class InstitutionPriceBean {

    private String id;
    private String name;
    private String parentName;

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

    public String getParentName() {
        return parentName;
    }
}
