package com.brivivel.android.app.utils

import android.graphics.Bitmap
import java.io.OutputStream

object PhotoUtils {
    private const val JPEG_QUALITY = 90

    /**
     * Writes the bitmap to out as a JPEG.
     */
    @JvmStatic
    fun compressImage(bitmap: Bitmap, out: OutputStream) {
        bitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, out)
    }
}
