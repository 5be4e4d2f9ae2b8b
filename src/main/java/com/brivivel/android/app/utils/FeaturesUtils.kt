package com.brivivel.android.app.utils

import android.content.Context
import androidx.annotation.DrawableRes
import com.brivivel.android.app.R

object FeaturesUtils {

    /**
     * The drawable named after a feature's icon id ("ic_feature_" + id); features whose icon the
     * app does not ship get the default feature icon.
     */
    @JvmStatic
    @DrawableRes
    fun getIconResource(context: Context, iconId: String): Int =
            context.resources.getIdentifier("ic_feature_$iconId", "drawable", context.packageName)
                    .takeIf { it != 0 } ?: R.drawable.ic_feature_default
}
