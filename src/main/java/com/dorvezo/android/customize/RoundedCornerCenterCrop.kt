/*
 * Glide bitmap transformation that first center-crops the source to the requested output size. It
 * then rounds the corners by radius, drawing both bitmaps from the given pool.
 */
package com.dorvezo.android.customize

import android.graphics.Bitmap
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import com.bumptech.glide.load.resource.bitmap.TransformationUtils
import java.security.MessageDigest

class RoundedCornerCenterCrop(
    val radius: Int = 0
) :
    BitmapTransformation() {


    override fun transform(
        pool: BitmapPool,
        toTransform: Bitmap,
        outWidth: Int,
        outHeight: Int
    ): Bitmap {
        val bitmap = TransformationUtils.centerCrop(pool, toTransform, outWidth, outHeight)
        // Rounding runs after cropping, so the corners are cut at the final output edges.
        return TransformationUtils.roundedCorners(pool, bitmap, radius)
    }

    override fun updateDiskCacheKey(messageDigest: MessageDigest) {

    }

}
