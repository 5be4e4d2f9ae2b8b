package com.brivivel.android.app.utils

import kotlinx.coroutines.suspendCancellableCoroutine
import rx.Single
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

/**
 * Waits for the Single's value, or throws its error; cancelling the wait unsubscribes.
 */
suspend fun <T> Single<T>.await(): T = suspendCancellableCoroutine { continuation ->
    val subscription = subscribe({ continuation.resume(it) }, { continuation.resumeWithException(it) })
    continuation.invokeOnCancellation { subscription.unsubscribe() }
}
