/*
 * Feeds a list of alert rows to an Android list view, one text label per row. Each row is
 * classified into one of four view types by resolveViewType; getView uses that type to pick the
 * layout to inflate through getColorForType and one of three bind methods, each of which fills the
 * label from a localized format string loaded in the constructor. setAlerts replaces the backing
 * list and notifies the view. The three setters must be called before rows are shown, since the
 * values they store default to 0 until set.
 */
package app.alert;

import android.content.Context;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import app.account.util.TimeUtils;

import com.alibaba.alimei.sdk.db.calendar.entry.AlertViews;
import com.alibaba.alimei.ui.calendar.library.alerts.AlertActivity;

import java.util.ArrayList;
import java.util.List;

import calendar.data.IdRes;
import calendar.data.ResourceIds;

public class AlertListAdapter extends BaseAdapter   {

    /**
     * 普通日程提醒的视图持有者，使用 #eventFormat
     */
    private class EventHolder {
        public TextView label;
    }
    /**
     * 带组织者的日程提醒的视图持有者，使用 #reminderFormat
     */
    private class ReminderHolder {
        public TextView label;
    }

    /**
     * 邮件相关提醒的视图持有者，使用 #organizerFormat
     */
    private class MessageHolder {
        public TextView label;
    }

    private int itemViewType = 1;
    /**
     * Owned by the adapter: setAlerts copies into it rather than keeping the caller's list.
     */
    private List<AlertViews> alerts = new ArrayList<AlertViews>();
    /**
     * Returned by getColorForType for type 0, the only type with no setter-provided value.
     */
    private int defaultColor;
    private final String reminderFormat;
    private final String organizerFormat;
    private final String eventFormat;
    private int eventColor;
    private int messageColor;
    private int organizerColor;

    public AlertListAdapter(AlertActivity activity,
                            int defaultColor) {
        this.defaultColor = defaultColor;
        reminderFormat = activity.getResources().getString(ResourceIds.reminderFormat);
        organizerFormat = activity.getResources().getString(ResourceIds.organizerFormat);
        eventFormat = activity.getResources().getString(ResourceIds.eventFormat);
    }


    // 视图类型：0 空，1 普通日程，2 带组织者的日程，3 邮件相关
    private int resolveViewType(final AlertViews item) {
        // Only a null item gives 0; otherwise a non-empty message_server_id decides type 3 even
        // when an organizer is also set.
        if (item == null) {
            return 0;
        }
        String messageServerId = item.message_server_id;
        String organizer = item.organizer;
        if (!TextUtils.isEmpty(messageServerId)) {
            return 3;
        }else if(TextUtils.isEmpty(organizer))
        {
            return 1;
        }else{
            return 2;
        }
    }

    /**
     * The value chosen here is what getView passes to inflateView as the layout resource id, so
     * each setter value must name a layout that holds a TextView with id IdRes.label.
     */
    private int getColorForType(int aViewType) {
        int c = defaultColor;
        if (aViewType == 1){
            c = eventColor;
        }else if (aViewType == 3){
            c = messageColor;
        }else if (aViewType == 2){
            c = organizerColor;
        }
        return c;
    }

    private View inflateView(Context aC, int aResId) {
        LayoutInflater inflater =
                (LayoutInflater) aC.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Passing no parent means layout attributes on the root of the resource are not applied.
        View view = inflater.inflate(aResId, null);
        return view;
    }

    @Override
    public int getItemViewType(int position) {
        AlertViews item = (AlertViews) getItem(position);
        itemViewType = resolveViewType(item);
        return itemViewType;
    }

