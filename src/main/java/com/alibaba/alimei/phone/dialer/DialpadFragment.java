/*
 * Drives the dial screen: a digits field, a dial panel that slides in and out, and a list that
 * shows the saved call log or, once digits are typed, contact search results. onActivityCreated
 * wires the views and then loads the call log on a background thread through stopTone. Typing
 * swaps the list contents through digitsWatcher, and a call-log save event reloads both the log
 * and the search data. Calls start from the dial button or a list row, pass through
 * stripCountryCode and placeCall, and open InCallActivity. Dragging the list while its last row
 * meets the dial panel hides the panel, and tapping the digits field brings it back.
 */
package com.alibaba.alimei.phone.dialer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ListView;

import com.alibaba.alimei.orm.query.Select;
import com.alibaba.alimei.phone.MfwEventWrapper;
import com.alibaba.alimei.phone.PhoneManager;
import com.alibaba.alimei.phone.common.ContactSearchManager;
import com.alibaba.alimei.phone.common.ContactSearchManager.Entry;
import com.alibaba.alimei.phone.common.EntryAdapter;
import com.alibaba.alimei.phone.common.ViewHolder;
import com.alibaba.alimei.phone.config.PhoneConfigKeys;
import com.alibaba.alimei.phone.util.ViewUtils;
import com.alibaba.alimei.phone.base.BasePhoneFragment;
import com.alibaba.alimei.phone.ui.InCallActivity;
import com.alibaba.alimei.sdk.db.contact.entry.CallLog;
import com.alibaba.alimei.sdk.threadpool.AlimeiThreadFactory;
import com.alibaba.alimei.sdk.threadpool.ThreadPriority;
import com.alibaba.alimei.widget.common.AvatarImageView;
import com.alibaba.cloudmail.R;
import com.rallavex.mfw.sdk.PLCM_MFW_Event;

import java.util.ArrayList;
import java.util.List;

import app.account4.MailFacade;
import app.event.EventListener;
import app.event.EventMessage;
import app.util3.DateFormatter2;

/**
 * Registers with PhoneManager in onCreate and removes itself in onDestroy, so onEvent2 receives
 * MFW events between those two calls.
 */
public class DialpadFragment extends BasePhoneFragment implements View.OnClickListener, AdapterView.OnItemClickListener, PhoneManager.OnMfwEventListener {
    private View deleteView;
    private View cancelView;
    private View dialerButton;

    private View dialerPanel;
    private View callPanel;
    private View dialpadView;

    private ListView callLogList;
    private CallLogAdapter callLogAdapter;
    /**
     * Full call log, newest first, as last loaded; the list falls back to it whenever the digits
     * are empty. Each reload replaces the list object rather than changing it.
     */
    private ArrayList<ContactSearchManager.Entry> callLogs;
    /**
     * Whether the dial panel is shown; set to true in onActivityCreated and changed afterwards
     * only through setDialpadShown.
     */
    private boolean dialpadShown;
    private ContactSearchManager searchManager;
    /**
     * Set in onDestroy so that call-log save events arriving afterwards do nothing.
     */
    private boolean destroyed;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Key-press vibration is switched on or off by a config flag.
        try {
            DialpadVibrator.init(getActivity(), getResources().getBoolean(R.bool.config_enable_dialer_key_vibration));
        } catch (Resources.NotFoundException nfe) {
            // A missing bool resource is only logged and the fragment still starts, but
            // DialpadVibrator.init has not run in that case.
            Log.e("DialpadFragment", "Vibrate control bool missing.", nfe);
        }

        // Paired with removeListener in onDestroy.
        PhoneManager.addListener(this);

