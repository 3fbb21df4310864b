package com.dorvezo.android.ui.hospital.menu.filter.util;

/**
 * The texts of the last choice made in a filter panel, kept for the whole process.
 */
public class FilterUtils {

    private static final FilterUtils INSTANCE = new FilterUtils();

    public String ThreeListfirst;
    public String ThreeListsecond;
    public String ThreeListThrid;
    public String doubleListLeft;
    public String doubleListRight;
    public String positionTitle;
    public int position;

    public static FilterUtils instance() {
        return INSTANCE;
    }
}
