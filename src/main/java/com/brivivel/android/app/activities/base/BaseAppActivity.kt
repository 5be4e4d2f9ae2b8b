package com.brivivel.android.app.activities.base

import androidx.appcompat.app.AppCompatActivity

/**
 * The launcher and the base of the app's screens.
 */
open class BaseAppActivity : AppCompatActivity()
