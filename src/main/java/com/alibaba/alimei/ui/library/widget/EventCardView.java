/*
 * Renders a calendar invitation inside a mail: bindMailDetail copies the time range, location,
 * cancel marker and organizer from the mail's calendar into the inflated card. It then sets the
 * three reply options through updateAttendeeStatus, enables or disables them as a group, and
 * finally asks MailUtils for the account's alias addresses to decide on the reply area
 * asynchronously. Clicks on the accept, tentative and decline layouts reach one shared listener,
 * which turns the view id into an action code and hands it, with the last bound calendar, to the
 * OnActionListener. Binding must happen before clicks, otherwise the calendar passed on is null.
 */
package com.alibaba.alimei.ui.library.widget;

import android.content.Context;
import android.text.TextUtils;
import android.text.format.Time;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import app.account.util.MailUtils;
import app.account.util.TimeUtils;

import com.alibaba.alimei.framework.exception.AlimeiSdkException;
import com.alibaba.alimei.sdk.model.FolderModel;
import com.alibaba.alimei.sdk.model.MailCalendarModel;
import com.alibaba.alimei.sdk.model.MailDetailModel;
import com.alibaba.alimei.ui.library.LayoutIds2;
import com.alibaba.alimei.ui.library.ResourceIds;
import com.alibaba.alimei.ui.library.UiResourceIds;
import com.alibaba.mail.base.ThrottledClickListener;
import com.alibaba.mail.base.activity.base.BaseActivity;

import app.util2.ViewUtils2;

import app.account.api.Callback2;

import app.log4.Logger2;

import java.util.List;

public class EventCardView extends LinearLayout {
    private TextView timeText;
    private TextView locationText;
    /**
     * Label inside the accept layout; actionText and hintText are the labels of the tentative and
     * decline layouts.
     */
    private TextView titleText;
    private TextView actionText;
    private TextView hintText;
    private TextView organizerText;

    private View cancelView;
    private ViewGroup attendeeListLayout;
    private ViewGroup acceptLayout;
    private ViewGroup tentativeLayout;
    private ViewGroup declineLayout;

    /**
     * Set only by a bindMailDetail call that passes the null checks; clicks forward it as is.
     */
    private MailCalendarModel calendar;

    public EventCardView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    /**
     * Runs from initViews, which works because the clickListener field initializer has already run
     * once the super constructor returned.
     */
    private void bindClickListeners() {
        acceptLayout.setOnClickListener(clickListener);
        tentativeLayout.setOnClickListener(clickListener);
        declineLayout.setOnClickListener(clickListener);
    }

