package com.dorvezo.android.extension

import android.widget.ImageView
import com.bumptech.glide.Glide
import com.dorvezo.android.customize.RoundedCornerCenterCrop

/**
 * Loads an image URL with Glide. A positive roundCorners (in dp) crops to the view and rounds the
 * corners; 0 loads the image as it is.
 */
fun ImageView.load(url: String?, roundCorners: Float = 0f) {
    val request = Glide.with(this).load(url)
    if (roundCorners > 0f) {
        request.transform(RoundedCornerCenterCrop(dp2px(roundCorners))).into(this)
    } else {
        request.into(this)
    }
}
