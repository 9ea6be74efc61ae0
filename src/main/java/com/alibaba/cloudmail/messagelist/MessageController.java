/*
 * Routes message-list events to registered handlers, and builds the reminder and action dialogs
 * when no handler takes an event. Each event is a MessageInfo whose flags value names the event. A
 * caller gets the shared controller from getInstance, registers EventHandler objects under an int
 * key, and calls dispatch. Dispatch runs every handler whose mask shares a bit with the flags;
 * when none matches, it falls back to built-in behaviour for flags 4, 128, 256 and 2048. Dialog
 * callbacks turn the user's choice into a copied MessageInfo with new flags and dispatch that
 * again, so a tap becomes a second event that handlers or the fallback can take. The static
 * context from the latest getInstance call is shared by all of this code, including callbacks that
 * run after a dialog is shown.
 */
package com.alibaba.cloudmail.messagelist;

import android.content.Context;
import android.text.TextUtils;
import android.text.format.Time;
import android.view.View;

import com.alibaba.alimei.model.ModelManager;
import com.alibaba.alimei.model.ShortMessage;
import com.alibaba.cloudmail.R;
import com.alibaba.cloudmail.dialog.ActionDialog;
import com.alibaba.cloudmail.dialog.ActionDialogAdapter;
import com.alibaba.cloudmail.dialog.ActionItem;
import com.alibaba.cloudmail.dialog.ActionItemIconView;
import com.alibaba.cloudmail.dialog.ActionMenu;
import com.alibaba.cloudmail.dialog.ReminderSheet;
import com.alibaba.cloudmail.util.TrackUtil;
import com.alibaba.cloudmail.view.TimePicker;
import com.aliyun.calendar.CalendarMailBridge;

import java.util.HashMap;
import java.util.Map;

public final class MessageController {
    /**
     * Overwritten on every getInstance call and read only when it is used, by dialogs, listeners,
     * applyMessage and ActionIconAdapter. A listener that fires after a later getInstance call
     * with another context therefore uses that newer context, not the one present when its dialog
     * was built.
     */
    static Context context;
    /**
     * The int key from registerHandler only decides replacement and removal, since dispatch
     * matches on each handler's event mask instead. The map also serves as the monitor for
     * registration, removal and dispatch.
     */
    private Map<Integer, EventHandler> handlers;
    private static MessageController instance;

    /**
     * The context argument is not kept here; getInstance stores it in the static field right after
     * construction.
     */
    private MessageController(Context context) {
        this.handlers = new HashMap<>();
    }

    /**
     * Creates the single instance on the first call only, but replaces the shared context on every
     * call, including calls after the first.
     */
    public static MessageController getInstance(Context context) {
        if (instance == null) {
            instance = new MessageController(context);
        }
        MessageController.context = context;
        return instance;
    }

