/*
 * Writes error-level log lines under one tag, turning each argument into text first, so a null
 * argument appears as the word null.
 */
package com.dorvezo.android.ui.hospital.menu.filter.util;

import android.text.TextUtils;
import android.util.Log;

public class MLog {

    /** Logs the messages joined by spaces. */
    public static void e(Object... messages) {
        String[] texts = new String[messages.length];
        for (int i = 0; i < messages.length; i++) {
            texts[i] = String.valueOf(messages[i]);
        }
        Log.e("FilterMenu", TextUtils.join(" ", texts));
    }
}
