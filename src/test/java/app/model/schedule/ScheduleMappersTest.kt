package app.model.schedule

import com.brivivel.android.app.data.reductor.ScheduleConfig
import com.brivivel.android.app.data.reductor.ScheduleMode
import com.brivivel.android.app.model.features.guide.ScheduleFeature
import com.brivivel.android.app.model.features.items.Day
import com.brivivel.android.app.model.features.items.Session
import org.junit.Assert.assertEquals
import org.junit.Test

class ScheduleMappersTest {
    @Test
    fun mappersReadDaysSessionsAndMode() {
        val keynote = Session("s1", "Keynote")
        val workshop = Session("s2", "Workshop")
        val feature = ScheduleFeature("schedule", listOf(Day("d1", listOf(keynote)), Day("d2", listOf(workshop))))

        val sessions = ScheduleDaysMapper(feature).flatMap(DaySessionsMapper).toList()
        assertEquals(listOf(keynote, workshop), sessions)
        assertEquals(ScheduleMode.BOOKMARKED, ScheduleModePropertyRef.get(ScheduleConfig(ScheduleMode.BOOKMARKED)))
        assertEquals("scheduleMode", ScheduleModePropertyRef.name)
        assertEquals(2, Function1Adapter { (it as List<*>).size }.call(sessions))
    }
}
