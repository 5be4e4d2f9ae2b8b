package com.brivivel.android.app.providers.retroapi.management.session

import com.brivivel.android.app.providers.retroapi.management.SessionManager
import com.brivivel.android.app.rpc.RpcException

/**
 * Results change nothing. A reply saying the session is unknown clears the stored id, so the next
 * call gets a new one.
 */
open class DefaultSessionUpdater : SessionUpdater {
    override fun updateSessionId(data: Any?, sessionManager: SessionManager) = Unit

    override fun updateSessionId(error: Throwable, sessionManager: SessionManager) {
        if ((error as? RpcException)?.code == RpcException.SESSION_UNKNOWN) {
            sessionManager.updateSessionId(null)
        }
    }
}
