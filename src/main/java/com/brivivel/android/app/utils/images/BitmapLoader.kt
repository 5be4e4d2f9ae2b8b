package com.brivivel.android.app.utils.images

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import java.io.IOException
import java.util.concurrent.Callable

/**
 * Decodes the image file a file Uri names; fails when it can't be decoded.
 */
class BitmapLoader(private val uri: Uri) : Callable<Bitmap> {
    override fun call(): Bitmap =
            BitmapFactory.decodeFile(uri.path) ?: throw IOException("cannot decode $uri")
}
