package com.brivivel.android.app

import org.robolectric.RuntimeEnvironment
import com.brivivel.android.app.activities.base.BaseAppActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StartTest {
    @Test
    fun applicationBuildsGraphAndLauncherComesUp() {
        val app = RuntimeEnvironment.getApplication() as EventApplication
        assertNotNull(app.component)
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        assertEquals(BaseAppActivity::class.java.name, launch.component!!.className)
        val activity = Robolectric.buildActivity(BaseAppActivity::class.java, launch).setup().get()
        assertTrue(activity.supportActionBar != null && !activity.isFinishing)
    }
}
