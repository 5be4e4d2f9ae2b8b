package com.brivivel.android.app

import com.brivivel.android.app.activities.base.BaseAppActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * The README's start command: Robolectric creates the Application named in the manifest, this
 * launches the launcher activity and prints what came up.
 */
@RunWith(RobolectricTestRunner::class)
class Launch {
    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication() as EventApplication
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        val activity = Robolectric.buildActivity(BaseAppActivity::class.java, intent).setup().get()
        println("application: ${app.javaClass.name}")
        println("graph: ${app.component.javaClass.name}")
        println("backend: ${app.component.backendUrl}")
        println("launcher: ${activity.javaClass.name}, title \"${activity.title}\", resumed ${!activity.isFinishing}")
    }
}
