package com.dorvezo.android.ui.hospital.menu.filter.util;

import java.util.Collection;

public class CommonUtil {

    /** True for null as well as for an empty collection. */
    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }
}
