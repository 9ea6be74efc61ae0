/*
 * Shows one calendar event's details: title, time, location, reminder, organizer, attendees,
 * attachments and response buttons, in a header embedded above a web view that renders the
 * description, with an attachment panel in an embedded footer. The event data lives in an
 * EventInfoPresenter held as dataSource. onCreate hands it the fragment arguments;
 * onActivityCreated sets up the title bar and web view and then calls its refresh; onRefresh reads
 * the loaded event back to fill the views. createContentView assigns every view field, so
 * onRefresh and the click handlers rely on it having run first. Taps on the response buttons,
 * overflow menu, organizer row and attachments, and the reminder picker result, go to the
 * presenter or open other activities; onResume reloads the event when the presenter's editing flag
 * is set.
 */
package com.alibaba.alimei.ui.calendar.library.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.format.Time;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import app.util3.DisplayUtils;
import calendar.tracking.CalendarAnalytics;
import app.context2.ArtifactRegistry;
import calendarres.ArrayRes;
import calendarres.ColorRes;
import calendar.data.DimenRes;
import calendar.data.DrawableRes;
import calendar.data.IdRes;
import calendar.data.LayoutRes;
import calendarres.StringRes;
import app.util4.CollectionUtils2;
import com.alibaba.alimei.sdk.utils.ReflectionUtil;
import app.util4.ValueParser;
import app.util2.ToastUtils2;
import app.account.util.UiUtilities;
import app.util2.WebViewSettingsHelper;
import app.log3.AlimeilLogger;
import app.dialog.ChoiceDialog;
import app.ui.EventUtils;
import app.log4.Logger2;
import app.account.util.AttachmentConverter;
import app.account.util.MailUtils;
import app.account.util.TimeUtils;
import app.menu.MenuItem2;
import app.menu.MenuItemClickListener;
import app.mail.render.RingConfig;
import app.webview.MailWebViewClient;

import com.alibaba.alimei.biz.base.ui.library.activity.AttachmentPreviewActivity;
import com.alibaba.alimei.biz.base.ui.library.widget.AttachClickListener;
import com.alibaba.alimei.biz.base.ui.library.widget.AttachmentPanel;
import com.alibaba.alimei.biz.base.ui.library.widget.MailNameTextView;
import com.alibaba.alimei.biz.base.ui.library.widget.QuoteLabelProvider;
import com.alibaba.alimei.biz.base.ui.library.widget.RigidWebViewTopView;
import com.alibaba.alimei.biz.base.ui.library.widget.TitleBarWebView;
import com.alibaba.alimei.biz.base.ui.library.widget.TitleBarWebViewFooterView;
import com.alibaba.alimei.contactinterface.library.AliMailContactInterface;
import com.alibaba.alimei.h5interface.library.AliMailH5Interface;
import com.alibaba.alimei.sdk.model.AttachmentModel;
import com.alibaba.alimei.sdk.model.CalendarAttachmentModel;
import com.alibaba.alimei.sdk.model.EventDetailModel;
import com.alibaba.alimei.ui.calendar.library.activity.EventUserDetailActivity;
import com.alibaba.alimei.ui.calendar.library.calendar.EventColorResolver;
import com.alibaba.alimei.ui.calendar.library.fragment.base.CalendarBaseFragment;
import com.alibaba.alimei.widget.common.AvatarImageView;
import com.alibaba.mail.base.fragment.base.BaseFragment;
import com.alibaba.mail.base.popup.MenuPopupWindow;
import com.alibaba.mail.base.widget.DrawableTagSpan;
import com.alibaba.mail.base.widget.SettingItemView;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own click listener for the response buttons, organizer row and attendees row, and as
 * the attachment panel's click listener; attachment content requests arrive through
 * openAttachment.
 */
