/*
 * Adapts calendar event instances for a paging week view: the view calls createEvent or
 * createBlockedTime to turn each EventInstanceModel into a WeekViewEntity. For each one, the
 * adapter resolves a color and picks a style from the event's state. Range changes and user taps
 * arrive as WeekView.PagingAdapter overrides and are passed on to two optional listeners held in
 * mutable fields, with ranges converted to epoch milliseconds. Either listener can be replaced or
 * cleared through its setter, and callbacks that arrive while it is null are dropped. Most colors
 * and sizes come from resources read through ArtifactRegistry's context; the icon size is read
 * through CalendarHolder.application.
 */
package app.calendar.ui

import android.text.TextUtils
import app.calendar.CalendarHolder
import app.context2.ArtifactRegistry
import app.ui.EventUtils
import app.util4.ColorUtils2
import calendar.data.CalendarDataCenter
import calendar.data.ColorRes2
import calendar.data.DimenRes
import calendar.data.DrawableRes
import calendar.data.ResourceIds
import com.alibaba.alimei.sdk.model.EventInstanceModel
import com.alibaba.alimei.ui.calendar.library.calendar.EventColorResolver
import com.alibaba.android.calendarui.widget.weekview.WeekView
import com.alibaba.android.calendarui.widget.weekview.WeekViewEntity
import java.util.Calendar

/**
 * WeekView.PagingAdapter that turns EventInstanceModel values into
 * WeekViewEntity items and forwards range changes and user actions to the
 * listeners set via setRangeListener / setActionListener.
 */
class EventWeekAdapter : WeekView.PagingAdapter<EventInstanceModel>() {

    /**
     * Receives visible and selected ranges as millisecond timestamps; while null, range callbacks
     * are ignored.
     */
    private var rangeListener: RangeListener? = null
    /**
     * Receives bind, click and long-click callbacks; while null, they are ignored.
     */
    private var actionListener: ActionListener? = null

    /**
     * Both callbacks carry Calendar.timeInMillis values, so the receiver gets epoch milliseconds
     * regardless of each Calendar's time zone.
     */
    interface RangeListener {
        fun onVisibleRangeChanged(startTimeMs: Long, endTimeMs: Long)
        fun onSelectedRangeChanged(startTimeMs: Long, endTimeMs: Long)
    }

    interface ActionListener {
        fun onEventBound(event: EventInstanceModel?, viewStartDate: Calendar, viewEndDate: Calendar)
        fun onEventClicked(event: EventInstanceModel)
        fun onEventLongClicked(event: EventInstanceModel)
        fun onDayClicked(time: Calendar)
        fun onDayLongClicked(time: Calendar)
    }

    override fun onVisibleRangeChanged(firstVisibleDate: Calendar, lastVisibleDate: Calendar) {
        rangeListener?.onVisibleRangeChanged(firstVisibleDate.timeInMillis, lastVisibleDate.timeInMillis)
    }

    override fun onSelectedRangeChanged(startDate: Calendar, endDate: Calendar) {
        rangeListener?.onSelectedRangeChanged(startDate.timeInMillis, endDate.timeInMillis)
    }

    override fun onEventBound(event: EventInstanceModel?, viewStartDate: Calendar, viewEndDate: Calendar) {
        // The superclass handling runs before the listener is told, and the event may be null
        // here, unlike in the click callbacks.
        super.onEventBound(event, viewStartDate, viewEndDate)
        actionListener?.onEventBound(event, viewStartDate, viewEndDate)
    }

    override fun createBlockedTime(event: EventInstanceModel): WeekViewEntity.BlockedTime<Any> {
        // Each call builds two fresh Calendar instances in the default time zone from the event's
        // millisecond bounds, so entities built by separate calls don't share a mutable Calendar.
        val startTime = Calendar.getInstance().apply { timeInMillis = event.startMillis }
        val endTime = Calendar.getInstance().apply { timeInMillis = event.endMillis }
        val instanceId = event.instanceId
        val color: Int
        val text: String
        // Placeholder entries for an event that is being created.
        if (TextUtils.equals(instanceId, "new_event") || TextUtils.equals(instanceId, "long_click_new_event")) {
            // Both placeholder ids get the fixed new-event color and the default creation title
            // instead of a resolved color and the event's own title; TextUtils.equals treats a
            // null instanceId as not matching.
            color = ArtifactRegistry.getContext().resources.getColor(ColorRes2.newEventColor)
            text = ArtifactRegistry.getContext().getString(ResourceIds.createDefaultTitle)
        } else {
            color = EventColorResolver.resolveColor(
                event.calendarId,
                event.owerAccount,
                event.isShare,
                event.isSystem
            )
            // The title comes from buildTitle with false and is flattened to a String, whereas
            // createEvent passes true and keeps the CharSequence.
            text = EventTextHelper.buildTitle(event, false).toString()
        }
        // Blocked time always gets buildDefaultStyle (accent-contrast text on a solid color, no
        // border) plus a header in the same color; the builder is typed on EventInstanceModel and
        // cast to the Any-typed return type.
        return WeekViewEntity.BlockedTime.Builder<EventInstanceModel>(event)
            .setId(instanceId)
            .setTitle(text)
            .setStartTime(startTime)
            .setEndTime(endTime)
            .setStyle(buildDefaultStyle(event, color))
            .setHeader(buildHeaderStyle(color)).build() as WeekViewEntity.BlockedTime<Any>
    }