    @Override
    public View getView(int aPos, View aConvertView, ViewGroup aParent) {
        // Reads the list directly rather than through getItem, and recomputes the type instead of
        // reading itemViewType.
        AlertViews item = alerts.get(aPos);
        int vt = resolveViewType(item);
        int rId = getColorForType(vt);
        Context c = aParent.getContext();
        // Type 0 matches no case, so a recycled view passes through unchanged, or a zero-height
        // placeholder is made below when there is none.
        switch (vt) {
            case 1:
                aConvertView = bindEventView(c,aConvertView,rId, item);
                break;
            case 3:
                aConvertView = bindMessageView(c,aConvertView,rId, item);
                break;
            case 2:
                aConvertView = bindReminderView(c,aConvertView,rId, item);
                break;
        }
        if (aConvertView == null) {
            //如果出现空的情况，则显示空视图
            aConvertView = new View(aParent.getContext());
            aConvertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 0));
        }
        return aConvertView;
    }

    public void setAlerts(List<AlertViews> aAlerts){
        // Clearing first means a null argument empties the adapter rather than being ignored.
        alerts.clear();
        if (aAlerts != null){
            alerts.addAll(aAlerts);
        }
        notifyDataSetChanged();
    }

    public View bindEventView(Context aC, final View aConvertView, int aRid, final AlertViews aEvent) {
        View view = aConvertView;
        if (view == null){
            view = inflateView(aC, aRid);
        }

        // The holder is looked up in the view's tag; when absent, a fresh one is built with the
        // label found by id.
        EventHolder h = (EventHolder) view.getTag();
        if (h == null) {
            h = new EventHolder();
            h.label = (TextView) view.findViewById(IdRes.label);
        }

        // The event location serves as the title; when it is null or empty the HTML-stripped
        // description is shown instead.
        String title = aEvent.eventLocation;
        String desc = aEvent.description;

        if (title == null){
            title = "";
        }

        // Any throwable from HTML parsing is swallowed and desc keeps its raw value.
        try{
            Spanned s = Html.fromHtml(desc);
            desc = s.toString();
        }catch (Throwable ignore){ }

        String time = TimeUtils.formatDateTimeRange(aC, aEvent.begin, aEvent.end, DateUtils.FORMAT_SHOW_TIME |
                DateUtils.FORMAT_24HOUR);
        String text = "";
        if (!TextUtils.isEmpty(title)) {
            // eventFormat takes two arguments: the formatted time range, then the title or
            // description.
            text = String.format(eventFormat, time, title);
        } else {
            if (desc == null){
                desc = "";
            }
            text = String.format(eventFormat, time, desc);
        }

        h.label.setText(text);
        return view;
    }

    public View bindMessageView(Context aC, View aConvertView, int aRid, AlertViews aEvent) {
        View view = aConvertView;
        if (view == null){
            view = inflateView(aC, aRid);
        }

        MessageHolder h = (MessageHolder) view.getTag();
        if (h == null) {
            h = new MessageHolder();
            h.label = (TextView) view.findViewById(IdRes.label);
        }

        String organizer = aEvent.organizer;
        String desc = aEvent.description;

        if (organizer == null){
            organizer = "";
        }

        try{
            Spanned s = Html.fromHtml(desc);
            desc = s.toString();
        }catch (Throwable ignore){ }

        if (desc == null){
            desc = "";
        }

        // organizerFormat takes the organizer and then the plain-text description, both non-null
        // by this point.
        String text = String.format(organizerFormat, organizer, desc);
        h.label.setText(text);
        return view;
    }

    public View bindReminderView(Context aC, View aConvertView, int aRid, AlertViews aEvent) {
        View view = aConvertView;
        if (view == null){
            view = inflateView(aC, aRid);
        }

        ReminderHolder h = (ReminderHolder) view.getTag();
        if (h == null) {
            h = new ReminderHolder();
            h.label = (TextView) view.findViewById(IdRes.label);
        }

        String eventTitle = aEvent.eventLocation;
        long beginTime =  aEvent.begin;
        long endTime =  aEvent.end;
        long minutes =  aEvent.minutes;

        if (eventTitle == null){
            eventTitle = "";
        }

        String time = TimeUtils.formatDateTimeRange(aC, beginTime, endTime, DateUtils.FORMAT_SHOW_TIME |
                DateUtils.FORMAT_24HOUR);

        // reminderFormat receives three arguments in this order: the reminder minutes as a long,
        // the time range, and the title.
        String text = String.format(reminderFormat, minutes, time, eventTitle);
        h.label.setText(text);
        return view;
    }

    public List<AlertViews> getAlerts() {
        return alerts;
    }
    public void setEventColor(int eventColor) {
        this.eventColor = eventColor;
    }
    public void setMessageColor(int messageColor) {
        this.messageColor = messageColor;
    }
    public void setOrganizerColor(int organizerColor) {
        this.organizerColor = organizerColor;
    }

    @Override
    public int getCount() {
        return alerts != null ? alerts.size() : 0;
    }

    @Override
    public Object getItem(int i) {
        return alerts == null ? null : alerts.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so an id names a different alert after setAlerts changes
        // the list.
        return i;
    }

    @Override
    public int getViewTypeCount() {
        // Must exceed the largest value resolveViewType returns, 3, because the list view uses the
        // types as indices into its recycle pools.
        return 4;
    }
}
