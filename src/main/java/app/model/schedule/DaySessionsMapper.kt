/*
 * Exposes a Day as a lazy Sequence of its sessions, usable as a plain function value.
 */
package app.model.schedule

import com.brivivel.android.app.model.features.items.Day
import com.brivivel.android.app.model.features.items.Session

object DaySessionsMapper : (Day) -> Sequence<Session> {
    override fun invoke(day: Day): Sequence<Session> = day.sessions().asSequence()
}
