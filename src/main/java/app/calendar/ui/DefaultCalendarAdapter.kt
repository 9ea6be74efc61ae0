/*
 * Exposes WeatherProvider under this name, adding no members of its own.
 */
package app.calendar.ui

import app.calendar.WeatherProvider

class DefaultCalendarAdapter : WeatherProvider()
