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
    var last = part(state)
    channel.trySend(last)
    val cancelable = subscribe { newState ->
        synchronized(channel) {
            val next = part(newState)
            if (next != last) {
                last = next
                channel.trySend(next)
            }
        }
    }
    channel.invokeOnClose { cancelable.cancel() }
    return channel
}