        callLogs = new ArrayList<ContactSearchManager.Entry>();
        searchManager = ContactSearchManager.getInstance(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.alm_dialpad_fragment, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        View view = getView();

        deleteView = view.findViewById(R.id.digits_delete);
        if (deleteView != null) {
            deleteView.setOnClickListener(this);
            deleteView.setOnLongClickListener(this);
        }

        cancelView = view.findViewById(R.id.cancel_view);
        if (cancelView != null) {
            cancelView.setOnClickListener(this);
        }

        dialerButton = view.findViewById(R.id.dialer);
        if (dialerButton != null) {
            dialerButton.setOnClickListener(this);
        }

        dialerPanel = view.findViewById(R.id.dialer_pannel);
        dialpadView = view.findViewById(R.id.dialpad_view);
        callPanel = view.findViewById(R.id.call_pannel);

        // The panel starts out shown, so tapping the digits field does nothing until a drag has
        // hidden the panel.
        dialpadShown = true;

        callLogList = (ListView) view.findViewById(R.id.call_log_list);
        callLogList.setOnItemClickListener(this);
        // This listener only watches for drags that should hide the dial panel; it never consumes
        // events.
        callLogList.setOnTouchListener(listTouchListener);

        callLogAdapter = new CallLogAdapter(getActivity(), R.layout.alm_call_log_item);
        callLogList.setAdapter(callLogAdapter);

        // Starts the background load of the call log into callLogs and the adapter.
        stopTone();

        dialNumberView.addTextChangedListener(digitsWatcher);
        dialNumberView.setOnLongClickListener(this);

        // Each base_SaveCallLog event runs callLogSaveListener, which reloads the log; the
        // listener is unregistered in onDestroy.
        MailFacade.getStorage().registerEventListener(callLogSaveListener, "base_SaveCallLog");
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public boolean onLongClick(View v) {
        boolean consumed = false;
        switch (v.getId()) {
            case R.id.digits_delete:
                dialNumberView.setText("");
                consumed = true;
                break;
        }

        return consumed;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.digits_delete:
                handleDialKey(KeyEvent.KEYCODE_DEL);
                break;
            case R.id.dial_number_view:
                setDialpadShown(true);
                break;
            case R.id.dialer: {
                DialpadVibrator.vibrate();
                // Only a leading +86 is stripped, and since formatNumber returns its input
                // unchanged, the same string serves as both display name and number; e.g. "+86
                // 1234" becomes "1234" for both.
                String number = stripCountryCode(dialNumberView.getText().toString());
                placeCall(formatNumber(number), number);
                break;
            }
            case R.id.cancel_view:
                // Cancel behaves like the back key of the host activity.
                getActivity().onBackPressed();
                break;
        }
    }

    /**
     * Returns the number unchanged, so a name built from it equals the dialled number.
     */
    private String formatNumber(String number) {
        return number;
    }

    /**
     * Dials the tapped row, using its name, or the stripped number when the name is empty, as the
     * caller name.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Entry entry = callLogAdapter.getItem(position);
        String number = stripCountryCode(entry.getNumber());
        String name = entry.getName();
        if (TextUtils.isEmpty(name)) {
            name = formatNumber(number);
        }

        Log.d("DialpadFragment", "viewType = " + entry.getViewType());
        // Call-log rows built by stopTone have view type 4 and take the else branch. For example,
        // a row of type 0 with number "123" dials "9123", which passes placeCall's four-character
        // minimum, although "123" alone would not.
        if (entry.getViewType() == 1 || entry.getViewType() == 0) {
            // Entries of view type 0 or 1 are dialled with a leading 9
            placeCall(name, "9"+number);
        } else {
            placeCall(name, number);
        }
    }

    /**
     * Returns null for null or empty input, which placeCall then rejects. Only a literal "+86"
     * prefix is removed, and the rest is trimmed; e.g. "+86 5678" gives "5678". Any other prefix
     * passes through unchanged.
     */
    private String stripCountryCode(String text) {
        if (TextUtils.isEmpty(text)) {
            return null;
        }

        if (text.startsWith("+86")) {
            text = text.substring("+86".length()).trim();
        }

        return text;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        destroyed = true;
        MailFacade.getStorage().unregisterEventListener(callLogSaveListener);
        PhoneManager.removeListener(this);
    }

    @Override
    public void onEvent2(MfwEventWrapper eventWrapper) {
        PLCM_MFW_Event mfwEvent = eventWrapper.getEvent();
        Log.d("DialpadFragment", "enter onMfwEvent, eventType = " + mfwEvent.GetEventType());
        switch (mfwEvent.GetEventType()) {
            case 10:
                mfwEvent.GetCallHandle();
                eventWrapper.consume();
                break;
            case 12:
                mfwEvent.GetCallHandle();
                eventWrapper.consume();
                break;
            case 13:
                mfwEvent.GetCallHandle();
                eventWrapper.consume();
                break;
            case 35:
                eventWrapper.consume();
                break;
        }
    }