    private void initViews() {
        View root = View.inflate(getContext(), LayoutIds2.eventCardView, null);
        // The root is inflated without a parent, so its XML layout params are lost; explicit
        // params give it full width and content height.
        addView(root, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        timeText = (TextView) ViewUtils2.findView(root, ResourceIds.eventTime);
        cancelView = (View) ViewUtils2.findView(root, ResourceIds.eventCanceled);
        locationText = (TextView) ViewUtils2.findView(root, ResourceIds.eventLocation);

        attendeeListLayout = (ViewGroup) ViewUtils2.findView(root, ResourceIds.eventAttendeeLayout);
        acceptLayout = (ViewGroup) ViewUtils2.findView(root, ResourceIds.eventAccept);
        titleText = (TextView) ViewUtils2.findView(root, ResourceIds.eventAcceptText);
        tentativeLayout = (ViewGroup) ViewUtils2.findView(root, ResourceIds.eventTentative);
        actionText = (TextView) ViewUtils2.findView(root, ResourceIds.eventTentativeText);
        declineLayout = (ViewGroup) ViewUtils2.findView(root, ResourceIds.eventDecline);
        hintText = (TextView) ViewUtils2.findView(root, ResourceIds.eventDeclineText);

        organizerText = (TextView) ViewUtils2.findView(root, ResourceIds.eventOrganizer);

        bindClickListeners();
    }

    public void setAttendeeStatus(int status) {
        updateAttendeeStatus(status);
    }

    /**
     * Codes map by the labels they set: 1 accepted, 4 tentative, 2 declined. Any other value, such
     * as 0, resets all three labels to their plain form, enables the layouts and clears
     * activation.
     */
    public void updateAttendeeStatus(int status) {
        switch (status) {
            default:
                titleText.setText(UiResourceIds.acceptLabel);
                actionText.setText(UiResourceIds.tentativeLabel);
                hintText.setText(UiResourceIds.declineLabel);
                acceptLayout.setEnabled(true);
                tentativeLayout.setEnabled(true);
                declineLayout.setEnabled(true);
                acceptLayout.setActivated(false);
                tentativeLayout.setActivated(false);
                declineLayout.setActivated(false);

                break;

            // The chosen option is activated and its layout is passed false to
            // ViewUtils2.setChildrenEnabled, while the other two get true; cases 4 and 2 follow
            // the same pattern for their own option.
            case 1:
                titleText.setText(UiResourceIds.acceptedLabel);
                actionText.setText(UiResourceIds.tentativeLabel);
                hintText.setText(UiResourceIds.declineLabel);
                ViewUtils2.setChildrenEnabled(acceptLayout, false);
                acceptLayout.setActivated(true);
                tentativeLayout.setActivated(false);
                ViewUtils2.setChildrenEnabled(tentativeLayout, true);
                declineLayout.setActivated(false);
                ViewUtils2.setChildrenEnabled(declineLayout, true);

                break;

            case 4:
                titleText.setText(UiResourceIds.acceptLabel);
                actionText.setText(UiResourceIds.tentativeChosenLabel);
                hintText.setText(UiResourceIds.declineLabel);
                ViewUtils2.setChildrenEnabled(acceptLayout, true);
                ViewUtils2.setChildrenEnabled(tentativeLayout, false);
                ViewUtils2.setChildrenEnabled(declineLayout, true);
                acceptLayout.setActivated(false);
                tentativeLayout.setActivated(true);
                declineLayout.setActivated(false);

                break;

            case 2:
                titleText.setText(UiResourceIds.acceptLabel);
                actionText.setText(UiResourceIds.tentativeLabel);
                hintText.setText(UiResourceIds.declinedLabel);
                ViewUtils2.setChildrenEnabled(acceptLayout, true);
                ViewUtils2.setChildrenEnabled(tentativeLayout, true);
                ViewUtils2.setChildrenEnabled(declineLayout, false);
                acceptLayout.setActivated(false);
                tentativeLayout.setActivated(false);
                declineLayout.setActivated(true);

                break;
        }
    }

    public void bindMailDetail(String accountName, MailDetailModel model) {
        // On a missing model or calendar the whole card is hidden and no field, including
        // calendar, changes.
        if (model == null || model.calendar == null) {
            Logger2.verbose("EventCardView", "setMailCalendarModel error for model is null!!!");
            setVisibility(GONE);
            return;
        }

        calendar = model.calendar;

        final long startTime = calendar.startTime;
        final long endTime = calendar.endTime;
        final boolean isAllDayEvent = calendar.allDayEvent;
        final Context applicationContext = getContext().getApplicationContext();
        String timeShow = TimeUtils.formatTimeRange(startTime, endTime, System.currentTimeMillis(), isAllDayEvent, applicationContext);
        timeText.setText(timeShow);
        Time time = new Time();
        time.set(startTime);
        time.switchTimezone(Time.getCurrentTimezone());
        String location = calendar.location;
        if (TextUtils.isEmpty(location)) {
            location = getContext().getString(UiResourceIds.locationEmptyLabel);
        }
        locationText.setText(location);

        final boolean isCancelled;
        // The card counts as cancelled only when the calendar method equals cancel in any letter
        // case; a null method compares as not cancelled.
        if ("cancel".equalsIgnoreCase(this.calendar.method)) {
            cancelView.setVisibility(View.VISIBLE);
            isCancelled = true;
        } else {
            cancelView.setVisibility(View.GONE);
            isCancelled = false;
        }
        updateAttendeeStatus(this.calendar.eventStatus);
        // Strictly later than endTime, so an event whose end equals the current millisecond still
        // counts as open.
        final boolean isEventExpired = System.currentTimeMillis() > endTime;

        updateAttendeeStatus(this.calendar.eventStatus);

        // Runs after updateAttendeeStatus, so it overrides the per-status choice: an accepted
        // event (status 1) in the sent folder keeps accept activated, yet all three layouts get
        // their children disabled. When none of the conditions hold, all three are re-enabled,
        // including the already chosen one.
        if (isCancelled || isEventExpired || !MailUtils.isValidAccount(accountName) || FolderModel.isSendFolder(model.folderType)) {
            ViewUtils2.setChildrenEnabled(acceptLayout, false);
            ViewUtils2.setChildrenEnabled(tentativeLayout, false);
            ViewUtils2.setChildrenEnabled(declineLayout, false);
        } else {
            ViewUtils2.setChildrenEnabled(acceptLayout, true);
            ViewUtils2.setChildrenEnabled(tentativeLayout, true);
            ViewUtils2.setChildrenEnabled(declineLayout, true);
        }

        // An empty account name stops here, so the organizer text and reply area visibility keep
        // what an earlier bind left.
        if (TextUtils.isEmpty(accountName)) {
            Logger2.verbose("EventCardView", "setMailCalendarModel fail for accountName is empty");
            return;
        }

        final String organizerEmail = calendar.organizerEmail;
        String organizerName = calendar.organizerName;
        // The name wins over the address; with neither, the organizer row is hidden.
        if (!TextUtils.isEmpty(organizerName)) {
            organizerText.setText(calendar.organizerName);
        } else if (!TextUtils.isEmpty(organizerEmail)) {
            organizerText.setText(organizerEmail);
        } else {
            findViewById(ResourceIds.eventOrganizerLayout).setVisibility(View.GONE);
        }

        // The reply area is shown only when the organizer is not one of the account's own addresses
        MailUtils.getAliasMails(accountName, new Callback2<List<String>>() {
            @Override
            public void onException(AlimeiSdkException error) {
                Logger2.errorWithThrowable("EventCardView", error);
            }

            @Override
            public void onSuccess(List<String> emails) {
                // A null or empty alias list, a context that is not a BaseActivity, or a finished
                // activity leaves the reply area as it was.
                if (emails != null && !emails.isEmpty() && getContext() instanceof BaseActivity) {
                    BaseActivity activity = (BaseActivity) getContext();
                    if (activity != null && !activity.isFinished()) {
                        // Only the organizer side is lowercased, so a match needs the alias stored
                        // in lowercase; a null organizer address hides the reply area.
                        if (organizerEmail == null || emails.contains(organizerEmail.toLowerCase())) {
                            attendeeListLayout.setVisibility(View.GONE);
                        } else {
                            attendeeListLayout.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
        });
    }

    /**
     * Receives every click on the three reply layouts; with none set, clicks do nothing.
     */
    private OnActionListener actionListener;

    public void setOnActionListener(OnActionListener listener) {
        actionListener = listener;
    }

    public interface OnActionListener {
        void onAction(int actionType, MailCalendarModel calendar);
    }

    private View.OnClickListener clickListener = new ThrottledClickListener() {
        @Override
        public void onThrottledClick(View v) {
            int id = v.getId();
            // Stays -1 when the clicked view is none of the three layouts, and the listener still
            // receives it.
            int action = -1;

            // Action codes: 8 accept, 9 tentative, 10 decline
            if (ResourceIds.eventAccept == id) {
                action = 8;
            } else if (ResourceIds.eventTentative == id) {
                action = 9;
            } else if (ResourceIds.eventDecline == id) {
                action = 10;
            }

            if (actionListener != null) {
                // calendar is null if no bind has passed its checks yet.
                actionListener.onAction(action, calendar);
            }
        }
    };

    public EventCardView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }
}
