/*
 * Checks two Kotlin extensions: filterNotNullValues drops map entries whose value is null, and
 * mapNotNull on an RxJava 1 Observable skips the items that the mapper turns into null.
 */
package com.brivivel.android.app.utils.rx

import org.junit.Assert.assertEquals
import org.junit.Test
import rx.Observable

class RxUtilsKtTest {
    @Test
    fun filterNotNullValuesDropsNullEntries() {
        assertEquals(mapOf("a" to 1), mapOf("a" to 1, "b" to null).filterNotNullValues())
    }

    @Test
    fun mapNotNullSkipsNullResults() {
        val result = Observable.just(1, 2, 3, 4).mapNotNull { if (it % 2 == 0) "#$it" else null }
            .toList().toBlocking().first()
        assertEquals(listOf("#2", "#4"), result)
    }
}
