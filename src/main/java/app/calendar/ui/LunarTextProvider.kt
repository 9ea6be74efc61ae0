/*
 * Produces the small label under each date from that day's info, and shows nothing when the app
 * language is English.
 */
package app.calendar.ui

import android.text.TextUtils
import app.calendar.DayDecorator
import app.context2.ArtifactRegistry
import app.util2.LanguageUtil
import com.alibaba.alimei.ui.calendar.library.calendar.CalendarDateConverter
import com.alibaba.alimei.ui.calendar.library.calendar.DayInfoProvider
import java.util.Calendar

class LunarTextProvider : DayDecorator() {

    override fun getDateLabel(calendar: Calendar): String {
        val info = DayInfoProvider.getInstance().getDayInfo(CalendarDateConverter.convert(calendar))

        var text = ""
        // Only the first non-empty name is used, in the order holiday, festival, solar term, lunar
        // day. If all are empty or decoration is off, the label is empty. The info is dereferenced
        // only when decoration is on, and a null there throws.
        if (hasDecoration()) {
            if (!TextUtils.isEmpty(info!!.getHolidayName())) {
                text += info.getHolidayName()

            } else if (!TextUtils.isEmpty(info.getFestivalName())) {
                text += info.getFestivalName()

            } else if (!TextUtils.isEmpty(info.getSolarTermName())) {
                text += info.getSolarTermName()

            } else if (!TextUtils.isEmpty(info.getLunarDayName())) {
                text += info.getLunarDayName()
            }
        }
        return text
    }

    override fun hasDecoration(): Boolean {
        return !LanguageUtil.isEnglish(
            ArtifactRegistry.context
        )
    }
}