    /**
     * Every handler whose mask shares at least one bit with the flags runs, not just the first.
     * For example, flags 2048 with mask 2048|4 gives 2048 & 2052 = 2048, which is non-zero, so
     * that handler runs and the fallback is skipped; mask 1 gives 0 and is passed over. HashMap
     * iteration order is unspecified, so the order among several matching handlers is not fixed.
     * All of them receive this same instance.
     */
    public final void dispatch(MessageInfo message) {
        boolean handled = false;
        synchronized (handlers) {
            for (Map.Entry<Integer, EventHandler> it : handlers.entrySet()) {
                EventHandler handler = it.getValue();
                if ((message.flags & handler.getEventMask()) != 0) {
                    handled = true;
                    handler.handle(message);
                }
            }

            // The fallback tests flags for exact equality. A value with several bits set, such as
            // 4|2048, matches none of the branches, so nothing happens when no handler claimed it.
            if (!handled) {
                if (message.flags == 4L) {
                    // Let the user pick a reminder time, or clear the reminder
                    final TimePicker picker = new TimePicker(context, null);
                    final ReminderManager reminderManager = ReminderManager.getInstance(context);

                    final MessageInfo m = message;
                    // Captured when the picker opens. Confirm later uses this captured value, not
                    // a fresh check, to choose between updating and adding.
                    final boolean hadReminder = reminderManager.hasReminder(m);
                    if (hadReminder) {
                        picker.setReminderChecked(true);
                    }
                    picker.setOnConfirmListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Time time = picker.getTime();
                            // For reminderType 2 the mail item's reminder state is also changed
                            // through the model by server id. Confirm passes true as the first
                            // flag and clear passes false.
                            if (m.reminderType == 2) {
                                ModelManager.getInstance(context).getMailItemModel().modifyMailItemReminderByServerId(m.serverId, true, false);
                            }
                            if (hadReminder) {
                                reminderManager.updateReminder(m, time);
                            } else {
                                reminderManager.addReminder(m, time);
                            }
                        }
                    });
                    picker.setOnClearListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Time time = picker.getTime();
                            if (m.reminderType == 2) {
                                ModelManager.getInstance(context).getMailItemModel().modifyMailItemReminderByServerId(m.serverId, false, false);
                            }
                            // Clearing also hands the picker's current time to removeReminder,
                            // even though no new time is being set.
                            reminderManager.removeReminder(m, time);
                        }
                    });
                    picker.show();
                } else if (message.flags == 128L) {
                    // Action menu for a message, with quick reminder options
                    if (message != null) {
                        MessageInfo m = message;
                        // The payload must be a ShortMessage here. applyMessage overwrites the
                        // incoming message's own fields from it, so the favorite and read labels
                        // below reflect the stored item, not the values the caller set.
                        applyMessage(message, (ShortMessage) m.payload);
                        final ActionMenu menu = new ActionMenu(context);
                        ActionItem favorite;
                        // Both labels share action id 1. The copy dispatched for it carries the
                        // current favorite value, and whatever code handles flags 2 decides the
                        // direction.
                        if (message.favorite) {
                            favorite = new ActionItem(context.getString(R.string.unfavorite_action), R.drawable.alm_new_footer_action_bar_favorite_selector, 1);

                        } else {
                            favorite  = new ActionItem(context.getString(R.string.favorite_action), R.drawable.alm_remove_star_selector, 1);
                        }
                        // These action ids are what onItemClick switches on: ids 1 to 5 for the
                        // main items, and ids 6 to 11 for the reminder options added below.
                        ActionItem move = new ActionItem(context.getString(R.string.move_action), R.drawable.alm_new_footer_action_bar_move_to_selector, 2);
                        ActionItem reminder = new ActionItem(context.getString(R.string.reminder_action), R.drawable.alm_new_footer_action_bar_reminder_selector, 3);
                        reminder.enabled = false;
                        ActionItem read;
                        if (message.read) {
                            read = new ActionItem(context.getString(R.string.unread_action), R.drawable.alm_token_unread_selector, 4);

                        } else {
                            read = new ActionItem(context.getString(R.string.read_action), R.drawable.alm_token_read_selector, 4);
                        }

                        ActionItem delete = new ActionItem(context.getString(R.string.delete_action), R.drawable.alm_delete_selector, 5);

                        // The adapter renders each ActionItem of viewType 1 as an icon with a
                        // label.
                        menu.setAdapter(new ActionIconAdapter());
                        menu.addItem(read);
                        menu.addItem(favorite);
                        menu.addItem(move);
                        menu.addItem(reminder);
                        menu.addItem(delete);

                        ActionItem delay3Hour = new ActionItem(context.getString(R.string.alm_delay_three_hour), R.drawable.alm_reminder_delay_selector, 6);
                        ActionItem fourHour = new ActionItem(context.getString(R.string.alm_tomorrow_nine), R.drawable.alm_tomower_nine_selector, 7);
                        ActionItem nextWeek = new ActionItem(context.getString(R.string.alm_next_monday_nine), R.drawable.alm_next_monday_selector, 8);
                        ActionItem nextMonth = new ActionItem(context.getString(R.string.alm_next_month_one_nine), R.drawable.alm_next_month_selector, 9);
                        ActionItem self = new ActionItem(context.getString(R.string.alm_self_setting_time), R.drawable.alm_self_set_selector, 10);
                        self.enabled = false;
                        ActionItem back = new ActionItem(context.getString(R.string.alm_back), R.drawable.alm_self_set_selector, 11);
                        back.enabled = false;

                        // Options 6 to 9 each produce a fixed reminder time. Options 10 and 11
                        // only close the menu with a dismiss code and dispatch nothing.
                        menu.addOption(delay3Hour);
                        menu.addOption(fourHour);
                        menu.addOption(nextWeek);
                        menu.addOption(nextMonth);
                        menu.addOption(self);
                        menu.addOption(back);
                        final MessageInfo m2 = message;

                        menu.setOnItemClickListener(new ActionDialog.OnItemClickListener() {
                            @Override
                            public void onItemClick(int position, View v, ActionItem item) {
                                // Ids 1, 2, 4 and 5 each record a tracking event and dispatch a
                                // fresh copy with new flags: 1 maps to 2, 2 to 512, 4 to 1, and 5
                                // to 1024. m2 itself is never changed, and each copy still carries
                                // the ShortMessage payload.
                                int action = item.actionId;
                                boolean fullScreenAction = false;
                                MessageInfo msg;
                                switch (action) {
                                    case 1:
                                        TrackUtil.trackEvent(context.getString(R.string.track_card_star));
                                        msg = MessageInfo.copy(m2);
                                        msg.flags = 2L;
                                        MessageController.getInstance(context).dispatch(msg);
                                        break;
                                    case 2:
                                        TrackUtil.trackEvent(context.getString(R.string.track_card_move_folder));
                                        msg = MessageInfo.copy(m2);
                                        msg.flags = 512L;
                                        MessageController.getInstance(context).dispatch(msg);
                                        break;
                                    case 3:
                                        TrackUtil.trackEvent(context.getString(R.string.track_card_reminder));
                                        ReminderManager reminderManager = ReminderManager.getInstance(context);
                                        // With an existing reminder, the menu closes and
                                        // dispatches flags 4, which opens the time picker through
                                        // the fallback unless a handler claims that bit. Without a
                                        // reminder the menu stays open.
                                        boolean hasReminder = reminderManager.hasReminder(m2);
                                        if (hasReminder) {
                                            msg = MessageInfo.copy(m2);
                                            msg.flags = 4L;
                                            MessageController.getInstance(context).dispatch(msg);
                                            menu.dismiss();
                                        } else {
                                            menu.stayOpen();
                                        }
                                        break;
                                    case 4:
                                        TrackUtil.trackEvent(context.getString(R.string.track_card_read_unread));
                                        msg = MessageInfo.copy(m2);
                                        msg.flags = 1L;
                                        MessageController.getInstance(context).dispatch(msg);
                                        break;
                                    case 5:
                                        TrackUtil.trackEvent(context.getString(R.string.track_card_delete));
                                        msg = MessageInfo.copy(m2);
                                        msg.flags = 1024L;
                                        MessageController.getInstance(context).dispatch(msg);
                                        break;
                                    default:
                                        // Every id outside 1 to 5 lands here, which covers options
                                        // 6 to 11 and any unknown id.
                                        fullScreenAction = true;
                                        break;
                                }
                                if (fullScreenAction) {
                                    // Current wall-clock time in the time zone that
                                    // CalendarMailBridge reports, looked up again on each tap.
                                    String timeZoneId = CalendarMailBridge.getTimeZoneId(context, null);
                                    Time time = new Time(timeZoneId);
                                    time.setToNow();
                                    switch (action) {
                                        case 6:
                                            // This can push the hour past 23. For example, 22:15
                                            // becomes 25:15, and the normalize call below turns
                                            // that into 01:15 the next day.
                                            time.hour += 3;
                                            break;
                                        case 7:
                                            // On the last day of a month this overflows; day 32 of
                                            // a 31-day month is normalized to the 1st of the next
                                            // month.
                                            time.monthDay += 1;
                                            time.hour = 9;
                                            time.minute = 0;
                                            time.second = 0;
                                            break;
                                        case 8:
                                            // android.text.format.Time counts weekDay from Sunday
                                            // = 0, so this adds (7 - weekDay) % 7 + 1 days. For example,
                                            // Wednesday the 10th (weekDay 3) becomes 10 + 5 = 15,
                                            // the following Monday; on a Monday it adds a full 7.
                                            time.monthDay = (7 - time.weekDay) % 7 + 1 + time.monthDay;
                                            time.hour = 9;
                                            time.minute = 0;
                                            time.second = 0;
                                            break;
                                        case 9:
                                            // Time counts months from 0. December is 11, so adding
                                            // 1 gives 12, which normalize turns into January of
                                            // the following year, day 1 at 09:00.
                                            time.month += 1;
                                            time.monthDay = 1;
                                            time.hour = 9;
                                            time.minute = 0;
                                            time.second = 0;
                                            break;
                                        case 10:
                                            // Both branches return before any event is dispatched
                                            // and only close the menu: with code 2 for a custom
                                            // time and code 0 for back. The cancel listener below
                                            // uses 1.
                                            menu.dismiss(2);
                                            return;
                                        case 11:
                                            menu.dismiss(0);
                                            return;
                                        default:
                                            break;
                                    }
                                    // Shared tail for options 6 to 9. An unknown id also reaches
                                    // here, carrying the unchanged current time. The copy keeps
                                    // m2's fields and swaps the ShortMessage payload for the
                                    // computed time.
                                    msg = MessageInfo.copy(m2);
                                    msg.flags = 2048L;
                                    // normalize(true) folds overflowed fields into a valid date
                                    // and ignores the isDst field while doing so.
                                    time.normalize(true);
                                    msg.payload = time;
                                    MessageController.getInstance(context).dispatch(msg);
                                }
                            }
                        });
                        menu.setOnCancelListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                menu.dismiss(1);
                            }
                        });

                        menu.setOnConfirmListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The time from the menu's own selector is dispatched as returned,
                                // without the normalize step the quick options use.
                                Time time = menu.getSelectedTime();
                                MessageInfo msg = MessageInfo.copy(m2);
                                msg.flags = 2048L;
                                msg.payload = time;
                                MessageController.getInstance(context).dispatch(msg);
                            }
                        });
                        menu.show();
                    }
                } else if (message.flags == 256L) {
                    // Quick reminder sheet opened by a gesture
                    TrackUtil.trackEvent(context.getString(R.string.track_gesture_reminder));

                    MessageInfo m = message;
                    // Same precondition as flags 128: the payload must be a ShortMessage, and it
                    // refreshes this message's fields.
                    applyMessage(message, (ShortMessage) m.payload);
                    final ReminderSheet remindSheet = new ReminderSheet(context);
                    ActionItem delay3Hour = new ActionItem(context.getString(R.string.alm_delay_three_hour), R.drawable.alm_reminder_delay_selector, 6);
                    ActionItem fourHour = new ActionItem(context.getString(R.string.alm_tomorrow_nine), R.drawable.alm_tomower_nine_selector, 7);
                    ActionItem nextWeek = new ActionItem(context.getString(R.string.alm_next_monday_nine), R.drawable.alm_next_monday_selector, 8);
                    ActionItem nextMonth = new ActionItem(context.getString(R.string.alm_next_month_one_nine), R.drawable.alm_next_month_selector, 9);
                    ActionItem self = new ActionItem(context.getString(R.string.alm_self_setting_time), R.drawable.alm_self_set_selector, 10);
                    // Unlike the action menu, the sheet has no back item, so only ids 6 to 10 can
                    // arrive in its click listener.
                    self.enabled = false;
                    remindSheet.setAdapter(new ActionIconAdapter());
                    remindSheet.addItem(delay3Hour);
                    remindSheet.addItem(fourHour);
                    remindSheet.addItem(nextWeek);
                    remindSheet.addItem(nextMonth);
                    remindSheet.addItem(self);
                    final MessageInfo m2 = message;
                    remindSheet.setOnItemClickListener(new ActionDialog.OnItemClickListener() {
                        @Override
                        public void onItemClick(int position, View v, ActionItem item) {

                            int action = item.actionId;
                            MessageInfo msg;
                            // Computed on each tap, so the reminder is relative to the moment of
                            // the tap, not the moment the sheet opened.
                            String timeZoneId = CalendarMailBridge.getTimeZoneId(context, null);
                            Time time = new Time(timeZoneId);


                            time.setToNow();
                            switch (action) {
                                case 6:
                                    TrackUtil.trackEvent(context.getString(R.string.track_gesture_reminder_3_hours));
                                    time.hour += 3;
                                    break;
                                case 7:
                                    TrackUtil.trackEvent(context.getString(R.string.track_gesture_reminder_tomorrow_nine));
                                    time.monthDay += 1;
                                    time.hour = 9;
                                    time.minute = 0;
                                    time.second = 0;
                                    break;
                                case 8:
                                    TrackUtil.trackEvent(context.getString(R.string.track_gesture_reminder_nextweek_nine));
                                    // Same weekday arithmetic as the action menu: (7 - weekDay) % 7 + 1 days
                                    // ahead, then 09:00:00.
                                    time.monthDay = (7 - time.weekDay) % 7 + 1 + time.monthDay;
                                    time.hour = 9;
                                    time.minute = 0;
                                    time.second = 0;
                                    break;
                                case 9:
                                    TrackUtil.trackEvent(context.getString(R.string.track_gesture_reminder_nextmonth_nine));
                                    time.month += 1;
                                    time.monthDay = 1;
                                    time.hour = 9;
                                    time.minute = 0;
                                    time.second = 0;
                                    break;
                                case 10:
                                    TrackUtil.trackEvent(context.getString(R.string.track_gesture_reminder_custom));
                                    // A custom time only closes the sheet and returns; no event is
                                    // dispatched for it.
                                    remindSheet.dismiss();
                                    return;
                                default:
                                    break;
                            }
                            // Ids outside 6 to 10 skip every case and store the current time
                            // unchanged.
                            msg = MessageInfo.copy(m2);
                            msg.flags = 2048L;
                            time.normalize(true);
                            msg.payload = time;
                            MessageController.getInstance(context).dispatch(msg);
                        }
                    });
                    remindSheet.setOnCancelListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            remindSheet.dismiss();
                        }
                    });

                    remindSheet.setOnConfirmListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Time time = remindSheet.getSelectedTime();
                            MessageInfo msg = MessageInfo.copy(m2);
                            msg.flags = 2048L;
                            msg.payload = time;
                            MessageController.getInstance(context).dispatch(msg);
                        }
                    });
                    remindSheet.show();
                } else if (message.flags == 2048L) {
                    // Store the reminder time carried in the payload
                    Time time = (Time) message.payload;
                    ReminderManager reminderManager = ReminderManager.getInstance(context);
                    // Checked at the moment of storing, which decides whether the reminder is
                    // updated or added.
                    boolean hadReminder = reminderManager.hasReminder(message);

                    if (message.reminderType == 2) {
                        ModelManager.getInstance(context).getMailItemModel().modifyMailItemReminderByServerId(message.serverId, true, false);
                    }
                    if (hadReminder) {
                        reminderManager.updateReminder(message, time);
                    } else {
                        reminderManager.addReminder(message, time);
                    }
                }
            }
        }
    }

    /**
     * Refreshes info from the stored message. A null or empty sender, subject or snippet is
     * replaced with a placeholder string from resources. read and favorite become true only when
     * the stored int is exactly 1.
     */
    private static void applyMessage(MessageInfo info, ShortMessage m) {

        info.messageId = m.getId();
        info.serverId = m.mServerId;
        info.mailboxKey = m.mMailboxKey;
        info.accountKey = m.mAccountKey;
        info.fromName = m.mFromName;
        info.subject = m.mSubject;
        info.snippet = m.mSnippet;
        if ((info.fromName == null) || TextUtils.isEmpty(info.fromName))
            info.fromName = context.getString(R.string.message_no_sender);
        if ((info.subject == null) || TextUtils.isEmpty(info.subject))
            info.subject = context.getString(R.string.message_no_subject);
        if ((info.snippet == null) || TextUtils.isEmpty(info.snippet))
            info.snippet = context.getString(R.string.message_no_snippet);
        info.read = (m.mRead == 1);
        info.reminder = m.mReminder;
        info.size = m.size();
        info.timestamp = m.mTimeStamp;
        info.favorite = m.mFavorite == 1;

    }

    /**
     * A null handler is ignored. Registering under a key that is already taken replaces the
     * earlier handler.
     */
    public final void registerHandler(int event, EventHandler handler) {
        synchronized (handlers) {
            if (handler != null) {
                handlers.put(event, handler);
            }
        }
    }

    /**
     * Removing a key that was never registered changes nothing.
     */
    public final void unregisterHandler(int event) {
        synchronized (handlers) {
            handlers.remove(event);
        }
    }

    public interface EventType {
    }

    /**
     * dispatch ANDs the mask bits with the event flags. A handler receives the same MessageInfo
     * instance as every other matching handler, so a change one handler makes is visible to the
     * handlers that run after it.
     */
    public interface EventHandler {
        long getEventMask();

        void handle(MessageInfo message);

    }

    /**
     * A mutable event record. flags selects the event, and the payload type depends on it:
     * ShortMessage for 128 and 256, and Time for 2048 as this file dispatches it.
     */
    public final static class MessageInfo {
        /**
         * Public and mutable. A change affects only instances constructed afterwards, because the
         * constructor reads it once.
         */
        public static int defaultType = -1;
        public long flags;
        public int kind;
        public String serverId;
        public long mailboxKey;
        public long accountKey;
        public String label;
        public boolean read;
        public boolean favorite;
        public String fromName;
        public String subject;
        public String snippet;
        public String messageId;
        public long extraId;
        public String extraText;
        public int reminder;
        public boolean pinned;
        public int reminderType;
        public int size;
        public Object payload;
        public long timestamp;

        public MessageInfo() {

            this.kind = defaultType;
        }

        /**
         * Shallow copy of every field. Strings and the payload are shared by reference, so
         * mutating the payload object affects both copies. The dialogs avoid this by assigning a
         * new Time as the payload.
         */
        public static MessageInfo copy(MessageInfo m) {
            MessageInfo ret = new MessageInfo();
            ret.flags = m.flags;
            ret.kind = m.kind;
            ret.serverId = m.serverId;
            ret.mailboxKey = m.mailboxKey;
            ret.accountKey = m.accountKey;
            ret.label = m.label;
            ret.read = m.read;
            ret.favorite = m.favorite;
            ret.fromName = m.fromName;
            ret.subject = m.subject;
            ret.snippet = m.snippet;
            ret.messageId = m.messageId;
            ret.extraId = m.extraId;
            ret.reminderType = m.reminderType;
            ret.size = m.size;
            ret.extraText = m.extraText;
            ret.reminder = m.reminder;
            ret.pinned = m.pinned;
            ret.payload = m.payload;
            ret.timestamp = m.timestamp;
            return ret;
        }

    }

    /**
     * An inner class that inflates its views with the controller's static context, so it uses
     * whichever context getInstance stored last.
     */
    final class ActionIconAdapter implements ActionDialogAdapter {

        @Override
        public final View createView(int position, ActionItem item) {
            View v = null;
            // Only viewType 1 builds a view; any other type returns null.
            switch (item.viewType) {

                // icon item
                case 1: {
                    ActionItemIconView iv = (ActionItemIconView) View.inflate(context, R.layout.alm_item_icon_view, null);
                    // The label is set only for a non-empty title and the icon only for a non-zero
                    // resource id; otherwise the view is left as inflated.
                    if (!TextUtils.isEmpty(item.title)) {
                        iv.setLabel(item.title);
                    }
                    if (item.iconRes != 0) {
                        iv.setTopIcon(item.iconRes);
                    }
                    v = iv;
                    break;
                }
            }
            return v;

        }


    }
}
