/*
 * Holds the schedule mode, ALL unless given, or BOOKMARKED.
 */
package com.brivivel.android.app.data.reductor

enum class ScheduleMode {
    ALL,
    BOOKMARKED
}

data class ScheduleConfig(val scheduleMode: ScheduleMode = ScheduleMode.ALL)
