package com.brivivel.android.app.utils

import android.content.Context
import android.content.pm.PackageManager

/**
 * Reads the app's build metadata from the manifest's application meta-data.
 */
class AppMetadataHelper(private val context: Context) {

    /**
     * Whether this app has the social features (profiles, social connections).
     */
    fun isSocial(): Boolean = context.packageManager
            .getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
            .metaData?.getBoolean(SOCIAL) ?: false

    companion object {
        const val SOCIAL = "com.brivivel.android.app.SOCIAL"
    }
}
