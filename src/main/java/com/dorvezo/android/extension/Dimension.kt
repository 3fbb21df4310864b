package com.dorvezo.android.extension

import com.dorvezo.android.DorvezoApplication

/**
 * Converts dp to whole pixels, rounded to the nearest pixel.
 */
fun dp2px(dp: Float): Int {
    val density = DorvezoApplication.context.resources.displayMetrics.density
    return (dp * density + 0.5f).toInt()
}

// Both forms would compile to the same static dp2px(F)I, so this one has its own JVM name.
@JvmName("floatDp2px")
fun Float.dp2px(): Int = dp2px(this)
