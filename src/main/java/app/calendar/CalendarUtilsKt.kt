/*
 * Extension helpers on java.util.Calendar for day arithmetic, comparisons and time-zone
 * conversion. Most helpers return a modified clone made by copyCalendar, so the caller's Calendar
 * stays unchanged. addDays is the exception: it changes the receiver. Day equality goes through
 * toEpochDay, which works from local midnight, so comparisons follow each Calendar's own zone.
 */
package app.calendar

import android.text.format.DateUtils
import android.text.format.Time
import java.util.Calendar
import java.util.TimeZone

/**
 * The getter builds a new midnight copy on every access. Nothing is cached.
 */
internal val Calendar.startOfDay: Calendar
    get() = this.atHour(0)

internal fun Calendar.atHour(hour: Int): Calendar {
    val newCalendar = this.copyCalendar()
    newCalendar.apply {
        set(Calendar.HOUR_OF_DAY, hour)
        set(Calendar.MINUTE, 0)
        set(Calendar.SECOND, 0)
        set(Calendar.MILLISECOND, 0)
    }
    return newCalendar
}

/**
 * This returns the last millisecond before hour:00, which falls in hour - 1. For example,
 * endOfHour(10) gives 09:59:59.999 on the same date.
 */
internal fun Calendar.endOfHour(hour: Int): Calendar {
    val newCalendar = this.copyCalendar()
    newCalendar.apply {
        set(Calendar.HOUR_OF_DAY, hour - 1)
        set(Calendar.MINUTE, 59)
        set(Calendar.SECOND, 59)
        set(Calendar.MILLISECOND, 999)
    }
    return newCalendar
}

internal fun Calendar.plusDays(days: Int): Calendar {
    val newCalendar = this.copyCalendar()
    newCalendar.add(Calendar.DATE, days)
    return newCalendar
}

/**
 * This changes the receiver in place. plusDays leaves the receiver unchanged and returns a copy.
 */
internal fun Calendar.addDays(days: Int) {
    this.add(Calendar.DATE, days)
}

internal fun Calendar.minusMillis(millis: DayOffset): Calendar {
    val newCalendar = this.copyCalendar()
    // The wrapped value is subtracted in milliseconds.
    newCalendar.add(Calendar.MILLISECOND, -millis.value)
    return newCalendar
}

internal fun Calendar.isSameInstant(other: Calendar): Boolean {
    return this.timeInMillis == other.timeInMillis
}

internal fun Calendar.isSameDay(other: Calendar): Boolean {
    return this.toEpochDay() == other.toEpochDay()
}

internal fun Calendar.isToday(): Boolean {
    return this.isSameDay(today())
}

/**
 * 是否恰好为零点，且前一毫秒与 startDate 在同一天
 */
internal fun Calendar.isStartOfDayOn(startDate: Calendar): Boolean {
    // This is true only at exactly 00:00:00.000 when the previous millisecond falls on startDate's
    // day. For example, with startDate on day D, midnight starting D+1 gives true and midnight
    // starting D+2 gives false.
    return this.isSameInstant(this.startOfDay) && this.minusMillis(DayOffset(1)).isSameDay(startDate)
}

/**
 * 当天零点的毫秒数换算成天数，用于按天比较
 */
internal fun Calendar.toEpochDay(): Int {
    // Local midnight in millis divided by DAY_IN_MILLIS is truncated to an Int. Any two instants
    // on the same local date share a midnight, so they give the same number.
    return (this.startOfDay.timeInMillis / DateUtils.DAY_IN_MILLIS).toInt()
}

/**
 * Each call returns a new Calendar in the default time zone and locale.
 */
internal fun now() = Calendar.getInstance()

internal fun today(): Calendar {
    return now().startOfDay
}

internal fun Calendar.copyCalendar(): Calendar {
    return this.clone() as Calendar
}

/**
 * The instant stays the same. Only the zone used for reading fields changes.
 */
internal fun Calendar.toUtcCalendar(): Calendar {
    val utcCalendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"))
    utcCalendar.timeInMillis = this.timeInMillis
    return utcCalendar
}

internal fun Calendar.toLocalCalendar(): Calendar {
    val localCalendar = Calendar.getInstance(TimeZone.getDefault())
    localCalendar.timeInMillis = this.timeInMillis
    return localCalendar
}

/**
 * 取 UTC 下的年月日，返回本地时区该日零点的毫秒数
 */
internal fun Calendar.toLocalDayMillis(): Long {
    // The UTC year, month and day are read from Time. These fields are then set on a default-zone
    // Calendar at 00:00. For example, in UTC+8 an instant at 20:00 UTC gives local midnight of
    // that UTC date, not the next local date.
    val time = Time(Time.TIMEZONE_UTC)
    time.set(this.timeInMillis)
    time.toMillis(true)
    return Calendar.getInstance().apply {
        set(Calendar.HOUR_OF_DAY, 0)
        set(Calendar.MINUTE, 0)
        set(Calendar.SECOND, 0)
        set(Calendar.MILLISECOND, 0)
        set(Calendar.DATE, time.monthDay)
        set(Calendar.MONTH, time.month)
        set(Calendar.YEAR, time.year)
    }.timeInMillis
}

/**
 * A count of days, as plusDays and addDays take it.
 */
internal fun days(count: Int): Int = count
