package com.brivivel.android.app.mvp

import android.os.Looper.getMainLooper
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class BasePresenterKtTest {
    @Test
    fun detachCancelsRunningChildrenDropsViewAndKeepsJobUsableOnTheMainThread() {
        var attached = 0
        val presenter = object : BasePresenterKt<String>() {
            override fun onViewAttached() { attached++ }
        }
        presenter.attachView("view")
        assertEquals("view", presenter.view)
        assertEquals(1, attached)
        val running = presenter.launch { delay(60_000) }
        presenter.detachView()
        assertTrue(running.isCancelled)
        assertNull(presenter.view)
        assertTrue(presenter.job.isActive)
        // the work that touches the view runs on the main thread
        var ranOn: Thread? = null
        presenter.launch { ranOn = Thread.currentThread() }
        repeat(100) { if (ranOn == null) { shadowOf(getMainLooper()).idle(); Thread.sleep(20) } }
        assertEquals(getMainLooper().thread, ranOn)
    }
}
