package com.brivivel.android.app.utils

import android.content.res.Resources
import kotlin.math.roundToInt

/**
 * dp in pixels at the screen's density.
 */
fun dpToPx(dp: Int): Int = (dp * Resources.getSystem().displayMetrics.density).roundToInt()
