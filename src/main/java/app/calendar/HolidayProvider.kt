/*
 * Overridable holiday lookup for each day. By default every day returns HolidayModeEnum.NONE.
 */
package app.calendar

import com.alibaba.android.calendarui.widget.base.HolidayModeEnum
import java.util.Calendar

open class HolidayProvider {

    open fun getHolidayMode(day: Calendar): HolidayModeEnum {
        return HolidayModeEnum.NONE
    }
}
