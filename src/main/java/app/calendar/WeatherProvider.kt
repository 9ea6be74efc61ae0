/*
 * Overridable weather hooks that a subclass can replace. In the base class weather is disabled and
 * every lookup reports no weather. The load, bind and open methods do nothing. A caller should
 * check isWeatherEnabled or hasWeather before relying on any loading result.
 */
package app.calendar

import android.graphics.drawable.Drawable
import android.widget.ImageView
import android.widget.TextView
import app.util4.Callback2
import com.alibaba.android.calendarui.widget.base.WeatherRecordFrom
import java.util.Calendar

open class WeatherProvider {
    /**
     * 是否支持天气信息
     */
    open fun isWeatherEnabled(): Boolean {
        return false
    }


    /**
     * 是否有指定来源的天气信息
     */
    open fun isRecordFrom(calendar: Calendar?, from: WeatherRecordFrom): Boolean {
        return false
    }


    /**
     * 加载天气信息
     */
    open fun loadWeatherIcon(timeInMillis: Long, calendarUICallback: Callback2<Drawable?>) {
        // The default returns without invoking calendarUICallback. A caller waiting on it receives
        // nothing, not even null.
        return
    }

    /**
     * 判断是否有天气信息
     */
    open fun hasWeather(timeInMillis: Long): Boolean {
        return false
    }

    /**
     * 加载天气图片
     */
    open fun loadWeatherImage(timeInMillis: Long, imageView: ImageView, width: Int, height: Int) {}

    /**
     * 加载天气文案
     */
    open fun bindWeatherText(timeInMillis: Long, textView: TextView) {}

    /**
     * 打开指定日期的天气详情
     */
    open fun openWeatherDetail(calendar: Calendar, from: WeatherRecordFrom) {}
}
