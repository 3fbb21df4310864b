package com.dorvezo.android.extension

import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AlphaAnimation
import android.widget.TextView

/**
 * Gives every non-null view the same click handler. The clicked view is both the block's receiver
 * and its parameter, so the block may use `context` or `it.context`.
 */
fun setOnClickListener(vararg v: View?, block: View.(View) -> Unit) {
    for (view in v) {
        view?.setOnClickListener { clicked -> clicked.block(clicked) }
    }
}

// Same JVM signature as the vararg form, so it has its own JVM name.
@JvmName("arraySetOnClickListener")
fun Array<View?>.setOnClickListener(block: View.(View) -> Unit) {
    setOnClickListener(*this, block = block)
}

/**
 * The receiver is a layout id.
 */
fun Int.inflate(parent: ViewGroup, attachToRoot: Boolean = false): View {
    return LayoutInflater.from(parent.context).inflate(this, parent, attachToRoot)
}

fun View.gone() {
    visibility = View.GONE
}

/**
 * Makes the view visible and fades it in.
 */
fun View.visibleAlphaAnimation(duration: Long = 500L) {
    visibility = View.VISIBLE
    startAnimation(AlphaAnimation(0f, 1f).also { it.duration = duration })
}

/**
 * Sets a compound drawable sized in dp. direction: 0 left, 1 top, 2 right, 3 bottom. A null size
 * keeps the drawable's own size in that dimension.
 */
fun TextView.setDrawable(drawable: Drawable?, iconWidth: Float?, iconHeight: Float?, direction: Int = 0) {
    if (drawable != null) {
        val width = if (iconWidth != null) dp2px(iconWidth) else drawable.intrinsicWidth
        val height = if (iconHeight != null) dp2px(iconHeight) else drawable.intrinsicHeight
        drawable.setBounds(0, 0, width, height)
    }
    when (direction) {
        1 -> setCompoundDrawables(null, drawable, null, null)
        2 -> setCompoundDrawables(null, null, drawable, null)
        3 -> setCompoundDrawables(null, null, null, drawable)
        else -> setCompoundDrawables(drawable, null, null, null)
    }
}
