/*
 * Logs a warning; a null message is logged as an empty string.
 */
package com.dorvezo.android.extension

import android.util.Log

fun logW(tag: String, msg: String?, tr: Throwable? = null) {
    Log.w(tag, msg ?: "", tr)
}
