/*
 * A Glide bitmap transformation that redraws each image in grayscale. transform paints the source
 * onto a pooled bitmap of the same size through a zero-saturation color matrix. equals, hashCode
 * and the disk cache key all derive from one constant ID, so every instance counts as the same
 * transformation for caching.
 */
package com.obvevex.photos.utils.glide_transformations

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.ColorMatrix
import android.graphics.ColorMatrixColorFilter
import android.graphics.Paint
import com.bumptech.glide.load.Key
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import java.security.MessageDigest

class GrayscaleTransformation() : BitmapTransformation() {
    companion object{
        private const val ID = "GrayscaleTransformation"
    }

    override fun transform(pool: BitmapPool, toTransform: Bitmap, outWidth: Int, outHeight: Int): Bitmap {

        val width = toTransform.width
        val height = toTransform.height
        // The output keeps the source size and ignores outWidth and outHeight; a null config falls
        // back to RGB_565.
        val bitmap =  pool.get(width, height, toTransform.config ?: Bitmap.Config.RGB_565)
        val canvas = Canvas(bitmap)
        val saturation = ColorMatrix()
        saturation.setSaturation(0f)
        val paint = Paint()
        paint.colorFilter = ColorMatrixColorFilter(saturation)
        canvas.drawBitmap(toTransform, 0f, 0f, paint)
        return bitmap
    }

    override fun equals(other: Any?): Boolean {
        return other is GrayscaleTransformation
    }

    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
        messageDigest.update(ID.toByteArray(Key.CHARSET))
    }

    override fun hashCode(): Int {
        return ID.hashCode()
    }

    override fun toString(): String {
        return "$ID()"
    }
}
