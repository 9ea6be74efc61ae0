/*
 * Marks a date as a rest day, a working day or neither, using per-month holiday data. It returns
 * NONE for every date when the app language is English.
 */
package app.calendar.ui

import com.alibaba.alimei.ui.calendar.library.calendar.EventColorResolver
import com.alibaba.android.calendarui.widget.base.HolidayModeEnum
import app.context2.ArtifactRegistry
import app.calendar.HolidayProvider
import app.util2.LanguageUtil
import java.util.Calendar

class HolidayModeProvider : HolidayProvider() {
    override fun getHolidayMode(cal: Calendar): HolidayModeEnum {
        if (LanguageUtil.isEnglish(ArtifactRegistry.context)) {
            return HolidayModeEnum.NONE
        }

        val year = cal.get(Calendar.YEAR)
        val month = cal.get(Calendar.MONTH)
        val day = cal.get(Calendar.DATE)
        val week = cal.get(Calendar.DAY_OF_WEEK)

        var weekNumberInMonth = EventColorResolver.getWeekIndexInMonth(year, month, day)
        val holidayInfoData =
            EventColorResolver.getInstance(ArtifactRegistry.context).getHolidayData(year, month + 1)

        // This is the slot in the month grid, seven per week with Sunday first; for example, week
        // index 2 on a Tuesday (DAY_OF_WEEK 3) gives 2*7+2 = 16. The month is 0-based, hence month
        // + 1 for the lookup. Null data or an out-of-range index yields NONE.
        val index = weekNumberInMonth * 7 + (week - 1)
        var rst = HolidayModeEnum.NONE
        if (holidayInfoData != null && (index >= 0 && index < holidayInfoData.size)) {
            when (holidayInfoData[index]) {
                1 -> rst = HolidayModeEnum.REST
                2 -> rst = HolidayModeEnum.WORK
                0 -> rst = HolidayModeEnum.NONE
                else -> rst = HolidayModeEnum.NONE
            }
        }
        return rst
    }
}
