package app.calendar

import android.app.Application
import app.util3.DateFormatter
import app.util3.PrimaryProvider

/**
 * Static hooks for the calendar UI, each replaceable at runtime.
 */
class CalendarHolder {

    companion object Accessors {

        /**
         * Must be assigned before first read, or lateinit throws.
         */
        @JvmStatic
        lateinit var application: Application

        @JvmStatic
        var primaryProvider: PrimaryProvider = PrimaryProvider()

        /**
         * Only the getter is static for Java callers.
         */
        @get:JvmStatic
        var secondaryProvider: DateFormatter = DateFormatter()

        @JvmStatic
        var eventCallback: EventCallback = EventCallback()

        @JvmStatic
        var dayDecorator: DayDecorator = DayDecorator()

        @JvmStatic
        var holidayProvider: HolidayProvider = HolidayProvider()

        @JvmStatic
        var weatherProvider: WeatherProvider = WeatherProvider()

        @JvmStatic
        var fontProvider: FontProvider = FontProvider()
    }
}