    /**
     * No placeholder ids are checked here: every event is colored by EventColorResolver and styled
     * from its state by buildEventStyle.
     */
    override fun createEvent(event: EventInstanceModel): WeekViewEntity {
        val startTime = Calendar.getInstance().apply { timeInMillis = event.startMillis }
        val endTime = Calendar.getInstance().apply { timeInMillis = event.endMillis }
        val instanceId = event.instanceId
        val color = EventColorResolver.resolveColor(
            event.calendarId,
            event.owerAccount,
            event.isShare,
            event.isSystem
        )
        // The icon size is read as a pixel offset, truncated to an int, and passed with the color
        // to build the location text.
        val iconSize = CalendarHolder.application.resources.getDimensionPixelOffset(DimenRes.eventIconSize)
        val location = EventTextHelper.buildLocationText(
            event,
            color,
            iconSize
        )
        return WeekViewEntity.Event.Builder<EventInstanceModel>(event)
            .setId(instanceId)
            .setTitle(EventTextHelper.buildTitle(event, true))
            .setStartTime(startTime)
            .setEndTime(endTime)
            .setLocation(location)
            .setAllDay(event.allDay)
            .setStyle(buildEventStyle(event, color))
            .build()
    }

    /**
     * This and the three overrides below only relay to actionListener, so with no listener set
     * they do nothing.
     */
    override fun onEventClicked(event: EventInstanceModel) {
        actionListener?.onEventClicked(event)
    }

    override fun onEventLongClicked(event: EventInstanceModel) {
        actionListener?.onEventLongClicked(event)
    }

    override fun onDayClicked(time: Calendar) {
        actionListener?.onDayClicked(time)
    }

    override fun onDayLongClicked(time: Calendar) {
        actionListener?.onDayLongClicked(time)
    }

    /**
     * Passing null detaches the listener; otherwise the adapter holds a strong reference to it for
     * as long as it stays set.
     */
    fun setRangeListener(listener: RangeListener?) {
        rangeListener = listener
    }

    fun setActionListener(listener: ActionListener?) {
        actionListener = listener
    }

    // ------------------------------------------------------------------
    // Style builders
    // ------------------------------------------------------------------

    private fun buildEventStyle(event: EventInstanceModel, color: Int): WeekViewEntity.Style {
        // Only stylePast changes the text color, so every other branch keeps the full base color
        // set here.
        val builder = WeekViewEntity.Style.Builder().setTextColor(color)
        // Branches are tested in order and the first match wins, so a selected event gets
        // stylePast even if it has expired. An expired event gets styleEnded before the
        // unresponded and pending checks run. Events that match nothing fall back to styleEnded as
        // well. Example: an event equal to CalendarDataCenter.selectedEvent whose end is past gets
        // text from withAlpha(0.5f) and background from withAlpha(0.06f).
        when {
            event == CalendarDataCenter.selectedEvent ->
                stylePast(builder, color)
            EventUtils.isExpired(event.endMillis) ->
                styleEnded(builder, color)
            EventUtils.isUnresponded(event) ->
                styleFilled(builder, color)
            EventUtils.isPendingOther(event) ->
                stylePatterned(builder, color)
            else ->
                styleEnded(builder, color)
        }
        return builder.build()
    }

    private fun buildDefaultStyle(event: EventInstanceModel, color: Int): WeekViewEntity.Style {
        val resources = ArtifactRegistry.getContext().resources
        return WeekViewEntity.Style.Builder()
            .setTextColor(resources.getColor(ColorRes2.textOnAccent))
            .setBackgroundColor(color)
            .setShowBorder(false)
            .build()
    }

    /**
     * Uses the same text and background colors as buildDefaultStyle, so header and body match.
     */
    private fun buildHeaderStyle(color: Int): WeekViewEntity.BlockedTime.Header {
        val resources = ArtifactRegistry.getContext().resources
        return WeekViewEntity.BlockedTime.Header.Builder()
            .setTextColor(resources.getColor(ColorRes2.textOnAccent))
            .setBackgroundColor(color)
            .build()
    }

    /**
     * Applied to the selected event: text and background are derived from the base color, and the
     * border is dropped.
     */
    private fun stylePast(builder: WeekViewEntity.Style.Builder, color: Int) {
        builder.setTextColor(ColorUtils2.withAlpha(0.5f, color))
            .setBackgroundColor(ColorUtils2.withAlpha(0.06f, color))
            .setShowBorder(false)
    }

    /**
     * Sets only background and border, so the text keeps the base color.
     */
    private fun styleEnded(builder: WeekViewEntity.Style.Builder, color: Int) {
        builder.setBackgroundColor(ColorUtils2.withAlpha(0.12f, color))
            .setShowBorder(false)
    }

    /**
     * Leaves the background unset and draws the border in the base color.
     */
    private fun styleFilled(builder: WeekViewEntity.Style.Builder, color: Int) {
        builder.setShowBorder(true)
            .setBorderColor(color)
    }

    /**
     * Same background alpha as styleEnded plus a drawable pattern whose color, size and drawable
     * are read from resources on each call.
     */
    private fun stylePatterned(builder: WeekViewEntity.Style.Builder, color: Int) {
        val resources = ArtifactRegistry.getContext().resources
        builder.setBackgroundColor(ColorUtils2.withAlpha(0.12f, color))
            .setShowBorder(false)
            .setPattern(WeekViewEntity.Style.Pattern.DrawablePattern(
                resources.getColor(ColorRes2.patternColor),
                resources.getDimensionPixelSize(DimenRes.patternSize),
                resources.getDrawable(DrawableRes.eventPattern)
            ))
    }
}
