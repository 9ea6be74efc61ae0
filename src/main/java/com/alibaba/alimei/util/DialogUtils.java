/*
 * Builds and shows the app's dialogs. Two alert styles forward button clicks to a DialogCallBack.
 * A reminder sheet offers preset times: choosing a preset, or confirming the custom time panel,
 * copies the message event, sets mask 2048 with the chosen Time as payload and dispatches it
 * through MessageController, while the delete item cancels the reminder through ReminderManager.
 * Each builder logs any Throwable thrown by show and still returns the dialog. Two
 * ActionDialogAdapter classes render the items, one as list rows and one as icon cells.
 */
package com.alibaba.alimei.util;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.text.format.Time;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.alimei.base.util.DateFormats;
import com.alibaba.alimei.framework.log.DebugLog;
import com.alibaba.alimei.messagelist.MessageController;
import com.alibaba.alimei.view.SweetAlertDialog;
import com.alibaba.alimei.widget.mail.CustomAlertDialog;
import com.alibaba.cloudmail.R;
import com.alibaba.cloudmail.dialog.ActionDialog;
import com.alibaba.cloudmail.dialog.ActionDialogAdapter;
import com.alibaba.cloudmail.dialog.ActionItem;
import com.alibaba.cloudmail.dialog.ActionItemIconView;
import com.alibaba.cloudmail.dialog.ReminderSheet;

public class DialogUtils {

    /**
     * Both alert builders check for null before calling back, so a null callback leaves the
     * buttons with no action beyond what the dialog itself does.
     */
    public static interface DialogCallBack {
        void onConfirm();

        void onCancel();
    }
    
    public static interface SwitchDialogCallBack {
    }

