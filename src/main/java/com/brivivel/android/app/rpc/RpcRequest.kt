package com.brivivel.android.app.rpc

/**
 * One JSON-RPC call: the backend method and its positional params.
 */
class RpcRequest @JvmOverloads constructor(
        val method: String,
        val params: List<Any?> = emptyList()
)
