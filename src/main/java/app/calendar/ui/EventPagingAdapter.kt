/*
 * Turns each event instance model into a CalendarEvent for the paging month view, and forwards the
 * view's date and item callbacks to two optional listeners. onCreateEntity computes one color per
 * event and builds both the chip style and the detail icon style from it. Each style is chosen by
 * the order in which EventUtils.isExpired, isUnresponded and isPendingOther match. Listeners are
 * plain fields set through the setters, and a callback that arrives while its listener is null is
 * dropped.
 */
package app.calendar.ui

import android.content.res.Resources
import android.graphics.drawable.Drawable
import app.calendar.CalendarHolder
import app.context2.ArtifactRegistry
import app.ui.DrawableFactory
import app.ui.EventUtils
import app.util4.ColorUtils2
import calendar.data.CalendarFolderManager
import calendar.data.ColorRes2
import calendar.data.DimenRes
import calendar.data.DrawableRes
import calendar.data.ResourceIds
import com.alibaba.alimei.sdk.model.EventInstanceModel
import com.alibaba.alimei.sdk.model.calendar.CalendarModel
import com.alibaba.alimei.ui.calendar.library.calendar.EventColorResolver
import com.alibaba.android.calendarui.widget.monthview.CalendarEvent
import com.alibaba.android.calendarui.widget.monthview.PagingAdapter
import java.util.Calendar

class EventPagingAdapter : PagingAdapter<EventInstanceModel>() {
    /**
     * Receives the visible date range and the selected date as epoch milliseconds, taken from
     * Calendar.timeInMillis.
     */
    interface RangeListener {
        fun onRangeChanged(begin: Long, end: Long)
        fun onDateSelected(instant: Long)
    }

    /**
     * Notified from onChipRemoved with the removed model and from onCalendarChanged with the new
     * calendar.
     */
    interface ItemListener {
        fun onItemBound(item: EventInstanceModel)
        fun onDateBound(calendar: Calendar)
    }

    private var rangeListener: RangeListener? =
        null
    private var itemListener: ItemListener? =
        null

    /**
     * Start and end are copied into new Calendar instances in the default time zone, and the
     * instance id becomes the entity id.
     */
    override fun onCreateEntity(model: EventInstanceModel): CalendarEvent {
        val startCalendar: Calendar = Calendar.getInstance()
        startCalendar.setTimeInMillis(model.startMillis)
        val endCalendar = Calendar.getInstance()
        endCalendar.setTimeInMillis(model.endMillis)
        val eventId: String = model.instanceId
        // A positive parentCalendarId is passed as a flag. The resulting color is shared by the
        // chip style and the detail icon so that both match.
        val eventColor: Int = EventColorResolver.resolveColor(
            model.calendarId,
            model.owerAccount,
            model.parentCalendarId > 0,
            model.isSystem
        )
        // The chip title is built without a status prefix, while the detail title may carry one.
        // The location line uses the secondary text color and the locationIconSize dimension as
        // its icon size.
        return CalendarEvent.Event.EventBuilder(model)
            .setId(eventId)
            .setTitle(EventTextHelper.buildTitle(model, false))
            .setStartTime(startCalendar)
            .setEndTime(endCalendar)
            .setAllDay(model.allDay)
            .setStyle(buildEventMarker(model, eventColor))
            .setDetailTitle(EventTextHelper.buildTitle(model, true))
            .setDetailLocationTitle(
                EventTextHelper.buildLocationText(
                    model,
                    CalendarHolder.primaryProvider!!
                        .getColor(ColorRes2.textSecondary),
                    CalendarHolder.application!!
                        .resources
                        .getDimensionPixelOffset(
                            DimenRes.locationIconSize
                        )
                )
            )
            .setDetailFromTitle(getCalendarName(model))
            .setDetailStyle(buildEventLabel(model, eventColor))
            .build()
    }

    /**
     * Only shared events get a label. If the folder lookup finds nothing, a null display name goes
     * into the format string. Non-shared events return null.
     */
    private fun getCalendarName(model: EventInstanceModel): String? {
        if (model.isShare) {
            val calendarName: CalendarModel? = CalendarFolderManager.findFolder(
                model.owerAccount,
                model.folderServerId
            )
            return ArtifactRegistry.context.getString(
                ResourceIds.sharedCalendarFrom,
                calendarName?.displayName
            )
        }
        return null
    }

    fun setRangeListener(rangeListener: RangeListener?) {
        this.rangeListener = rangeListener
    }

    fun setItemListener(itemListener: ItemListener?) {
        this.itemListener = itemListener
    }

    override fun onChipRemoved(model: EventInstanceModel) {
        if (this.itemListener != null) {
            this.itemListener!!.onItemBound(model)
        }
    }

