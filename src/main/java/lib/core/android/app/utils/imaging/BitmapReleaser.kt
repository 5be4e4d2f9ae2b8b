package lib.core.android.app.utils.imaging

import android.graphics.Bitmap
import io.reactivex.functions.Function

/**
 * Recycles the bitmap once the value it was used for arrives, and passes that value on.
 */
class BitmapReleaser<T : Any>(private val bitmap: Bitmap) : Function<T, T> {
    override fun apply(value: T): T {
        bitmap.recycle()
        return value
    }
}
