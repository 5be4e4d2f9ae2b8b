/*
 * Extension helpers that drop null values from a map or an Observable and narrow the element type
 * to non-null.
 */
package com.brivivel.android.app.utils.rx

import rx.Observable

fun <K, V : Any> Map<K, V?>.filterNotNullValues()
        = filterValues { it != null }.mapValues { it.value as V }

@Suppress("UNCHECKED_CAST")
fun <T, R : Any> Observable<T>.mapNotNull(func: (T) -> R?): Observable<R> =
        map(func).filter { it != null } as Observable<R>
