package com.brivivel.android.app.rpc

import java.io.IOException

/**
 * The "error" member of a JSON-RPC reply.
 */
class RpcException(val code: Int, message: String) : IOException(message) {
    companion object {
        /** The session id sent is not (or no longer) known to the backend. */
        const val SESSION_UNKNOWN = -32001
    }
}
