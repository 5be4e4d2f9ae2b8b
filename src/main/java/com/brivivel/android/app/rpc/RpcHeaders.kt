/*
 * Holds the three optional header values of an RPC call and turns them into OkHttp headers.
 * Instances are made only through Builder, and toBuilder copies one so a single value can be
 * changed while the original stays as it is.
 */
package com.brivivel.android.app.rpc

import okhttp3.Headers

/**
 * The HTTP headers of an RPC call: session id, access hash and device id, each sent only when set.
 */
class RpcHeaders private constructor(
        val session: String?,
        val access: String?,
        val device: String?
) {
    fun toBuilder(): Builder = Builder().session(session).access(access).device(device)

    /**
     * A null value adds no header, so headers with only a session set yield one X-Session-Id line.
     */
    fun toHttpHeaders(): Headers = Headers.Builder().apply {
        session?.let { add(SESSION, it) }
        access?.let { add(ACCESS, it) }
        device?.let { add(DEVICE, it) }
    }.build()

    class Builder {
        private var session: String? = null
        private var access: String? = null
        private var device: String? = null

        fun session(session: String?) = apply { this.session = session }
        fun access(access: String?) = apply { this.access = access }
        fun device(device: String?) = apply { this.device = device }
        fun build() = RpcHeaders(session, access, device)
    }

    companion object {
        const val SESSION = "X-Session-Id"
        const val ACCESS = "X-Access-Hash"
        const val DEVICE = "X-Device-Id"
    }
}
