package com.brivivel.android.app

import android.app.Application
import com.brivivel.android.app.dagger.components.AppStageComponent
import com.brivivel.android.app.utils.PhotoUtils
import com.brivivel.android.app.utils.helpers.InternalFileManager
import com.brivivel.android.app.utils.images.PicassoProvider

/**
 * The app's start: builds the object graph once and keeps it for activities and later parts.
 */
open class EventApplication : Application() {

    lateinit var component: AppStageComponent
        private set

    override fun onCreate() {
        super.onCreate()
        component = AppStageComponent(this)
        PicassoProvider.initialize(this)
        PhotoUtils.initialize(this)
        InternalFileManager.initialize(this)
    }
}
