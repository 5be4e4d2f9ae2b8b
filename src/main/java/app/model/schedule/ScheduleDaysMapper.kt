/*
 * Maps a ScheduleFeature to a lazy Sequence of its days, usable as a plain function value.
 */
package app.model.schedule

import com.brivivel.android.app.model.features.guide.ScheduleFeature
import com.brivivel.android.app.model.features.items.Day

object ScheduleDaysMapper : (ScheduleFeature) -> Sequence<Day> {

    override fun invoke(feature: ScheduleFeature) = feature.days().asSequence()

}
