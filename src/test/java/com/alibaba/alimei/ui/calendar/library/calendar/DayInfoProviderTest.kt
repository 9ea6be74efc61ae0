/*
 * Builds a date at noon in the Asia/Shanghai zone and converts it with CalendarDateConverter. It
 * then asks the shared DayInfoProvider for that day's labels and compares the festival, lunar day,
 * solar term and holiday names with fixed strings.
 */
package com.alibaba.alimei.ui.calendar.library.calendar

import android.app.Application
import app.context2.ArtifactRegistry
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import java.util.Calendar
import java.util.TimeZone

/** The labels under a day of the month grid: lunar day and month, festivals, solar terms. */
@RunWith(RobolectricTestRunner::class)
@Config(application = testhost.HostApplication::class)
class DayInfoProviderTest {

    @Before
    fun setUp() {
        // Runs before any lookup, so the provider's first getInstance finds the registry set up.
        ArtifactRegistry.init(RuntimeEnvironment.getApplication())
    }

    private fun info(year: Int, month: Int, day: Int): DayInfoProvider.DayInfo {
        // clear() resets every field, so only the given date at 12:00 remains. month - 1 is needed
        // because Calendar counts months from zero, so February is 1.
        val calendar = Calendar.getInstance(TimeZone.getTimeZone("Asia/Shanghai")).apply {
            clear()
            set(year, month - 1, day, 12, 0)
        }
        return DayInfoProvider.getInstance().getDayInfo(CalendarDateConverter.convert(calendar))
    }

    @Test
    fun lunarNewYearAndItsEve() {
        assertEquals("春节", info(2024, 2, 10).festivalName)
        assertEquals("正月", info(2024, 2, 10).lunarDayName)
        assertEquals("除夕", info(2024, 2, 9).festivalName)
        assertEquals("初二", info(2024, 2, 11).lunarDayName)
        assertNull(info(2024, 2, 11).festivalName)
    }

    @Test
    fun leapMonthAndSolarDays() {
        assertEquals("闰二月", info(2023, 3, 22).lunarDayName)
        assertEquals("春分", info(2024, 3, 20).solarTermName)
        assertEquals("立春", info(2024, 2, 4).solarTermName)
        assertNull(info(2024, 3, 21).solarTermName)
        assertEquals("国庆节", info(2024, 10, 1).festivalName)
        // festivalName and holidayName are separate fields: the same day carries a festival label
        // and no holiday label.
        assertNull(info(2024, 10, 1).holidayName)
    }
}
