package com.brivivel.android.app.dagger.components

import android.app.Application

/**
 * The app's object graph, written by hand: each part is created once, in dependency order.
 */
class AppStageComponent(val application: Application)
