package lib.core.android.app.utils.imaging

import android.content.ContentResolver
import android.graphics.Bitmap
import android.graphics.Matrix
import android.net.Uri
import androidx.exifinterface.media.ExifInterface
import com.squareup.picasso.Transformation

/**
 * Turns the image upright as the EXIF orientation of the file at imageUri says. An image
 * without EXIF orientation, or whose EXIF cannot be read, stays as it is.
 */
class ExifTransformation(private val imageUri: Uri,
                         private val contentResolver: ContentResolver) : Transformation {

    override fun transform(source: Bitmap): Bitmap {
        val matrix = orientationMatrix(readOrientation())
        if (matrix.isIdentity) return source

        val result = Bitmap.createBitmap(source, 0, 0, source.width, source.height, matrix, true)
        // Picasso's rule: a transformation that returns a new bitmap recycles the source.
        if (result !== source) source.recycle()
        return result
    }

    override fun key(): String = "ExifTransformation($imageUri)"

    private fun readOrientation(): Int = try {
        contentResolver.openInputStream(imageUri)?.use {
            ExifInterface(it).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)
        } ?: ExifInterface.ORIENTATION_NORMAL
    } catch (e: Exception) {
        ExifInterface.ORIENTATION_NORMAL
    }

    private fun orientationMatrix(orientation: Int): Matrix = Matrix().apply {
        when (orientation) {
            ExifInterface.ORIENTATION_FLIP_HORIZONTAL -> setScale(-1f, 1f)
            ExifInterface.ORIENTATION_ROTATE_180 -> setRotate(180f)
            ExifInterface.ORIENTATION_FLIP_VERTICAL -> setScale(1f, -1f)
            ExifInterface.ORIENTATION_TRANSPOSE -> { setRotate(90f); postScale(-1f, 1f) }
            ExifInterface.ORIENTATION_ROTATE_90 -> setRotate(90f)
            ExifInterface.ORIENTATION_TRANSVERSE -> { setRotate(-90f); postScale(-1f, 1f) }
            ExifInterface.ORIENTATION_ROTATE_270 -> setRotate(-90f)
        }
    }
}