public class EventInfoFragment extends CalendarBaseFragment
        implements View.OnClickListener, AttachmentCallback, AttachClickListener{

    /**
     * Set once in onCreate from getActivity(). onRefresh, updateReminderTitle and the click
     * handlers use it directly, while updateBodyContent reads display metrics from it only when it
     * is non-null.
     */
    private Activity activity;

    private TitleBarWebView webView;
    private View headerView;
    private TextView titleText;
    /**
     * These rows live in the header layout, which createContentView embeds as the web view's title
     * bar rather than adding it to the root layout.
     */
    private SettingItemView timeItem, locationItem, reminderItem;

    private View organizerRow;
    private AvatarImageView organizerAvatar;
    private MailNameTextView organizerName;
    private TextView hintText;
    private SettingItemView attendeesItem, attachmentsItem;

    /**
     * The response row and its three buttons come from the root layout; onRefresh decides the
     * row's visibility before refreshResponseStatus reads it.
     */
    private View responseRow, acceptButton, declineButton, tentativeButton;
    private TextView acceptLabel, tentativeLabel, declineLabel;
    /**
     * Inflated separately and attached as the web view's embedded footer; it hosts
     * attachmentPanel, and onRefresh shows it only when the presenter reports a recurring event.
     */
    private View footerBar;
    private AttachmentPanel attachmentPanel;

    /**
     * Receives taps on the title bar ops items that setupTitleBar registers, and hands them to
     * onOpsItemClick.
     */
    private final MenuItemClickListener<View> opsClickListener = (item, view) -> {
        onOpsItemClick(item, view);
    };
    /**
     * Created with this fragment at construction and kept for the fragment's life; every view
     * update reads the event and its derived flags from it.
     */
    private final EventDetailPresenter dataSource = new EventInfoPresenter(this);

    /**
     * Builds the overflow menu from the current event, so it is called each time the menu opens.
     * With no event loaded the list is empty. Reply, reply-all and forward (ids 21, 22, 23) are
     * added only when the event has an organizer; delete (46) and the remove item (0) are added
     * only when the combined isAllDay flag holds, after the reply items.
     */
    private List<MenuItem2> buildMenuItems() {
        EventDetailModel detail = dataSource.getEventDetail();
        ArrayList<MenuItem2> menuItems = new ArrayList<>();

        if (detail == null) {
            return menuItems;
        }

        // Combines the presenter's isAllDay with isOrganizer; both must be true for the delete and
        // remove items to appear.
        boolean isAllDay = dataSource.isAllDay() && dataSource.isOrganizer();
        boolean noOrganizer = TextUtils.isEmpty(detail.organizer);
        // Label for the item with id 0. With the flag set and organizer "a@x", the label is
        // menu_cancel_meeting; with the flag set and an empty organizer, it is menu_delete_local.
        // The menu_remove branch is only reached when the flag is false, and then the item is not
        // added.
        String delText = isAllDay && !noOrganizer ? getString(StringRes.menu_cancel_meeting) :
                noOrganizer ? getString(StringRes.menu_delete_local) : getString(StringRes.menu_remove);
        MenuItem2 refreshItem = MenuItem2.ofIconTitle(0, StringRes.icon_remove, delText);
        MenuItem2 editItem =
                MenuItem2.ofIconTitle(46, StringRes.icon_delete, getString(StringRes.menu_delete));

        if (!noOrganizer) {
            MenuItem2 replyItem =
                    MenuItem2.ofIconTitle(21, StringRes.icon_reply, getString(StringRes.menu_reply));
            MenuItem2 replyAllItem =
                    MenuItem2.ofIconTitle(22, StringRes.icon_reply_all, getString(StringRes.menu_reply_all));
            MenuItem2 forwardItem =
                    MenuItem2.ofIconTitle(23, StringRes.icon_forward, getString(StringRes.menu_forward));
            menuItems.add(replyItem);
            menuItems.add(replyAllItem);
            menuItems.add(forwardItem);
        }

        if (isAllDay) {
            menuItems.add(editItem);
            menuItems.add(refreshItem);
        }

        return menuItems;
    }

    /**
     * Builds the organizer hint shown in the header: the organizer_tag text drawn as a tag with
     * its own size, color, background, padding and margin, followed by a plain space.
     */
    private CharSequence buildHintText() {
        Resources res = getResources();
        DrawableTagSpan tagSpan = new DrawableTagSpan(res.getDimension(DimenRes.tag_text_size),
                res.getColor(ColorRes.tag_text_color), DrawableRes.tag_background, res.getDimension(DimenRes.tag_padding),
                res.getDimension(DimenRes.tag_margin));

        SpannableString noticeString = new SpannableString(getString(StringRes.organizer_tag));
        // The span covers exactly the label, and SPAN_EXCLUSIVE_EXCLUSIVE keeps the appended space
        // outside the tag style.
        noticeString.setSpan(tagSpan, 0, noticeString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        SpannableStringBuilder selfExplains =
                new SpannableStringBuilder(noticeString).append(" ");

        // subSequence over the whole builder returns a spanned copy holding the label and the
        // space.
        return selfExplains.subSequence(0, selfExplains.length());
    }

    /**
     * Puts a back icon on the left, wired to onClick, and a single "more" action with id 12 on the
     * right; onOpsItemClick opens the overflow menu for that id.
     */
    private void setupTitleBar() {
        setLeftButton(StringRes.icon_back);
        setLeftClickListener(this);

        ArrayList<MenuItem2> menuItems = new ArrayList<>();
        menuItems.add(MenuItem2.ofActionAndIcon(12, StringRes.icon_more));
        setOpsItems(menuItems, opsClickListener);
    }

    /**
     * Skips the update while the row is hidden, so onRefresh must set the row's visibility before
     * calling this.
     */
    private void refreshResponseStatus() {
        if (responseRow.getVisibility() != View.VISIBLE) {
            return;
        }
        updateResponseButtons(dataSource.getStatus());
    }

    /**
     * Configures the description web view; it needs webView from createContentView and the
     * activity from onCreate, which is why onActivityCreated calls it.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void setupWebView() {
        WebSettings settings = webView.getSettings();
        PackageManager pm = activity.getApplicationContext().getPackageManager();
        // Zoom controls are passed !multitouch through reflection, so on devices with multitouch
        // they are hidden while pinch zoom stays on through the built-in zoom settings.
        boolean needZoomControl = pm.hasSystemFeature(PackageManager.FEATURE_TOUCHSCREEN_MULTITOUCH);
        settings.setUseWideViewPort(true);
        ReflectionUtil.invokeMethod(WebSettings.class, settings, "setDisplayZoomControls", new Class[] {
                boolean.class
        }, new Object[] {
                !needZoomControl
        });
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);

        webView.setDrawingCacheEnabled(false);
        webView.setAnimationCacheEnabled(false);
        webView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_LOW);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        // The client's page URL is the event's syncId, or null when no event is loaded yet.
        webView.setWebViewClient(new MailWebViewClient("CALENDAR") {

            @Override
            protected String getPageUrl() {
                if (dataSource != null && dataSource.getEventDetail() != null) {
                    return dataSource.getEventDetail().syncId;
                }
                return null;
            }
        });

        settings.setJavaScriptEnabled(true);
        // Exposes the web view object itself to page scripts under the name "App", and removes the
        // searchBoxJavaBridge_ interface name.
        webView.addJavascriptInterface(webView, "App");
        webView.removeJavascriptInterface("searchBoxJavaBridge_");

        // The shared helper runs before the wide-viewport, password and image settings below, so
        // those values are the ones left in place if the helper also sets them.
        WebViewSettingsHelper.setupWebSettings(ArtifactRegistry.getContext(), settings);

        settings.setUseWideViewPort(true);
        settings.setSavePassword(false);
        settings.setLoadsImagesAutomatically(true);

        webView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        webView.setWebChromeClient(new WebChromeClient());
    }

    /**
     * Only the "more" action (id 12) is handled; any other title bar action is ignored.
     */
    private void onOpsItemClick(MenuItem2 menuItem2, View view) {
        int action = menuItem2.getAction();
        if (action == 12) {
            showMenu();
        }
    }

    /**
     * Position 0 is "this event" and is stored as 1; any other choice is stored as 2.
     * showRecurrenceDialog also stores 1 directly for events without a recurrence rule.
     */
    private void onRecurrenceChoice(ChoiceDialog dialog, int which) {
        if (which == 0) {
            dataSource.setColor(1);
        } else {
            dataSource.setColor(2);
        }
        dialog.dismiss();
    }

    /**
     * Dispatches on the ids assigned in buildMenuItems. Each branch records the tap for tracking
     * where shown and then hands off to the presenter; id 46 instead opens the recurrence choice,
     * and ids not listed are ignored.
     */
    private void onMenuItemSelected(MenuItem2 menuItem, MenuPopupWindow window) {
        int action = menuItem.getAction();
        if (action == 46) {
            CalendarAnalytics.trackEditEventClick();
            showRecurrenceDialog();
        } else if (action == 0) {
            this.dataSource.showProgress();
        } else if (action == 21) {
            CalendarAnalytics.trackReplyClick();
            this.dataSource.reload();
        } else if (action == 22) {
            CalendarAnalytics.trackReplyAllClick();
            this.dataSource.hideProgress();
        } else if (action == 23) {
            CalendarAnalytics.trackForwardClick();
            this.dataSource.saveState();
        }
    }

    /**
     * Packs the event id, time range and system flag into the arguments. onCreate hands this
     * bundle to the presenter's restoreState, and a fragment created without arguments finishes
     * its activity.
     */
    public static EventInfoFragment newInstance(long eventId, long startMillis, long endMillis,
            boolean isSystemEvent) {
        Bundle bundle = new Bundle();
        bundle.putLong("eventId", eventId);
        bundle.putLong("startMillis", startMillis);
        bundle.putLong("endMillis", endMillis);
        bundle.putBoolean("isSystem", isSystemEvent);
        EventInfoFragment fragment = new EventInfoFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Does nothing without an activity, and shows a toast instead of proceeding when the user is
     * not the organizer. An event with a non-empty rrule asks whether to apply to this event or
     * all events; an event without one goes straight to the single-event value 1.
     */
    private void showRecurrenceDialog() {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }

        if (!dataSource.isOrganizer()) {
            ToastUtils2.showShortToast(activity, StringRes.toast_not_organizer);
            return;
        }

        if (dataSource.getEventDetail() != null
                && !TextUtils.isEmpty(dataSource.getEventDetail().rrule)) {
            String[] items =
                    new String[] {
                            getString(StringRes.recurrence_this_event),
                            getString(StringRes.recurrence_all_events)
                    };

            ChoiceDialog dialog = ChoiceDialog.create(activity);
            dialog.setTitle(StringRes.recurrence_dialog_title);
            dialog.setItemsFromArray(items);
            // Touching outside does not dismiss the dialog, so it closes only through a choice,
            // which onRecurrenceChoice follows with dismiss.
            dialog.setCanceledOnTouchOutside(false);
            dialog.setListener(which -> {
                onRecurrenceChoice(dialog, which);
            });
            dialog.show();
        } else {
            dataSource.setColor(1);
        }
    }

    /**
     * Opens the overflow menu anchored to the action bar's ops container; the item list is rebuilt
     * here, so it reflects the event as currently loaded.
     */
    private void showMenu() {
        MenuPopupWindow ppw = new MenuPopupWindow(getActivity());
        ppw.setItemList(buildMenuItems());
        ppw.setOnMenuItemClickListener((menuItem, window) -> {
            onMenuItemSelected(menuItem, window);
        });
        ppw.showAnchoredTo(getBaseActivity().getBaseActionBar().getOpsContainer());
    }

    /**
     * Shows the reminder setting for a value in minutes, where -1 means no reminder. The value is
     * matched as text against reminder_values, which is indexed in step with reminder_texts: for
     * 15, if "15" sits at index i of the values, the title is texts[i]. An unmatched value such as
     * 7 is shown through reminder_minutes_format with "7".
     */
    private void updateReminderTitle(int alarm) {
        if (-1 == alarm) {
            reminderItem.setTitle(getString(StringRes.reminder_none));
            return;
        }

        String text = String.valueOf(alarm);
        String[] reminderTexts = activity.getResources().getStringArray(ArrayRes.reminder_texts);
        String[] reminderTimes = activity.getResources().getStringArray(ArrayRes.reminder_values);
        // The loop bound is taken from the texts array while the values array is indexed with the
        // same i, so the two resource arrays must be the same length.
        for (int i = 0; i < reminderTexts.length; i++) {
            if (reminderTimes[i].equals(text)) {
                reminderItem.setTitle(reminderTexts[i]);
                return;
            }
        }

        reminderItem.setTitle(String.format(getString(StringRes.reminder_minutes_format), text));
    }


    // The button matching the current response status (1, 2 or 4) is shown selected and disabled.
    private void updateResponseButtons(int attending) {
        switch (attending) {
            case 1:
                acceptLabel.setText(StringRes.accept_label_selected);
                tentativeLabel.setText(StringRes.tentative_label);
                declineLabel.setText(StringRes.decline_label);
                acceptButton.setBackgroundResource(DrawableRes.response_button_bg_selected);
                declineButton.setBackgroundResource(DrawableRes.response_button_bg);
                tentativeButton.setBackgroundResource(DrawableRes.response_button_bg);
                acceptButton.setEnabled(false);
                declineButton.setEnabled(true);
                tentativeButton.setEnabled(true);
                break;
            case 2:
                acceptLabel.setText(StringRes.accept_label);
                tentativeLabel.setText(StringRes.tentative_label);
                declineLabel.setText(StringRes.decline_label_selected);
                acceptButton.setBackgroundResource(DrawableRes.response_button_bg);
                declineButton.setBackgroundResource(DrawableRes.response_button_bg_selected);
                tentativeButton.setBackgroundResource(DrawableRes.response_button_bg);
                acceptButton.setEnabled(true);
                declineButton.setEnabled(false);
                tentativeButton.setEnabled(true);
                break;
            case 4:
                acceptLabel.setText(StringRes.accept_label);
                tentativeLabel.setText(StringRes.tentative_label_selected);
                declineLabel.setText(StringRes.decline_label);
                acceptButton.setBackgroundResource(DrawableRes.response_button_bg);
                declineButton.setBackgroundResource(DrawableRes.response_button_bg);
                tentativeButton.setBackgroundResource(DrawableRes.response_button_bg_selected);
                acceptButton.setEnabled(true);
                declineButton.setEnabled(true);
                tentativeButton.setEnabled(false);
                break;
            // Any other status resets only the backgrounds; labels and enabled flags keep whatever
            // the last call set.
            default:
                acceptButton.setBackgroundResource(DrawableRes.response_button_bg);
                declineButton.setBackgroundResource(DrawableRes.response_button_bg);
                tentativeButton.setBackgroundResource(DrawableRes.response_button_bg);
        }
    }

    /**
     * Renders the event description in the web view.
     *
     * @param eventDetail the event to show
     */
    private void updateBodyContent(@NonNull EventDetailModel eventDetail) {
        AlimeilLogger.logDebugTagged("EventInfoFragment", "updateBodyInUIFromPreScale");

        try {
            RingConfig config = new RingConfig();
            config.tag = null;

            // The display-dependent config fields are filled only when the activity is available;
            // otherwise the config goes out with only its tag set to null.
            if (activity != null) {
                DisplayMetrics dm = new DisplayMetrics();
                activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
                config.startAngle = 0f;
                config.speed = 1f;
                config.title = null;
                // Screen width in scaled-density units, for example 1080 px at scaledDensity 3
                // gives 360.
                float w = (float) dm.widthPixels / dm.scaledDensity;
                config.sweepAngle = w;
                // 18 scaled by the user's font scale: at density 3 and scaledDensity 3.3 this
                // gives 19.8, and with no font scaling it stays 18.
                float pw = 18.0f * dm.scaledDensity / dm.density;
                config.strokeWidth = pw;
            }

            String body;
            // cid image references in the description are resolved against the event's resource
            // list, converted with mode 1; onRefresh uses mode 0 for the attachment panel. Scripts
            // are then removed before loading.
            body = MailUtils.replaceCidImages(eventDetail.description,
                    AttachmentConverter.toAttachmentModels(eventDetail.resourceList, 1));
            body = MailUtils.removeScripts(body);

            webView.loadContent(body, config);
        } catch (Throwable e) {
            Logger2.verbose("EventInfoFragment", "showContent err" + e.getMessage());
        }
    }

    /**
     * Inflates the root layout, then inflates the header and footer with no parent and embeds them
     * in the web view, so header rows are looked up in topView while the title, header background
     * and response buttons are looked up in rootView.
     */
    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(LayoutRes.fragment_event_info, container, false);

        RigidWebViewTopView topView =
                (RigidWebViewTopView) inflater.inflate(LayoutRes.event_info_header, null, false);

        footerBar = (TitleBarWebViewFooterView) inflater.inflate(LayoutRes.event_info_footer, null, false);

        attachmentPanel = (AttachmentPanel) footerBar.findViewById(IdRes.attachment_panel);
        webView = (TitleBarWebView) findViewIn(rootView, IdRes.web_view);
        if (dataSource != null) {
            webView.setAccountName(dataSource.getName());
        }

        webView.setEmbeddedTitleBarCompat(topView);
        webView.setEmbeddedFooterBar(footerBar);
        webView.setOnTitleBarWebView(new QuoteLabelProvider() {
            @Override
            public void onFinish(boolean bSuccess) {
                if (bSuccess && webView != null) {
                    webView.refreshFooterFill();
                }
                dataSource.showEditor();
                AlimeilLogger.logDebugTagged("EventInfoFragment", "load calendar onLoadFinish");
            }

            @Override
            public void onImageClick2(String clickedUrl, List<String> imageUrls) {
                if (!isActive()) {
                    return;
                }
                // Ignored when the fragment is inactive, the clicked URL is empty or no image list
                // is given.
                if (TextUtils.isEmpty(clickedUrl) || imageUrls == null || imageUrls.isEmpty()) {
                    return;
                }

                // indexOf gives -1 when the clicked URL is not in the list, which takes the
                // logging branch; a found position is passed with the full list to the presenter.
                int paramInt = imageUrls.indexOf(clickedUrl);
                if (paramInt < 0 || paramInt >= imageUrls.size()) {
                    Logger2.verbose("EventInfoFragment", "onImageClick fail for index: " + paramInt + ", can not less than zero or large than urlList size: " + imageUrls.size());
                } else {
                    dataSource.addAttendees(paramInt, imageUrls);
                }
            }
            @Override
            public void onNebulaHybridClick2(String paramString) {
                if (!isActive()) {
                    return;
                }
                // Opens the given link as an H5 page through the H5 interface, unless the fragment
                // is inactive.
                AliMailH5Interface.getInterfaceImpl().nav2H5Page(activity, paramString);
            }

            @Override
            public void onGlobalScale2(float paramFloat) {
            }

            @Override
            public void onContactClick2(String id, String type) {

            }
        });

        titleText = (TextView) rootView.findViewById(IdRes.title_text);
        headerView = rootView.findViewById(IdRes.header_view);

        timeItem = (SettingItemView) findViewIn(topView, IdRes.time_item);
        locationItem = (SettingItemView) findViewIn(topView, IdRes.location_item);
        reminderItem = (SettingItemView) findViewIn(topView, IdRes.reminder_item);
        organizerRow = (View) findViewIn(topView, IdRes.organizer_row);
        organizerAvatar = (AvatarImageView) findViewIn(topView, IdRes.organizer_avatar);
        organizerName = (MailNameTextView) findViewIn(topView, IdRes.organizer_name);

        hintText = (TextView) findViewIn(topView, IdRes.hint_text);
        // The hint text is built once here and is not changed by onRefresh.
        hintText.setText(buildHintText());
        attendeesItem = (SettingItemView) findViewIn(topView, IdRes.attendees_item);
        attachmentsItem = (SettingItemView) findViewIn(topView, IdRes.attachments_item);

        responseRow = (View) findViewIn(rootView, IdRes.response_row);
        acceptButton = (View) findViewIn(rootView, IdRes.accept_button);
        declineButton = (View) findViewIn(rootView, IdRes.decline_button);
        tentativeButton = (View) findViewIn(rootView, IdRes.tentative_button);

        acceptLabel = (TextView) findViewIn(rootView, IdRes.accept_label);
        tentativeLabel = (TextView) findViewIn(rootView, IdRes.tentative_label);
        declineLabel = (TextView) findViewIn(rootView, IdRes.decline_label);

        // Back, attendee and response taps all arrive in onClick, which tells them apart by view
        // id or reference.
        acceptButton.setOnClickListener(this);
        declineButton.setOnClickListener(this);
        tentativeButton.setOnClickListener(this);

        organizerRow.setOnClickListener(this);
        attendeesItem.setOnClickListener(this);
        attachmentPanel.setOnAttachClickListener(this);

        return rootView;
    }

    /**
     * Fills every view from the loaded event and returns early with no changes while none is
     * loaded. It needs createContentView's fields and the activity from onCreate.
     */
    @SuppressLint("StringFormatMatches")
    @Override
    public void onRefresh() {
        EventDetailModel event = dataSource.getEventDetail();
        if (event == null) {
            return;
        }

        if (event.title != null) {
            titleText.setText(event.title);
        } else {
            titleText.setText(getResources().getString(StringRes.untitled_event));
        }

        Drawable bg = headerView.getBackground();
        // Only a GradientDrawable background is tinted; the color depends on the calendar id,
        // owner account, whether calendarParentId is above 0, and the system flag.
        if (bg instanceof GradientDrawable) {
            GradientDrawable gd = (GradientDrawable) bg;
            gd.setColor(EventColorResolver.resolve(event.calendarId, event.owerAccount,
                    event.calendarParentId > 0, event.isSystem));
        }

        // Once the end time has passed, the title is drawn struck through and the response row is
        // hidden. Before that the row shows only for events with an organizer and without the
        // presenter's isAllDay flag.
        if (EventUtils.isExpired(event.endMillis)) {
            titleText.getPaint().setFlags(TextPaint.STRIKE_THRU_TEXT_FLAG);
            responseRow.setVisibility(View.GONE);
        } else {
            if (!TextUtils.isEmpty(event.organizer)) {
                responseRow.setVisibility(dataSource.isAllDay() ? View.GONE : View.VISIBLE);
            } else {
                responseRow.setVisibility(View.GONE);
            }
        }

        // For editable events the ops view and response row are hidden, overriding the visibility
        // chosen above.
        if (dataSource.isEditable()) {
            showOpsView(false);
            responseRow.setVisibility(View.GONE);
        }

        String where = event.location;
        locationItem.setTitle(where);
        locationItem.setVisibility(TextUtils.isEmpty(where) ? View.GONE : View.VISIBLE);

        Time.getCurrentTimezone();
        Context context = activity.getApplicationContext();
        // The range is formatted relative to the current time, with the event's all-day flag
        // passed through.
        String when = TimeUtils.formatTimeRange(event.startMillis, event.endMillis,
                System.currentTimeMillis(), event.allDay, context);
        timeItem.setTitle(when);

        updateReminderTitle(dataSource.getColor());
        // Must follow the visibility decisions above, because refreshResponseStatus skips a hidden
        // row.
        refreshResponseStatus();

        List<CalendarAttachmentModel> attachmentList = event.attachmentList;
        // The body is reloaded only when there is a description or at least one attachment;
        // otherwise the web view is left as it was.
        if (!TextUtils.isEmpty(event.description) || !CollectionUtils2.isCollectionEmpty(attachmentList)) {
            updateBodyContent(event);
        }

        // The attendee row appears only when the organizer matches the owner account, ignoring
        // case, and the presenter has at least one attendee; for example, 3 attendees gives
        // attendees_summary_format with 3 and the event type.
        if (!TextUtils.isEmpty(event.organizer)
                && event.owerAccount.equalsIgnoreCase(event.organizer)) {
            List attendees = dataSource.getAttendees();
            if (attendees.size() > 0) {
                attendeesItem.setVisibility(View.VISIBLE);
                attendeesItem.setTitle(getString(StringRes.attendees_summary_format, attendees.size(),
                        dataSource.getEventType()));
            } else {
                attendeesItem.setVisibility(View.GONE);
            }
        } else {
            attendeesItem.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(event.organizer)) {
            organizerRow.setVisibility(View.VISIBLE);
            // The display name from the presenter is used for both the organizer name and the
            // avatar, keyed by the organizer address.
            String name = dataSource.getLocation();
            organizerName.bindName(event.organizer, name, false);
            organizerAvatar.loadAvatar(event.organizer, name, false);
        } else {
            organizerRow.setVisibility(View.GONE);
        }

        if (!CollectionUtils2.isCollectionEmpty(attachmentList)) {
            attachmentsItem.setRightViewVisible(View.VISIBLE);
            // For example, 2 attachments gives attachment_count_format with 2; the panel receives
            // them converted with mode 0 under the account name and event syncId.
            attachmentsItem.setRightText(getString(StringRes.attachment_count_format, attachmentList.size()));
            attachmentsItem.setRightIcon(StringRes.icon_arrow);
            attachmentPanel.setVisibility(View.VISIBLE);
            attachmentPanel.setAttachments(dataSource.getName(), event.syncId, AttachmentConverter.toAttachmentModels(attachmentList, 0), null);
        } else {
            attachmentsItem.setRightViewVisible(View.GONE);
            attachmentPanel.setVisibility(View.GONE);
        }

        //底部Bar
        footerBar.setVisibility(!dataSource.isRecurring() ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // The title bar and web view are set up before refresh, so the web view client and
        // settings are in place when onRefresh loads the body.
        super.onActivityCreated(savedInstanceState);
        setupTitleBar();
        setupWebView();
        dataSource.refresh();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Handles only request code 0 with result data; the chosen value arrives under
        // "SettingsListActivity.value".
        if (requestCode == 0 && data != null) {
            String alarmText = data.getStringExtra("SettingsListActivity.value");
            // Missing or unparsable text becomes -1, which updateReminderTitle shows as no
            // reminder; "30" becomes 30.
            int alarm = ValueParser.parseIntOrDefault(alarmText, -1);
            dataSource.setStatus(alarm);
            updateReminderTitle(alarm);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        setHasOptionsMenu(true);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Taps are dropped while the fragment is inactive, before any branch runs.
        if (!isActive()) {
            return;
        }

        // The back button is matched by id; the other views are matched by reference against the
        // fields set in createContentView.
        if (IdRes.back_button == id) {
            activity.onBackPressed();
        } else if (attendeesItem == v) {
            CalendarAnalytics.trackAttendeeListClick();
            EventUserDetailActivity.start(activity, dataSource.getAttendees(), 1,
                    dataSource.getName());
        } else if (acceptButton == v) {
            CalendarAnalytics.trackAcceptClick();
            // Response codes 1, 2 and 4 are the same values updateResponseButtons uses, so the
            // buttons change right away without waiting for a refresh.
            dataSource.setReminder(1);
            updateResponseButtons(1);
            ToastUtils2.showShortToast(activity, StringRes.toast_accepted);
        } else if (declineButton == v) {
            CalendarAnalytics.trackDeclineClick();
            dataSource.setReminder(2);
            updateResponseButtons(2);
            ToastUtils2.showShortToast(activity, StringRes.toast_declined);
        } else if (tentativeButton == v) {
            CalendarAnalytics.trackTentativeClick();
            dataSource.setReminder(4);
            updateResponseButtons(4);
            ToastUtils2.showShortToast(activity, StringRes.toast_tentative);
        } else if (organizerRow == v) {
            CalendarAnalytics.trackOrganizerDetailClick();
            EventDetailModel detail = dataSource.getEventDetail();
            // Opens the organizer's contact detail with request code 101, and only once an event
            // is loaded.
            if (detail != null) {
                AliMailContactInterface.getInterfaceImpl().navContactDetail(activity, dataSource.getName(), dataSource.getLocation(), detail.organizer,
                        101);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.activity = getActivity();
        Bundle bundle = getArguments();

        // Without arguments the host activity is finished and restoreState is skipped, so the
        // presenter never receives the event id.
        if (bundle == null) {
            if (this.activity != null) {
                activity.finish();
            }
            return;
        }
        dataSource.restoreState(bundle);
    }

    @Override
    public void onDestroyView() {
        // The presenter is released before the view teardown runs in super.
        dataSource.destroy();
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        // The web view is paused and resumed along with the fragment; both calls are skipped if
        // the view was never created.
        super.onPause();
        if (webView != null) {
            webView.onPause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (webView != null) {
            webView.onResume();
        }
        // back from the editor: the event is loaded again to show what was saved
        if (dataSource.isEditing()) {
            // The flag is cleared before refreshing, so later resumes do not reload again unless
            // editing starts once more.
            dataSource.setEditing(false);
            dataSource.refresh();
        }
    }



    /**
     * Opens the attachment preview at the tapped position, with the panel's full attachment list,
     * but only when a view was passed and the activity is still alive.
     */
    @Override
    public void onAttachClick(@Nullable String clickView, @Nullable View paramView, int paramInt, @Nullable String paramString, @Nullable AttachmentModel attach, @Nullable Object paramObject) {
        if (paramView != null && DisplayUtils.isActivityAlive(this.activity)) {
            AttachmentPreviewActivity.startForActivity(this.activity, 0, this.dataSource.getName(), this.attachmentPanel.getAttachmentModelList(), paramInt, false);
        }
    }

    /**
     * Long clicks on attachments are ignored.
     */
    @Override
    public void onAttachLongClick(@Nullable String messageId, @Nullable View paramView, int paramInt, @Nullable String paramString, @Nullable AttachmentModel account, @Nullable Object paramObject) {
    }

    /**
     * Loads the attachment into the web view by its content id and content URI; the request is
     * dropped if the web view does not exist yet.
     */
    @Override
    public void openAttachment(@NonNull CalendarAttachmentModel paramAttachment) {
        if (this.webView != null) {
            this.webView.loadImage(paramAttachment.mContentId, paramAttachment.mContentUri);
        }
    }

    @NonNull
    @Override
    public BaseFragment getFragment() {
        return this;
    }

    /**
     * Sliding is refused when the point lies within the attachment panel and allowed anywhere
     * else.
     */
    @Override
    public boolean canSlide(float horizontal, float vertical) {
        return !UiUtilities.isPointInView(this.attachmentPanel, horizontal, vertical);
    }

    /**
     * Sliding is always enabled for this fragment; canSlide narrows it point by point.
     */
    protected boolean isSlideEnabled() {
        return true;
    }


}
