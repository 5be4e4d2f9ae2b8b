package lib.core.android.app.utils.imaging

import android.graphics.Bitmap
import com.squareup.picasso.Transformation

/**
 * Leaves the image as it is.
 */
class NoOpTransformation : Transformation {

    override fun transform(source: Bitmap): Bitmap = source

    override fun key(): String = "NoOpTransformation"
}
