/*
 * Holds the app-wide Application and a set of replaceable provider and callback objects in
 * companion properties. Code reads these through static accessors. Each provider starts as its
 * base instance with default behaviour and can be reassigned. application has no default and must
 * be set before its first read.
 */
package app.calendar

import android.app.Application
import app.util3.DateFormatter
import app.util3.PrimaryProvider

class CalendarHolder {

    companion object Accessors {

        /**
         * Reading this before it is assigned throws UninitializedPropertyAccessException.
         */
        @JvmStatic
        lateinit var application: Application

        /**
         * The JvmName annotation renames the Java getter to getPrimaryProviderValue. The plain
         * getter name is not used.
         */
        @JvmStatic
        @get:JvmName("getPrimaryProviderValue")
        var primaryProvider: PrimaryProvider = PrimaryProvider()

        @get:JvmStatic
        @get:JvmName("getSecondaryProviderValue")
        var secondaryProvider: DateFormatter = DateFormatter()

        @JvmStatic
        @get:JvmName("getEventCallbackValue")
        var eventCallback: EventCallback = EventCallback()

        @JvmStatic
        @get:JvmName("getDayDecoratorValue")
        var dayDecorator: DayDecorator = DayDecorator()

        @JvmStatic
        @get:JvmName("getHolidayProviderValue")
        var holidayProvider: HolidayProvider = HolidayProvider()

        @JvmStatic
        @get:JvmName("getWeatherProviderValue")
        var weatherProvider: WeatherProvider = WeatherProvider()

        @JvmStatic
        @get:JvmName("getFontProviderValue")
        var fontProvider: FontProvider = FontProvider()
    }
}
