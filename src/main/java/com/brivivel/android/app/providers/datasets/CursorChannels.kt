package com.brivivel.android.app.providers.datasets

import com.yheriatovych.reductor.Cursor
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.ReceiveChannel

/**
 * A channel of a part of the cursor's state: the current part, then each changed one. Cancelling
 * the channel stops listening to the cursor.
 */
internal fun <S, T> Cursor<S>.partChannel(part: (S) -> T): ReceiveChannel<T> {
    val channel = Channel<T>(Channel.UNLIMITED)
    var sent = false
    var last: T? = null
    fun send(state: S) {
        val next = part(state)
        if (!sent || next != last) {
            sent = true
            last = next
            channel.trySend(next)
        }
    }
    // Listening starts before the current state is read, under the same lock, so no change in
    // between is lost and each changed part is sent once.
    val cancelable = subscribe { newState -> synchronized(channel) { send(newState) } }
    synchronized(channel) { send(state) }
    channel.invokeOnClose { cancelable.cancel() }
    return channel
}
