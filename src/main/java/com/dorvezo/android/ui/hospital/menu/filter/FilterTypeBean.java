package com.dorvezo.android.ui.hospital.menu.filter;

import com.dorvezo.android.ui.hospital.menu.demobean.LinkageSonBean;

import java.util.List;

/**
 * Left-column entry of the item panel: a category (desc) and its items.
 */
public class FilterTypeBean {

    public String desc;
    public List<LinkageSonBean> child;
}
