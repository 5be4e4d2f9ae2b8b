/*
 * Picks the Picasso transformation for an image URI: content-scheme URIs get an ExifTransformation
 * backed by the app context's content resolver, and every other URI gets a NoOpTransformation.
 */
package com.brivivel.android.app.utils.images

import android.content.ContentResolver
import android.content.Context
import android.net.Uri

import com.squareup.picasso.Transformation

import lib.core.android.app.utils.imaging.ExifTransformation
import lib.core.android.app.utils.imaging.NoOpTransformation

internal class ExifTransformFactory(context: Context) {
    private val contentResolver = context.contentResolver

    fun transformFor(imageUri: Uri): Transformation {
        // A URI with no scheme, such as a bare path, has a null scheme and also falls to the no-op
        // branch.
        val contentProviderUri = imageUri.takeIf { it.scheme == ContentResolver.SCHEME_CONTENT }
        return if (contentProviderUri != null) {
            ExifTransformation(contentProviderUri, contentResolver)
        } else {
            NoOpTransformation()
        }
    }

}
