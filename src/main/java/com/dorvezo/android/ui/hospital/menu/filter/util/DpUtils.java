/*
 * Converts dp to pixels by screen density, rounded: 10 dp at density 2.75 gives 28.
 */
package com.dorvezo.android.ui.hospital.menu.filter.util;

import android.content.Context;

public class DpUtils {

    public static int dpToPx(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
