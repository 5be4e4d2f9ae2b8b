package com.brivivel.android.app.dagger.components

import android.app.Application
import com.brivivel.android.app.R
import com.brivivel.android.app.data.reductor.meta.AccessSettings
import com.brivivel.android.app.persistance.Persister
import com.brivivel.android.app.providers.retroapi.management.AccessManager
import com.brivivel.android.app.providers.retroapi.management.RequestManager
import com.brivivel.android.app.providers.retroapi.management.SessionManager
import com.brivivel.android.app.rpc.HostRedirectInterceptor
import com.brivivel.android.app.rpc.RpcApiClient
import com.brivivel.android.app.rpc.RpcHeaders
import com.brivivel.android.app.utils.images.ImageUploader
import com.fasterxml.jackson.databind.DeserializationFeature
import com.fasterxml.jackson.databind.ObjectMapper
import com.yheriatovych.reductor.Store
import okhttp3.HttpUrl
import okhttp3.OkHttpClient

/**
 * The app's object graph, written by hand: each part is created once, in dependency order.
 */
class AppStageComponent(val application: Application) {
    val objectMapper: ObjectMapper = ObjectMapper()
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
    val persister = Persister(application, objectMapper)

    // RPC and sessions: the backend URL is a setting; the files host is served by the same backend.
    val backendUrl: String = System.getProperty("backend.url") ?: application.getString(R.string.backend_url)
    val okHttpClient: OkHttpClient = OkHttpClient.Builder()
            .addInterceptor(HostRedirectInterceptor(HttpUrl.get(ImageUploader.URL_IMAGE_UPLOAD).host(), backendUrl))
            .build()
    val accessSettings: Store<AccessSettings.State> =
            Store.create(AccessSettings.reducer(application.getString(R.string.access_hash)))
    val defaultHeaders: RpcHeaders = RpcHeaders.Builder().build()
    val rpcApiClient = RpcApiClient(okHttpClient, backendUrl, objectMapper)
    val sessionManager = SessionManager(persister, rpcApiClient, defaultHeaders)
    val accessManager = AccessManager(sessionManager) { accessSettings }
    val requestManager = RequestManager(accessManager, defaultHeaders, rpcApiClient)
    val imageUploader = ImageUploader(okHttpClient, accessManager, defaultHeaders, objectMapper)
}