    /**
     * Rejects an empty number, or one shorter than four characters, with a toast and a log line.
     * Otherwise it clears the digits and opens InCallActivity as an outgoing call, passing the
     * name and number as bundle extras.
     */
    private void placeCall(String name, String phoneNumber) {
        if (TextUtils.isEmpty(phoneNumber)) {
            showError("error phoneNumber");
            return;
        }

        if (phoneNumber.length() < 4) {
            showError("phoneNumber can not be less than 4");
            return;
        }

        // Clearing the digits triggers digitsWatcher, which puts the full call log back into the
        // list.
        dialNumberView.setText("");

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setClass(getActivity(), InCallActivity.class);
        Bundle bundle = new Bundle();
        bundle.putBoolean("isOutcomeCall", true);
        bundle.putString("dial_name", name);
        bundle.putString("phone_number", phoneNumber);

        intent.putExtras(bundle);
        startActivity(intent);
    }

    protected void setDigitsCursorVisible(boolean visible) {
        dialNumberView.setCursorVisible(visible);
    }

    /**
     * On a NORMAL-priority worker thread, reads every row of the callLog table in contacts2.db,
     * newest start_time first, and turns each row into an Entry with view type 4.
     */
    private void stopTone() {
        Runnable loadRunnable = new Runnable() {
            @Override
            public void run() {
                final ArrayList<Entry> loadedCallLogs = new ArrayList<Entry>();

                Select select = new Select(CallLog.class, "contacts2.db", "callLog");
                select.orderBy("start_time desc");
                List<CallLog> callLogList = select.execute();
                // A null query result leaves both callLogs and the list as they were.
                if (callLogList != null) {
                    for(CallLog callLog : callLogList) {
                        Entry entry = new Entry();
                        int id = (int) callLog._id;
                        String displayName = callLog.display_name;
                        String phoneNumber = callLog.phone_number;
                        long time = callLog.start_time;
                        int callType = callLog.type;

                        entry.setId(id);
                        entry.setName(displayName);
                        entry.setNumber(phoneNumber);
                        entry.setTime(time);
                        entry.setCallType(callType);
                        // View type 4 makes CallLogAdapter show the row as a call-log row and
                        // keeps onItemClick from adding the 9 prefix.
                        entry.setViewType(4);

                        loadedCallLogs.add(entry);
                    }
                    Activity activity = getActivity();
                    // The fragment may have been detached during the load; the results are then
                    // dropped.
                    if (activity == null) {
                        return;
                    }
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            callLogs = loadedCallLogs;
                            // callLogs is always updated, but the list is refreshed only when no
                            // digits are typed, so search results on screen are not overwritten;
                            // the new log appears once the digits are cleared.
                            if (TextUtils.isEmpty(dialNumberView.getText())) {
                                callLogAdapter.clear();
                                callLogAdapter.addAll(callLogs);
                                callLogAdapter.notifyDataSetChanged();
                            }
                        }
                    });
                }
            }
        };

        AlimeiThreadFactory.newThread(ThreadPriority.NORMAL).start(loadRunnable);
    }

    private void setDialpadShown(boolean shown) {
        // Ignores repeated requests, so a long drag that crosses the threshold on many move events
        // still starts only one animation.
        if (dialpadShown != shown) {
            dialpadShown = shown;
            setDigitsCursorVisible(shown);
            animateDialpad();
        }
    }

    /**
     * Slides dialerPanel by its own height: down from 0 to 1.0 when hiding and up from 1.0 to 0
     * when showing. The slide takes 300 ms with a linear interpolator, and fillAfter holds the end
     * position.
     */
    private void animateDialpad() {
        TranslateAnimation animation;
        if (!dialpadShown) {
            animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.RELATIVE_TO_SELF, 1.0f);
            dialerPanel.setVisibility(View.GONE);
        } else {
            animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.RELATIVE_TO_SELF, 1.0f,
                    Animation.RELATIVE_TO_SELF, 0.0f);
            // When showing, all three views are made visible before the slide so that they animate
            // into place.
            dialerPanel.setVisibility(View.VISIBLE);
            dialpadView.setVisibility(View.VISIBLE);
            callPanel.setVisibility(View.VISIBLE);
        }

        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // dialpadShown is read when the animation ends, not when it starts, so if the
                // state flipped during the 300 ms the final visibility follows the latest state.
                dialpadView.setVisibility(dialpadShown ? View.VISIBLE : View.GONE);
                callPanel.setVisibility(dialpadShown ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        animation.setDuration(300);
        animation.setFillAfter(true);
        animation.setInterpolator(new LinearInterpolator());
        dialerPanel.setAnimation(animation);
        animation.start();
    }

    private TextWatcher digitsWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // An empty field restores the full call log. Any text replaces the list with
            // searchManager results for the whole current text; e.g. typing "12" searches for
            // "12", not just "2".
            if (TextUtils.isEmpty(s)) {
                callLogAdapter.clear();
                callLogAdapter.addAll(callLogs);
            } else {
                List<Entry> entries = searchManager.search(s.toString());
                callLogAdapter.clear();
                callLogAdapter.addAll(entries);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    private EventListener callLogSaveListener = new EventListener() {
        @Override
        public void onEvent(EventMessage msg) {
            // Reloads both the call log and the search data, so the empty-field list and later
            // search results both include the saved call.
            if (!destroyed) {
                stopTone();
                searchManager.reload();
            }
        }
    };

    private View.OnTouchListener listTouchListener = new View.OnTouchListener() {

        // Y position of the last ACTION_DOWN, used as the reference point for measuring a drag.
        float y;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Acts only while the dial panel is shown. It always returns false, so the ListView
            // still scrolls.
            if (dialpadShown && v instanceof ListView) {
                ViewGroup listView = (ViewGroup) v;
                // An empty list has no last row to test, so nothing happens.
                if (listView.getChildCount() <= 0) {
                    return false;
                }

                View lastChildView = listView.getChildAt(listView.getChildCount() - 1);
                // A drag counts only when ViewUtils.isInside holds for the last visible row and
                // dialerPanel.
                if (ViewUtils.isInside(lastChildView, dialerPanel)) {
                    final float currentY = event.getY();
                    // The threshold is twice the system touch slop; e.g. with a slop of 8 px, a
                    // move more than 16 px from the down position hides the panel.
                    final float threshold = ViewConfiguration.get(getActivity()).getScaledTouchSlop() * 2;
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            y = currentY;
                            break;
                        case MotionEvent.ACTION_MOVE:
                            if (Math.abs(currentY - y) > threshold) {
                                setDialpadShown(false);
                            }
                            break;
                        default:
                    }
                }
            }

            return false;
        }
    };

    /**
     * Shows msg as a toast on the UI thread and logs it. The fragment must be attached, since
     * getActivity is used directly.
     */
    private void showError(String msg) {
        final Activity activity = getActivity();
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                PhoneConfigKeys.showToast(activity, msg);
            }
        });

        Log.e("DialpadFragment", msg);
    }

    /**
     * Binds Entry rows into alm_call_log_item; the rows are either call-log rows from stopTone or
     * search results from searchManager.
     */
    private class CallLogAdapter extends EntryAdapter<Entry> {

        private CallLogAdapter(Context context, int resource) {
            super(context, resource);
        }

        @Override
        protected void bindView(ViewHolder holder, Entry item) {
            String name = item.getName();
            if (TextUtils.isEmpty(name)) {
                name = item.getNumber();
            }

            int viewType = item.getViewType();
            int callLogType = item.getCallType();
            // A call type of 0 marks a row that is not from the call log; only rows with a nonzero
            // call type and view type 4 get the call-log layout.
            boolean isCallLogRow = callLogType != 0;
            // Types 3, 1 and 2 pick the missed, incoming and outgoing drawables; any other value
            // keeps the outgoing one.
            int callLogTypeIcon = R.drawable.alm_out_call;
            switch (callLogType) {
                case 3:
                    callLogTypeIcon = R.drawable.alm_miss_call;
                    break;
                case 1:
                    callLogTypeIcon = R.drawable.alm_incoming_call;
                    break;
                case 2:
                    callLogTypeIcon = R.drawable.alm_out_call;
                    break;
            }
            String number = item.getNumber();

            holder.setText(R.id.display_name, name);
            if (isCallLogRow && viewType == 4) {
                holder.setImageResource(R.id.call_type, callLogTypeIcon);
                holder.setText(R.id.call_log_info, number);
            } else {
                holder.setText(R.id.phone_number, number);
            }

            Long time = item.getTime();
            // An entry without a time gets its time label set to empty rather than left unset.
            if (time != null) {
                holder.setText(R.id.time_info, DateFormatter2.formatShortDate(getActivity(), time));
            } else {
                holder.setText(R.id.time_info, "");
            }

            AvatarImageView avatarImageView = (AvatarImageView) holder.findView(R.id.avatar);
            avatarImageView.loadAvatar("", name);

            // The two layouts are toggled as a pair, so exactly one is visible in each row.
            holder.setVisibility(R.id.contact_info_layout, isCallLogRow && viewType == 4 ? View.GONE : View.VISIBLE);
            holder.setVisibility(R.id.call_log_info_layout, isCallLogRow && viewType == 4 ? View.VISIBLE : View.GONE);

        }
    }
}
