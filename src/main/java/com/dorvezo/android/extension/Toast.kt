/*
 * Shows a toast, short unless told otherwise, through the application context, from a string or a
 * string resource id.
 */
package com.dorvezo.android.extension

import android.widget.Toast
import com.dorvezo.android.DorvezoApplication

fun String.showToast(duration: Int = Toast.LENGTH_SHORT) {
    Toast.makeText(DorvezoApplication.context, this, duration).show()
}

/**
 * The receiver is a string resource id.
 */
fun Int.showToast(duration: Int = Toast.LENGTH_SHORT) {
    Toast.makeText(DorvezoApplication.context, this, duration).show()
}
