package com.brivivel.android.app.rpc

import okhttp3.HttpUrl
import okhttp3.Interceptor
import okhttp3.Response

/**
 * Sends the requests for [host] to the backend at [backendUrl] instead, path and query kept: the
 * backend setting also serves the app's files host. The response names the caller's request, so
 * the interceptors before this one see the URL they were asked for.
 */
class HostRedirectInterceptor(private val host: String, backendUrl: String) : Interceptor {
    private val backend = HttpUrl.get(backendUrl)

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        if (request.url().host() != host) return chain.proceed(request)
        val url = request.url().newBuilder()
                .scheme(backend.scheme()).host(backend.host()).port(backend.port())
                .build()
        return chain.proceed(request.newBuilder().url(url).build()).newBuilder().request(request).build()
    }
}