    override fun onCalendarChanged(calendar: Calendar) {
        if (this.itemListener != null) {
            this.itemListener!!.onDateBound(calendar)
        }
    }

    override fun onSelectedDateChanged(calendar: Calendar) {
        if (this.rangeListener != null) {
            this.rangeListener!!.onDateSelected(calendar.timeInMillis)
        }
    }

    /**
     * Both ends of the new range are reported as milliseconds, and the Calendar objects themselves
     * are not kept.
     */
    override fun onDateRangeChanged(
        start: Calendar,
        end: Calendar
    ) {
        if (this.rangeListener != null) {
            this.rangeListener!!.onRangeChanged(
                start.timeInMillis,
                end.timeInMillis
            )
        }
    }

    /**
     * The branches are checked in order, so an ended event gets the default style even if it is
     * still unresponded or pending. For example, an unresponded event whose end has passed takes
     * the first branch, not the border.
     */
    private fun buildEventMarker(
        model: EventInstanceModel,
        eventColor: Int
    ): CalendarEvent.EventStyle {
        val builder: CalendarEvent.EventStyle.EventStyleBuilder =
            CalendarEvent.EventStyle.EventStyleBuilder()
                .setFillColor(eventColor)

        if (EventUtils.isExpired(model.endMillis)) {
            //event has ended
            this.applyDefaultStyle(builder, eventColor)
        } else if (EventUtils.isUnresponded(model)) {
            //unresponded
            this.applyCircleSize(builder, eventColor)
        } else if (EventUtils.isPendingOther(model)) {
            //pending
            this.applyBackground(builder, eventColor)
        } else {
            applyDefaultStyle(builder, eventColor)
        }
        return builder.build()
    }

    /**
     * isExpired picks the secondary text color. Separately, alpha drops to 0.4 once the current
     * time reaches endMillis, checked directly rather than through isExpired.
     */
    private fun buildEventLabel(
        event: EventInstanceModel,
        eventColor: Int
    ): CalendarEvent.IconStyle {
        val builder = CalendarEvent.IconStyle.IconStyleBuilder()
            .setColor(
                if ((EventUtils.isExpired(event.endMillis))) CalendarHolder.primaryProvider!!
                    .getColor(ColorRes2.textSecondary) else CalendarHolder.primaryProvider!!.getColor(ColorRes2.textPrimary)
            )
            .setDotIcon(if ((event.isShare)) "" else "")
            .setAlpha(if ((System.currentTimeMillis() >= event.endMillis)) 0.4f else 1.0f)
            .setPattern(CalendarEvent.EventPattern(createEventIcon(event, eventColor)))
        return builder.build()
    }

    /**
     * Unresponded events get an outlined circle with a dp1 stroke, and all others get a filled
     * circle; both are sized by dp8.
     */
    private fun createEventIcon(model: EventInstanceModel, color: Int): Drawable {
        val r: Resources = ArtifactRegistry.context.getResources()
        return if (EventUtils.isUnresponded(model)) DrawableFactory.createStrokedCircle(
            color,
            r.getDimensionPixelOffset(DimenRes.dp8),
            r.getDimensionPixelOffset(DimenRes.dp1)
        ) else DrawableFactory.createFilledCircle(
            color,
            ArtifactRegistry.context.getResources().getDimensionPixelOffset(DimenRes.dp8)
        )
    }

    /**
     * Unresponded chips keep the fill and add a border in the event color, with its width taken
     * from dp1 as a pixel size.
     */
    private fun applyCircleSize(
        builder: CalendarEvent.EventStyle.EventStyleBuilder,
        eventColor: Int
    ) {
        val r: Resources = ArtifactRegistry.context.getResources()
        builder.setBorderColor(eventColor)
            .setWidth(
                r.getDimensionPixelSize(
                    DimenRes.dp1
                )
            )
    }

    //由外而内,大背景图标12%不透明 -> 背景图标100%不透明
    private fun applyBackground(
        builder: CalendarEvent.EventStyle.EventStyleBuilder,
        eventColor: Int
    ) {
        val r: Resources = ArtifactRegistry.context.getResources()
        // Same 12% alpha text color as the default style, plus the pending pattern drawable over
        // the fill.
        builder.setTextColor(ColorUtils2.withAlpha(0.12f, eventColor))
            .setPattern(
                CalendarEvent.EventPattern(
                    r.getDrawable(
                        DrawableRes.pendingEventPattern
                    )
                )
            )
    }

    /**
     * Ended and ordinary events both land here, so only the 12% alpha text color is added on top
     * of the fill set by buildEventMarker.
     */
    private fun applyDefaultStyle(
        builder: CalendarEvent.EventStyle.EventStyleBuilder,
        eventColor: Int
    ) {
        builder.setTextColor(ColorUtils2.withAlpha(0.12f, eventColor))
    }
}
