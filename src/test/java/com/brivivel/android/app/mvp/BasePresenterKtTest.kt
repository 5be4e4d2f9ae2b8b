package com.brivivel.android.app.mvp

import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class BasePresenterKtTest {
    @Test
    fun detachCancelsRunningChildrenDropsViewAndKeepsJobUsable() = runBlocking {
        var attached = 0
        val presenter = object : BasePresenterKt<String>() {
            override fun onViewAttached() { attached++ }
        }
        presenter.attachView("view")
        assertEquals("view", presenter.view)
        assertEquals(1, attached)
        val running = presenter.launch { delay(60_000) }
        presenter.detachView()
        running.join()
        assertTrue(running.isCancelled)
        assertNull(presenter.view)
        assertTrue(presenter.job.isActive)
        assertTrue(presenter.launch { }.apply { join() }.isCompleted)
    }
}
