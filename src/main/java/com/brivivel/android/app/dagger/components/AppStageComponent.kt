package com.brivivel.android.app.dagger.components

import android.app.Application
import com.brivivel.android.app.utils.AppMetadataHelper
import com.brivivel.android.app.utils.social.SocialMetadataHelper
import com.fasterxml.jackson.databind.ObjectMapper

/**
 * The app's object graph, written by hand: each part is created once, in dependency order.
 */
class AppStageComponent(val application: Application) {
    val appMetadataHelper = AppMetadataHelper(application)
    val socialMetadataHelper = SocialMetadataHelper(ObjectMapper())
}
