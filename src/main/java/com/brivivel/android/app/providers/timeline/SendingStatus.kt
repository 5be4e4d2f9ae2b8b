package com.brivivel.android.app.providers.timeline

/**
 * Where an item or edit made on this device stands with the backend.
 */
enum class SendingStatus {
    SENDING, SENT, FAILED
}
