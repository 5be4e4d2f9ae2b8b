package com.brivivel.android.app.utils

import android.content.ContentResolver
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import java.io.IOException
import java.io.OutputStream

object PhotoUtils {
    private const val JPEG_QUALITY = 90

    private lateinit var contentResolver: ContentResolver

    /** Images are read through the application's content resolver. */
    @JvmStatic
    fun initialize(context: Context) {
        contentResolver = context.applicationContext.contentResolver
    }

    /**
     * Writes the bitmap to out as a JPEG; false when it can't be encoded.
     */
    @JvmStatic
    fun compressImage(bitmap: Bitmap, out: OutputStream): Boolean =
        bitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, out)

    /**
     * Decodes the image at uri (file, content or resource), halved as often as needed to be at
     * most maxSize pixels a side.
     */
    @JvmStatic
    fun fromUri(uri: Uri, maxSize: Int): Bitmap {
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        open(uri).use { BitmapFactory.decodeStream(it, null, bounds) }
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) throw IOException("cannot decode $uri")

        var sampleSize = 1
        while (bounds.outWidth / sampleSize > maxSize || bounds.outHeight / sampleSize > maxSize) {
            sampleSize *= 2
        }
        val options = BitmapFactory.Options().apply { inSampleSize = sampleSize }
        return open(uri).use { BitmapFactory.decodeStream(it, null, options) }
                ?: throw IOException("cannot decode $uri")
    }

    private fun open(uri: Uri) =
        contentResolver.openInputStream(uri) ?: throw IOException("cannot open $uri")
}
