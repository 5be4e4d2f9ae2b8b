/*
 * Pairs a schedule id with its days, empty by default.
 */
package com.brivivel.android.app.model.features.guide

import com.brivivel.android.app.model.features.items.Day

data class ScheduleFeature(val id: String, private val days: List<Day> = emptyList()) {
    fun days(): List<Day> = days
}
