/*
 * Exposes ScheduleConfig's scheduleMode property as a singleton KProperty1 by delegating to its
 * property reference.
 */
package app.model.schedule

import com.brivivel.android.app.data.reductor.ScheduleConfig
import com.brivivel.android.app.data.reductor.ScheduleMode
import kotlin.reflect.KProperty1

object ScheduleModePropertyRef : KProperty1<ScheduleConfig, ScheduleMode> by ScheduleConfig::scheduleMode