    public static SweetAlertDialog showSweetAlert(Activity activity, String title, String description, String rightText, String cancelText,
            int type, final DialogCallBack callback){

        // The type is passed to SweetAlertDialog unchanged; showOkDialog passes 1.
        final SweetAlertDialog sweetDialog = new SweetAlertDialog(activity, type);
        sweetDialog.setTitle(title);
        sweetDialog.setContentText(description);
        sweetDialog.setConfirmText(rightText);
        sweetDialog.setCancelable(false);
        // Without cancel text no cancel listener is set, so the confirm button is the only action
        // wired here; the dialog stays non-cancelable in both branches.
        if (TextUtils.isEmpty(cancelText)) {
            sweetDialog.setCancelable(false);
        } else {
            sweetDialog.setCancelText(cancelText);
            sweetDialog.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {

                @Override
                public void onClick(SweetAlertDialog clickedDialog) {
                    // The dialog is already dismissed when the callback runs, for both the cancel
                    // and the confirm buttons.
                    sweetDialog.dismiss();
                    if (null != callback) {
                        callback.onCancel();
                    }
                }
            });
        }
        sweetDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {

            @Override
            public void onClick(SweetAlertDialog clickedDialog) {
                sweetDialog.dismiss();
                if (null != callback) {
                    callback.onConfirm();
                }
            }
        });
        // If show throws, the error is logged and the dialog object is still returned, possibly
        // without having been shown.
        try {
            sweetDialog.show();
        } catch (Throwable e) {
            DebugLog.error("DialogUtils", e);
        }
        return sweetDialog;
    }

    public static CustomAlertDialog showCustomAlert(Activity activity, String title, String description, String okText, String cancelText,
            final DialogCallBack callback){
        
        final CustomAlertDialog dialog = new CustomAlertDialog(activity, true);
        dialog.setTitle(title);
        dialog.setMessage(description);
        dialog.setCancelable(false);
        // Without ok text no positive button is added and animation is turned off; the same empty
        // check on cancel text below decides whether a negative button is added.
        if (TextUtils.isEmpty(okText)) {
            dialog.setAnimation(false);
            dialog.setCancelable(false);
        } else {
            dialog.setPositiveButton(okText, new View.OnClickListener() {
                
                @Override
                public void onClick(View arg0) {
                    // These click handlers only call back; no dismiss call is made in the shown
                    // code for either button.
                    if (null != callback) {
                        callback.onConfirm();
                    }
                }
            });
        }
        if (TextUtils.isEmpty(cancelText)) {
            dialog.setCancelable(false);
        } else {
            dialog.setNegativeButton(cancelText, new View.OnClickListener() {
                
                @Override
                public void onClick(View arg0) {
                    if (null != callback) {
                        callback.onCancel();
                    }
                }
            });
        }
        try {
            dialog.show();
        } catch (Throwable e) {
            DebugLog.error("DialogUtils", e);
        }
        return dialog;
    }
    
    public static void showOkDialog(Activity activity, String title, String description, final DialogCallBack callback){
        // A single-button alert: the null cancel text leaves only the localized okay button.
        showSweetAlert(activity, title, description, activity.getString(R.string.okay_action), null, 1, callback);
    }

    /**
     * 提醒弹出框
     */
    public static ReminderSheet showReminderDialog(Context context, final MessageController.MessageEvent event) {
        // A null context or a null event returns null without building a dialog.
        if(context == null){
            return null;
        }

        if(event == null){
            return null;
        }

        // Item strings are read through the application context, while the sheet itself is built
        // on the caller's context.
        final Context appContext = context.getApplicationContext();
        final ReminderSheet dialog = new ReminderSheet(context);

        // Ids 6 to 10 and 12 pick the time rule in the click handler below, so each id here must
        // match a case in its switch.
        final ActionItem delay = new ActionItem(appContext.getString(R.string.alm_delay_three_hour),
                DateFormats.formatDelayTime(appContext), R.drawable.alm_reminder_delay_selector, 6, false);

        final ActionItem tomorrow = new ActionItem(appContext.getString(R.string.alm_tomorrow_nine),
                DateFormats.formatTomorrow(appContext) + appContext.getString(R.string.alm_tomorrow_nine_tip),
                R.drawable.alm_tomower_nine_selector, 7, false);

        final ActionItem nextMonday = new ActionItem(appContext.getString(R.string.alm_next_monday_nine),
                appContext.getString(R.string.alm_next_monday_nine_tip),
                R.drawable.alm_next_monday_selector, 8, false);

        final ActionItem nextMonth = new ActionItem(appContext.getString(R.string.alm_next_month_one_nine),
                DateFormats.formatNextMonth() + " " + appContext.getString(R.string.alm_next_month_one_nine_tip),
                R.drawable.alm_next_month_selector, 9, false);

        final ActionItem custom = new ActionItem(appContext.getString(R.string.alm_self_setting_time), "",
                R.drawable.alm_self_set_selector, 10, true);

        // The custom item does not auto-dismiss, which leaves the dialog up for its time panel.
        custom.setAutoDismiss(false);

        // The sheet lays the options out as icon cells.
        dialog.setAdapter(new ReminderAdapter(context));

        dialog.addItem(delay);
        dialog.addItem(tomorrow);
        dialog.addItem(nextMonday);
        dialog.addItem(nextMonth);
        // The delete item is added only when the event's isUpdate is set, right after the custom
        // item; the custom item is added in both branches.
        if (event.isUpdate) {
            dialog.addItem(custom);
            ActionItem delete = new ActionItem(appContext.getString(R.string.alm_delete_remind), "",
                    R.drawable.alm_cancel, 12, true);
            dialog.addItem(delete);
        } else {
            dialog.addItem(custom);
        }

        dialog.setOnItemClickListener(new ActionDialog.OnItemClickListener() {
            @Override
            public void onItemClick(int id, View view, ActionItem item) {
                int itemId = item.getId();
                // The current time is taken in the calendar's time zone, so the 9:00 presets mean
                // 9:00 in that zone.
                String timezoneId = com.aliyun.calendar.CalendarMailBridge.getTimeZoneId(appContext, null);
                Time currentTime = new Time(timezoneId);
                currentTime.setToNow();
                switch (itemId) {
                    case 6:
                        // Fields may overflow here; normalize below carries them forward. Example:
                        // 22:30 plus 3 hours gives hour 25, which becomes 01:30 the next day.
                        currentTime.hour = currentTime.hour + 3;
                        break;
                    case 7:
                        // Example: on the 31st of a 31-day month monthDay becomes 32, which
                        // normalize turns into the 1st of the next month at 9:00.
                        currentTime.monthDay = currentTime.monthDay + 1;
                        currentTime.hour = 9;
                        currentTime.minute = 0;
                        currentTime.second = 0;
                        break;
                    case 8:
                        // Time.weekDay is 0 for Sunday, so this moves (7 - weekDay) % 7 + 1 days ahead.
                        // Example: Wednesday (3) the 10th becomes Monday the 15th. On a Monday the
                        // result is a week later.
                        currentTime.monthDay = currentTime.monthDay + (7 - currentTime.weekDay) % 7 + 1;
                        currentTime.hour = 9;
                        currentTime.minute = 0;
                        currentTime.second = 0;
                        break;
                    case 9:
                        // Time.month counts from 0, so December (11) becomes 12, which normalize
                        // rolls over to January of the next year.
                        currentTime.month = (currentTime.month + 1);
                        currentTime.monthDay = 1;
                        currentTime.hour = 9;
                        currentTime.minute = 0;
                        currentTime.second = 0;
                        break;
                    case 10:
                        // Custom returns without dispatching; its time is sent later by the
                        // confirm listener below.
                        dialog.dismiss(2);
                        return;
                    case 12:
                        // Delete passes the event and the current time to ReminderManager and
                        // skips the dispatch below.
                        com.alibaba.alimei.messagelist.ReminderManager.getInstance(appContext).cancelReminder(event, currentTime);
                        return;
                    default:
                        // Any other id falls through and dispatches the current time unchanged.
                        break;
                }
                // The copy, not the event passed in, gets the 2048 mask and the time payload.
                MessageController.MessageEvent updateEvent = MessageController.MessageEvent.copyOf(event);
                updateEvent.eventMask = 2048L;
                // normalize(true) ignores the daylight-saving flag and recomputes every field
                // after the raw additions made above.
                currentTime.normalize(true);
                updateEvent.payload = currentTime;
                MessageController.getInstance(appContext).dispatch(updateEvent);
            }
        });

        // The time panel's back button returns to the options.
        dialog.setOnCancelListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss(0);
            }
        });

        dialog.setOnConfirmListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The time from the panel is sent as it is, with no normalize call, unlike the
                // presets.
                Time time = dialog.getSelectedTime();
                MessageController.MessageEvent updateEvent = MessageController.MessageEvent.copyOf(event);
                updateEvent.eventMask = 2048L;
                updateEvent.payload = time;
                MessageController.getInstance(appContext).dispatch(updateEvent);
            }
        });

        try {
            dialog.show();
        } catch (Throwable e) {
            DebugLog.error("DialogUtils", e);
        }
        return dialog;
    }

    /**
     * Renders an item as a list row. An empty title or subtitle is made INVISIBLE so that it keeps
     * its space, while the icon is GONE when showIcon is false.
     */
    private static class ListItemAdapter implements ActionDialogAdapter {

        private Context context;

        public ListItemAdapter(Context context) {
            this.context = context;
        }

        @Override
        public View createView(int position, ActionItem item) {
            // createView always passes false, so every row built this way shows its divider.
            return getView(position, item, false);
        }

        public View getView(int id, ActionItem item, boolean isTheEndOfLine) {
            View view = View.inflate(context, R.layout.alm_item_list_view, null);
            View divider = view.findViewById(R.id.divider);
            ImageView imageView = (ImageView) view.findViewById(R.id.imageView);
            TextView titleTx = (TextView) view.findViewById(R.id.titleTx);
            TextView subTitleTx = (TextView) view.findViewById(R.id.subTitleTx);
            if (!TextUtils.isEmpty(item.title)) {
                titleTx.setText(item.title);
                titleTx.setVisibility(View.VISIBLE);
            } else {
                titleTx.setVisibility(View.INVISIBLE);
            }
            if (!TextUtils.isEmpty(item.subTitle)) {
                subTitleTx.setText(item.subTitle);
                subTitleTx.setVisibility(View.VISIBLE);
            } else {
                subTitleTx.setVisibility(View.INVISIBLE);
            }
            if (item.showIcon) {
                imageView.setVisibility(View.VISIBLE);
                imageView.setImageResource(item.iconRes);
            } else {
                imageView.setVisibility(View.GONE);
            }
            if (isTheEndOfLine){
                divider.setVisibility(View.GONE);
            }else {
                divider.setVisibility(View.VISIBLE);
            }
            return view;
        }

        public boolean accepts(ViewGroup group) {
            return false;
        }
    }

    /**
     * Picks a view by the item's viewType: 1 builds an icon cell with a label and a top icon,
     * while 2, 3 and any other type give null.
     */
    private static class ReminderAdapter implements ActionDialogAdapter {

        private Context context;

        public ReminderAdapter(Context context) {
            this.context = context;
        }

        @Override
        public View createView(int position, ActionItem item) {
            return getView(position, item, false);
        }

        private View createIconView(int id, ActionItem item) {
            ActionItemIconView iconView = (ActionItemIconView) View.inflate(context,
                    R.layout.alm_item_icon_view, null);
            if (!TextUtils.isEmpty(item.title)) {
                iconView.setLabel(item.title);
            }
            // An iconRes of 0 leaves the top icon unset.
            if (item.iconRes != 0) {
                iconView.setTopIcon(item.iconRes);
            }
            return iconView;
        }

        private View createEmptyView(int id, ActionItem item) {
            return null;
        }

        public View getView(int id, ActionItem item, boolean isTheEndOfLine) {
            View view = null;
            switch (item.viewType) {
                case 1:
                    view = createIconView(id, item);
                    break;
                case 2:
                    view = createEmptyView(id, item);
                    break;
                case 3:
                    break;
            }
            return view;
        }

        public boolean accepts(ViewGroup group) {
            return false;
        }
    }
}
