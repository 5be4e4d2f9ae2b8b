package com.brivivel.android.app.providers.retroapi.management.session

import com.brivivel.android.app.providers.retroapi.management.SessionManager

/**
 * Hears the outcome of each RPC call and may change the stored session id through the
 * SessionManager.
 */
interface SessionUpdater {
    fun updateSessionId(data: Any?, sessionManager: SessionManager)

    fun updateSessionId(error: Throwable, sessionManager: SessionManager)
}
