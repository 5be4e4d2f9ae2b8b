/*
 * Models a day's date string and its sessions, none by default.
 */
package com.brivivel.android.app.model.features.items

data class Session(val id: String, val title: String)

data class Day(val date: String, private val sessions: List<Session> = emptyList()) {
    fun sessions(): List<Session> = sessions
}
