/*
 * Implements the shared create/edit screen for a calendar event. It binds the form views, fills
 * them through the setters and the apply methods, and gathers the user's input back into one
 * EventDetailModel. Fields such as startMillis, durationMillis, allDay and the reminder list are
 * written by the pickers, whose results arrive in onActivityResult, and by a local broadcast
 * receiver. Saving runs validateAndSave, then an optional image-compression menu, then the
 * subclass's submitEvent. The optional rows for location, description, repeat and calendar account
 * are created lazily and tracked by bits in hiddenSectionFlags. Whenever time or attendees change,
 * a free/busy query for the attendees runs again.
 */
package com.alibaba.alimei.ui.calendar.library.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.format.DateUtils;
import android.text.format.Time;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.context2.ArtifactRegistry;

import calendar.event.AttendeeConverter;

import calendarui.ArrayRes;
import calendar.data.ColorRes2;
import calendar.data.DimenRes;
import calendar.data.DrawableRes;
import calendar.data.EventNavigation;
import calendar.data.IdRes;
import calendar.data.LayoutRes;
import calendar.data.ResourceIds;

import app.account.util.AttachmentConverter;
import app.account.util.MailAttachmentUtils;


import com.alibaba.alimei.biz.base.ui.library.utils.MailSendUtils;
import com.alibaba.alimei.biz.base.ui.library.utils.UrlUtils;
import com.alibaba.alimei.biz.base.ui.library.widget.RecipientsAddressPanel;
import com.alibaba.alimei.contact.displayer.IDisplayNameCache;
import com.alibaba.alimei.contactinterface.library.AliMailContactInterface;
import com.alibaba.alimei.framework.exception.AlimeiSdkException;
import com.alibaba.alimei.framework.model.UserAccountModel;
import com.alibaba.alimei.h5interface.library.AliMailH5Interface;
import com.alibaba.alimei.restfulapi.domain.CustomFeatureConfigHelper;
import com.alibaba.alimei.restfulapi.response.data.calendar.ScheduleInfos;
import com.alibaba.alimei.restfulapi.response.data.calendar.ScheduleItems;
import com.alibaba.alimei.restfulapi.response.data.calendar.ScheduleResult;
import com.alibaba.alimei.sdk.api.CalendarApi;
import com.alibaba.alimei.sdk.attachment.AttachmentUtils;
import com.alibaba.alimei.sdk.model.AddressModel;
import com.alibaba.alimei.sdk.model.AttachmentModel;
import com.alibaba.alimei.sdk.model.AttendeeModel;
import com.alibaba.alimei.sdk.model.CalendarAttachmentModel;
import com.alibaba.alimei.sdk.model.EventDetailModel;
import com.alibaba.alimei.sdk.model.ReminderModel;
import com.alibaba.alimei.settinginterface.library.AliMailSettingInterface;
import com.alibaba.alimei.ui.calendar.library.activity.CalendarAccountActivity;
import com.alibaba.alimei.ui.calendar.library.calendar.EventColorResolver;
import com.alibaba.alimei.ui.calendar.library.fragment.base.CalendarBaseFragment;
import com.alibaba.mail.base.widget.SettingEditableItemView;
import com.alibaba.mail.base.widget.SettingItemView;
import com.alibaba.mail.base.widget.SettingToggleItemView;

import app.util4.CollectionUtils2;
import app.util4.SecurityKeyProvider;
import app.util4.TimeUtils;
import app.util4.UrlUtils2;
import app.util4.ValueParser;

import app.util2.LanguageUtil;
import app.util2.ToastUtils2;
import app.util2.ViewUtils2;

import app.dialog.CalendarPickerDialog;

import com.alibaba.alimei.framework.ResultCallback;
import app.account.api.FrameworkFacade;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import app.log4.Logger2;

import app.account4.AlimeiSdkProxy;
import app.account4.MailFacade;

import app.menu.MenuItem2;
import app.menu.MenuItemClickListener;

import org.jsoup.Jsoup;

/**
 * Subclasses supply the submit step, the argument parsing, the organizer address and the exclusion
 * ids for the busy query, and may override loadData to fill the form once the views are bound.
 */
public abstract class AbsEditEventFragment extends CalendarBaseFragment implements View.OnClickListener, SettingToggleItemView.OnToggleChangeListener, TextWatcher, RecipientsAddressPanel.RecipientChangedListener {
    /**
     * One bit per optional section: 1 location, 2 description, 4 repeat, 8 calendar account. A set
     * bit means the section is collapsed, so the starting value 15 has all four bits set and every
     * section hidden.
     */
    protected int hiddenSectionFlags = 15;

    protected LinearLayout optionsContainer;

    protected EditText titleEdit;
    protected SettingToggleItemView allDayToggle;
    protected SettingItemView startTimeItem;
    protected SettingItemView reminderItem;

    protected ViewGroup sectionContainer;
    protected View titleRow;
    protected View descriptionRow;
    protected View repeatRow;
    protected View accountRow;

    @Nullable
    protected SettingEditableItemView locationItem;
    @Nullable
    protected SettingItemView descriptionItem;
    @Nullable
    protected SettingItemView calendarAccountItem;

    @Nullable
    protected SettingItemView repeatItem;
    protected String repeatText;

    protected View attendeeHintView;
    protected View attendeeContainer;
    protected RecipientsAddressPanel requiredPanel;
    protected View requiredAddButton;
    protected RecipientsAddressPanel optionalPanel;
    protected View optionalAddButton;

    protected View busyHintView;
    protected TextView busyStatusText;
    protected TextView busyDetailText;

    protected UserAccountModel userAccount;
    /**
     * The model that collectEventDetail fills and that buildDescription, buildRrule,
     * collectAttachments and the attendee converter write into; the repeat picker also reads its
     * startMillis.
     */
    protected EventDetailModel eventDetail = new EventDetailModel();
    protected String accountName;
    protected long defaultCalendarId;
    protected long calendarId;
    protected String calendarDisplayName;
    protected ArrayList<CalendarAttachmentModel> resourceAttachments;
    protected ArrayList<CalendarAttachmentModel> attachments;
    protected String rawDescription;
  
    /**
     * allDay mirrors the toggle. startMillis is the event start, and for all-day events
     * collectEventDetail and getEndMillis move it to UTC midnight. endMillis is only consulted
     * when durationMillis is not positive. durationMillis is kept unrounded; all-day rounding is
     * applied on read through toAllDayMillis.
     */
    protected boolean allDay;
    protected long startMillis;
    protected long endMillis;
    protected long durationMillis;

    /**
     * Holds at most one reminder at a time, because setReminderMinutes clears the list before it
     * adds one. The same list instance is handed to eventDetail.reminderList.
     */
    private final List<ReminderModel>  reminders = new ArrayList<>();;

    /**
     * -1 means no end date, and setRepeat only appends the "until" text when this is positive.
     */
    protected long repeatUntilMillis = -1; ;
    /**
     * The chosen repeat value, matched against the repeatValues array to find its label; -1 is
     * also what getRepeatType returns while the repeat section is collapsed.
     */
    private int repeatType = -1;

    /**
     * Starts as ORIGIN and is only changed by the compression menu shown in validateAndSave;
     * processAttachments reads it when it rewrites attachment URIs.
     */
    private MailSendUtils.CompressType compressType = MailSendUtils.CompressType.ORIGIN;

    /**
     * Created in setupReceivers. The receiver ignores broadcasts whose "id" extra differs from it,
     * and it is also passed to the busy-detail page.
     */
    private String requestId;
    /**
     * Set when an address is committed in either panel's editor; it is only ever set to true in
     * this class.
     */
    protected boolean recipientsChanged;

    /**
     * Built lazily by getOperationItems so the toolbar gets the same list on every call.
     */
    private List<MenuItem2> operationItems;

    /**
     * Called from validateAndSave once all checks pass, either straight away or after a
     * compression type has been picked.
     */
    protected abstract void submitEvent();
    protected abstract String getExcludeServerIds();
    protected abstract String getOrganizerEmail();
    protected abstract String getPageTitle();
    /**
     * Receives the fragment arguments from loadUserAccount, after userAccount and accountName are
     * set; returning false makes onCreate finish the page.
     */
    protected abstract boolean parseArguments(@NonNull Bundle bundle);
    protected abstract boolean isEditing();
    /**
     * The second argument is the attachment kind passed by processAttachments (0 for normal
     * attachments, 1 for resource attachments), not a list index.
     */
    protected abstract boolean isAttachmentUploadable(CalendarAttachmentModel item, int position);
    /**
     * Runs at the end of onViewCreated, after every view field and both recipient panels are set
     * up, so loadData may write to the form.
     */
    protected void onViewReady(View root) {
        loadData();
    }

    /** Loads what the form shows; the editors load their event or calendar here. */
    protected void loadData() {
    }

    /**
     * Bound once and passed to the toolbar by setupToolbar; clicks are sent to onOperationClicked.
     */
    protected MenuItemClickListener<View> operationListener = (menuItem, view) -> onOperationClicked(menuItem, view);

    /**
     * Action 25 is the id given to the single save item in getOperationItems; any other action is
     * ignored.
     */
    private void onOperationClicked(MenuItem2 item, View v) {
        switch (item.getAction()) {
            case 25:
                validateAndSave();
                break;
        }
    }

    /**
     * Starts from the raw description HTML, which is empty when the description section is
     * collapsed. For each resource attachment it rewrites the inline image whose content id
     * matches so that it points to the encoded download URL under the organizer's address. The
     * result becomes eventDetail.description.
     */
    private void buildDescription() {
        String description = getDescriptionText();
        // Kind 1 selects the resource attachments, which are the images embedded in the
        // description; the normal attachments (kind 0) are not inline.
        List<AttachmentModel> attachmentModels = AttachmentConverter.toAttachmentModels(resourceAttachments, 1);
        if (!CollectionUtils2.isCollectionEmpty(attachmentModels)) {
            // 内联图片
            for (AttachmentModel attachment : attachmentModels) {
                if (attachment == null) {
                    continue;
                }
                String url = MailAttachmentUtils.getEncodedAttachmentDownloadUrl(getOrganizerEmail(), attachment,  null);
                description = MailAttachmentUtils.replaceInlineImageSrc(description, attachment.contentId, url);
            }
        }
        eventDetail.description = description;
    }
    /**
     * Checks run in a fixed order and the first failure shows a toast and stops: required
     * recipients, optional recipients, title, description size, attachment count, total attachment
     * size. Only when all pass does it go on to submit.
     */
    private void validateAndSave() {
        // 接受者检查
        boolean isRecipientValidate = MailSendUtils.areAddressesValid(requiredPanel.getAllRecipient());
        if (!isRecipientValidate) {
            ToastUtils2.showShortToast(getActivity(), getString(ResourceIds.invalidRecipients));
            return;
        }

        isRecipientValidate = MailSendUtils.areAddressesValid(optionalPanel.getAllRecipient());
        if (!isRecipientValidate) {
            ToastUtils2.showShortToast(getActivity(), getString(ResourceIds.invalidRecipients));
            return;
        }

        // 标题不能为空
        String title = getTextOrEmpty(titleEdit);
        // 标题判空
        if (MailSendUtils.isTitleInvalid(title)) {
            ToastUtils2.showShortToast(getActivity(), getString(ResourceIds.titleRequired));
            return;
        }
        String description = getDescriptionText();
        if (MailSendUtils.isContentOverSize(description) ) {
            ToastUtils2.showShortToast(getActivity(), getString(ResourceIds.invalidDescription));
            return;
        }
        // A null attachment list counts as zero attachments.
        if (MailSendUtils.isAttachmentCountExceeded((attachments == null ? 0 : attachments.size()))) {
            ToastUtils2.showShortToast(getActivity(), getString(ResourceIds.tooManyAttachments));
            return;
        }
        // Normal and resource attachments are merged only for the total-size check; the
        // compression prompt below looks at the normal attachments alone.
        List<AttachmentModel> contactAttachments = AttachmentConverter.toAttachmentModels(attachments, 0);
        List<AttachmentModel> allAttachments = new ArrayList<>(contactAttachments);
        if (resourceAttachments != null) {
            allAttachments.addAll(AttachmentConverter.toAttachmentModels(resourceAttachments, 1));
        }
        if (MailSendUtils.isContentOverSize(getDescriptionText())) {
            ToastUtils2.showShortToast(getActivity(), getString(ResourceIds.invalidDescription));
            return;
        }

        // The limit is in bytes and the toast shows it in megabytes; for example 52428800 / 1024 /
        // 1024 gives 50.
        if (MailSendUtils.isSizeExceedingLimit(allAttachments, userAccount.attachmentSizeLimit)) {
            ToastUtils2.showShortToast(getActivity(), getString(ResourceIds.attachmentsTooLarge, userAccount.attachmentSizeLimit / 1024L / 1024L));
            return;
        }

        // If any normal attachment is a picture, submission waits for the user's choice in the
        // compression menu, whose callback saves the type and then submits. If the dialog cannot
        // be created, nothing is submitted.
        if (MailSendUtils.getPictureAttachments(contactAttachments).size() > 0) {
            Dialog dlg = MailSendUtils.showCompressMenu(getActivity(), MailSendUtils.getAttachmentsTotalSize(getActivity(), contactAttachments),
                (type)->{
                    setCompressType(type);
                });
            if (dlg != null) {
                dlg.show();
            }
        } else {
            // Without pictures, compressType keeps its current value, ORIGIN unless an earlier
            // prompt changed it.
            submitEvent();
        }
    }

    /**
     * The type must be stored before submitEvent runs, because processAttachments reads it during
     * collection.
     */
    private void setCompressType(MailSendUtils.CompressType type) {
        compressType = type;
        submitEvent();
    }

    /**
     * Reads the picked time as UTC millis, closes the dialog, then refreshes the date label and
     * the busy hint, since the busy query window starts at startMillis.
     */
    private void onStartTimePicked(CalendarPickerDialog dialog, View v) {
        startMillis = dialog.getTime().toMillis(false);
        dialog.dismiss();

        updateTimeText(startMillis);
        refreshBusyHint();
    }

    /**
     * Request code 7 belongs to the optional-attendee picker and every other code that reaches
     * here (5) fills the required panel. -1 is Activity.RESULT_OK.
     */
    private void onAddressResult(int requestCode, int resultCode, Intent data) {
        if (-1 == resultCode && data != null) {
            RecipientsAddressPanel panel = requiredPanel;
            if (7 == requestCode) {
                panel = optionalPanel;
            }

            // An empty or missing list changes nothing, so cancelling inside the picker leaves the
            // panel as it was.
            ArrayList<AddressModel> models = data.getParcelableArrayListExtra("PACKED_ADDRESSES_STRING");
            if (models != null && models.size() != 0) {
                panel.addAddresses(models, true);
            }
        }

    }

    /**
     * A result without a calendar id falls back to defaultCalendarId. The row title changes only
     * when a display name came back and the account row has been created.
     */
    private void onAccountResult(int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK && data != null) {
            calendarId = data.getLongExtra("extra_calendar_account_id", defaultCalendarId);
            accountName = data.getStringExtra("extra_calendar_account");
            calendarDisplayName = data.getStringExtra("extra_calendar_display_name");
            Logger2.warn("AbsNewEventFragment", "mCalendarId: " + calendarId + ", mAccountDisplayName: " + calendarDisplayName);
            if(!TextUtils.isEmpty(calendarDisplayName) && calendarAccountItem != null) {
                calendarAccountItem.setTitle(calendarDisplayName);
            }
        }
    }

    /**
     * Rewrites each eligible item's content URI in place to the output of compressAttachmentImage,
     * using the current compressType and the account id. Items without a URI or name, or that the
     * subclass rejects, are left unchanged; a null list is skipped.
     */
    private void processAttachments(List<CalendarAttachmentModel> attachments, int type){
        if(attachments == null){
            return;
        }
        for(CalendarAttachmentModel item : attachments){
            // isAttachmentUploadable is asked only after the null, URI and name checks pass, so
            // subclasses always get an item with both values set.
            if(item != null && !TextUtils.isEmpty(item.mContentUri) && !TextUtils.isEmpty(item.mName) && isAttachmentUploadable(item, type)){
                String mimeType = AttachmentUtils.getMimeTypeFromUri(ArtifactRegistry.getContext(), Uri.parse(item.mContentUri));
                item.mContentUri = MailSendUtils.compressAttachmentImage(item.mContentUri, mimeType, item.mName, userAccount.getId(), compressType);
            }
        }
    }
    /**
     * The lists are processed first and then attached to eventDetail, so the model holds the
     * rewritten URIs. Both list references are shared with the model, not copied.
     */
    private void collectAttachments(){
        processAttachments(resourceAttachments, 1);
        eventDetail.resourceList = resourceAttachments;

        processAttachments(attachments, 0);
        eventDetail.attachmentList = attachments;

    }

    /**
     * The rich editor returns HTML plus two attachment lists. They are converted to calendar
     * attachment models and routed through applyDescription, which also updates the description
     * row.
     */
    private void onDescriptionResult(int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK || data == null) {
            return ;
        }
        String description = data.getStringExtra("intent_key_description");
        ArrayList<AttachmentModel> resources = data.getParcelableArrayListExtra("intent_key_resource_attachments");
        ArrayList<AttachmentModel> attachments = data.getParcelableArrayListExtra("intent_key_attachments");
        applyDescription(description, AttachmentConverter.toCalendarAttachments(resources), AttachmentConverter.toCalendarAttachments(attachments));
    }

    /**
     * isPageValid must pass before the contact picker opens; the request code tells
     * onAddressResult which panel gets the result.
     */
    private void pickContact(int requestCode) {
        if(!isPageValid()){
            return;
        }
        AliMailContactInterface.getInterfaceImpl().nav2PickContact(getActivity(), accountName, requestCode,
                "vnd.android.cursor.item/email_v2", true);
    }

    /**
     * Non-positive durations are refused with a toast and leave the current duration unchanged.
     * Accepted values go through setDuration and then refresh the busy hint, since the end time
     * moves.
     */
    private void onDurationResult(int resultCode, Intent data) {
        if (-1 == resultCode && data != null) {
            long millis = data.getLongExtra("SettingsListActivity.duration.millis", -1);
            if (millis <= 0) {
                ToastUtils2.showShortToast(MailFacade.getContext(), ResourceIds.invalidDuration);
                return;
            }

            setDuration(millis);
            refreshBusyHint();
        }
    }

    /**
     * Both extras default to -1, so a result without them clears the repeat type and the end date.
     */
    private void onRepeatResult(int resultCode, Intent data) {
        if (-1 == resultCode && data != null) {
            setRepeat(data.getIntExtra("SettingsListActivity.repeatEvent.repeat", -1),
                (data.getLongExtra("SettingsListActivity.repeatEvent.until", -1)));
        }
    }

    /**
     * The reminder picker returns minutes as a string, and text that does not parse becomes 0
     * minutes.
     */
    private void onReminderResult(int resultCode, Intent data) {
        if (-1 == resultCode && data != null) {
            String value = data.getStringExtra("SettingsListActivity.value");
            setReminderMinutes(ValueParser.parseIntOrDefault(value, 0));
        }
    }

    /***************************************************************************************************
     ***************************************************************************************************
     ******************************** 忙闲提醒相关代码 start ********************************************
     ***************************************************************************************************
     ***************************************************************************************************/

    private void refreshBusyHint() {
         // Skips the whole check when the busy feature is off for the account, leaving the hint as
         // it is. All-day events and events lasting one day or longer hide the hint instead of
         // querying.
         if (!CustomFeatureConfigHelper.isCalendarBusyEnable(accountName)) {
            return;
        }
         if (allDay) {
             busyHintView.setVisibility(View.GONE);
             return;
         }
        // For example, start 09:00 with durationMillis 2 hours gives an end of 11:00, a span under
        // DAY_IN_MILLIS, so the query goes ahead.
        if (getEndMillis() - getStartMillis() >= DateUtils.DAY_IN_MILLIS) {
            busyHintView.setVisibility(View.GONE);
            return;
        }
        // Required and optional attendees are merged into one list. With no attendees the hint is
        // hidden and no query is sent.
        List<AddressModel> addressRequiredList = requiredPanel.getAllRecipient();
        List<AddressModel> addressOptionlList = optionalPanel.getAllRecipient();
        List<AddressModel> all = new ArrayList<>();
        if (!CollectionUtils2.isCollectionEmpty(addressRequiredList)) {
            all.addAll(addressRequiredList);
        }
        if (!CollectionUtils2.isCollectionEmpty(addressOptionlList)) {
            all.addAll(addressOptionlList);
        }

        if (CollectionUtils2.isCollectionEmpty(all)) {
            busyHintView.setVisibility(View.GONE);
        } else {
            ArrayList<String> emails = new ArrayList<>();
            for (AddressModel addressModel : all) {
                if (addressModel != null && !TextUtils.isEmpty(addressModel.address)) {
                    emails.add(addressModel.address);
                }
            }
            // Addresses that are null or blank are left out of the email list. If the account has
            // no calendar API, nothing is queried and the hint keeps its state.
            CalendarApi calendarApi = MailFacade.getCalendarApi(accountName);
            if (calendarApi != null) {
                // The window is sent as ISO-8601 strings. The exclusion argument is an empty array
                // while isEditing() is true; otherwise it is a single-element array with
                // getExcludeServerIds().
                calendarApi.queryCalendarSchedules(emails,
                    TimeUtils.formatIso8601(getStartMillis()), TimeUtils.formatIso8601(getEndMillis()),
                    isEditing() ? new String[0] : new String[] { getExcludeServerIds() },
                    new ResultCallback<ScheduleResult>() {
                        // The result can arrive after the screen is gone, so a finished activity
                        // ends processing before any view is touched.
                        @Override
                        public void onSuccess(ScheduleResult result) {
                            if (ViewUtils2.isActivityFinished(getActivity())) {
                                return;
                            }
                            // A null result or an empty schedule list is treated as "nothing to
                            // report" and hides the hint.
                            if (result == null || CollectionUtils2.isCollectionEmpty(result.getScheduleInformations())) {
                                busyHintView.setVisibility(View.GONE);
                            } else {
                                Set<String> busyEmailSet = new HashSet<>();
                                for (ScheduleInfos scheduleInfos : result.getScheduleInformations()) {
                                    // getScheduleId() is used as the attendee's email. Entries
                                    // without one, or with no items, are skipped.
                                    if (scheduleInfos == null || TextUtils.isEmpty(scheduleInfos.getScheduleId())) {
                                        continue;
                                    }
                                    List<ScheduleItems> scheduleItems = scheduleInfos.getScheduleItems();
                                    if (CollectionUtils2.isCollectionEmpty(scheduleItems)) {
                                        continue;
                                    }
                                    for(ScheduleItems item: scheduleItems) {
                                        if(item == null) {
                                            continue;
                                        }
                                        // An attendee is counted once, however many busy items it
                                        // has, because the ids go into a set; status matching
                                        // ignores case.
                                        if ("busy".equalsIgnoreCase(item.getStatus())){ // 在参与人忙闲状态中只关注忙碌状态
                                            busyEmailSet.add(scheduleInfos.getScheduleId());
                                        }
                                    }
                                }
                                // An empty busy set means every queried attendee is free: the
                                // status is shown in the free color and the detail text links to
                                // the free/busy page.
                                if (CollectionUtils2.isCollectionEmpty(busyEmailSet)) {
                                    //全是空闲
                                    busyStatusText.setText(ResourceIds.attendeesFree);
                                    busyStatusText.setTextColor(getResources().getColor(ColorRes2.freeColor));
                                    String prefix = getResources().getString(ResourceIds.attendeesFreeTip);
                                    String detail = getString(ResourceIds.viewFreeBusy);
                                    SpannableStringBuilder ssb = UrlUtils.toLinkSpannable(getHostContext(),
                                            prefix + ", <a href=\"file:///android_asset/busy/calendar_free_busy.html\" style=\"color:#317ED0;\">" + detail + "</a>"
                                    );
                                    busyDetailText.setText(ssb);;
                                    busyHintView.setVisibility(View.VISIBLE);
                                } else {
                                    //有忙碌状态
                                    IDisplayNameCache displayNameCache = AlimeiSdkProxy.getDisplayNameCache();
                                    StringBuilder builder = new StringBuilder();
                                    SpannableStringBuilder ssb;
                                    // Each busy address is shown by its cached display name when
                                    // there is one, else by the raw address. For example, {a@x,
                                    // b@x} with a cached name "Ann" for a@x gives "Ann,b@x" once
                                    // the trailing comma is removed; set order decides the
                                    // sequence.
                                    for (String email: busyEmailSet) {
                                        if (email == null) {
                                            continue;
                                        }
                                        String cacheName = displayNameCache.getCacheName(email);
                                        builder.append(TextUtils.isEmpty(cacheName) ? email : cacheName).append(",");
                                    }
                                    // Drops the trailing comma added after the last name. The set
                                    // is non-empty here and every id in it is non-empty, so the
                                    // builder has at least two characters.
                                    builder.deleteCharAt(builder.length() - 1);
                                    String content =  String.format(getString(ResourceIds.attendeesBusyFormat), builder.toString());
                                    builder.delete(0, builder.length());
                                    // The builder is reused: after the formatted sentence is taken
                                    // out it is cleared and rebuilt as the sentence followed by an
                                    // HTML link, which toLinkSpannable turns into a clickable
                                    // span.
                                    builder.append(content)
                                            .append("<a href=\"").append("file:///android_asset/busy/calendar_free_busy.html").append("\"")
                                            .append(" style=\"color:#317ED0;\"").append(">")
                                            .append(getString(ResourceIds.viewBusyDetail)).append("</a>");
                                    ssb = UrlUtils.toLinkSpannable(getHostContext(),
                                            builder.toString());
                                    busyStatusText.setText(ResourceIds.attendeesBusy);
                                    busyStatusText.setTextColor(getResources().getColor(ColorRes2.busyColor));
                                    busyHintView.setVisibility(View.VISIBLE);
                                    busyDetailText.setText(ssb);;

                                }
                            }
                        }

                        // Failures are ignored, so the hint keeps whatever it showed before the
                        // query.
                        @Override
                        public void onException(AlimeiSdkException exception) {
                        }
                    }
                );
            }
        }
    }


    /***************************************************************************************************
     ***************************************************************************************************
     ******************************** 忙闲提醒相关代码 end ********************************************
     ***************************************************************************************************
     ***************************************************************************************************/

    private long getStartMillis() {
        // Returns startMillis as stored; all-day truncation to midnight happens only inside
        // getEndMillis and collectEventDetail.
        return startMillis;
    }

    /**
     * A positive duration wins and gives start plus duration. Otherwise a positive endMillis is
     * returned as is. For example, start 10:00 with durationMillis 30 minutes gives 10:30,
     * whatever endMillis holds.
     */
    private long getEndMillis() {
        if (durationMillis > 0) {
            return startMillis + durationMillis;
        }
        if (endMillis > 0) {
            return endMillis;
        }
        // Reached only when durationMillis is not positive and endMillis is not positive, so the
        // result is based on startMillis plus that non-positive duration.
        long duration = startMillis + durationMillis;
        // For all-day events the duration is rounded up to whole days, and startMillis is moved to
        // midnight UTC of its day. That writes the field, so later reads see the truncated start.
        if (allDay) {
            // 全天事件修正起始时间
            Time time = new Time(Time.TIMEZONE_UTC);
            time.set(startMillis);
            time.hour = 0;
            time.minute = 0;
            long start = time.normalize(true);

            duration = startMillis + toAllDayMillis(durationMillis);
            startMillis = start;
        }
        return duration;
    }

    /**
     * Gives a lazily created section row the shared padding, icon, text size, divider and
     * background, and a close icon that collapses the section. A null item is ignored.
     */
    private void styleSettingItem(SettingItemView settingItem, int icon, final int section) {
        if (settingItem == null) {
            return;
        }
        final Resources resources = getResources();
        final int paddingLeft = resources.getDimensionPixelSize(DimenRes.settingItemSize);
        final int iconSize = resources.getDimensionPixelSize(DimenRes.settingIconSize);
        final int titleSize = resources.getDimensionPixelSize(app.resource.DimenRes.v);
        settingItem.setPadding(paddingLeft, 0, 0, 0);

        // 图标及大小设置
        settingItem.setIcon(icon);
        settingItem.setIconSize(iconSize);
        settingItem.setTitleSize(titleSize);
        settingItem.setDivider(DrawableRes.settingDivider);

        // 背景
        settingItem.setBackgroundResource(DrawableRes.settingBackground);
        // The section id captured here is the bit passed to toggleSection, so tapping the close
        // icon collapses the same section the row was created for.
        settingItem.setRightIcon(ResourceIds.iconClose);

        // 注册点击事件
        settingItem.setOnRightIconClickListener((v) -> onSectionRemoved(section, v));
    }

    /**
     * Closing a row always collapses its section; the clicked view is not used.
     */
    private void onSectionRemoved(int section, View v) {
        toggleSection(section, false);
    }

    /**
     * Opens the rich description editor with request code 6, which onActivityResult routes to
     * onDescriptionResult. It passes the raw HTML, both attachment lists and the account's
     * attachment size limit.
     */
    private void openAttachmentPicker(View v) {
        EventNavigation.openRichEdit(AbsEditEventFragment.this, 6, accountName,
                getOrganizerEmail(),
                rawDescription,
                AttachmentConverter.toAttachmentModels(resourceAttachments, 1),
                AttachmentConverter.toAttachmentModels(attachments, 0),
                userAccount.attachmentSizeLimit);
    }

    /**
     * One listener is shared by both panels. Tapping an address with a non-empty value opens its
     * contact detail; a selection change in either panel clears the selection in both.
     */
    private void setupPanelListeners() {
        RecipientsAddressPanel.AddressSelectListener listener = new RecipientsAddressPanel.AddressSelectListener() {

            @Override
            public void onAddressClicked(RecipientsAddressPanel panel, int index, AddressModel item) {
                if (getActivity() != null && item != null && !TextUtils.isEmpty(item.address)) {
                    AliMailContactInterface.getInterfaceImpl().navContactDetail(getActivity(), accountName, item.getName(), item.address, 101);
                }
            }

            @Override
            public void onSelectionChanged(RecipientsAddressPanel panel, int size) {
                requiredPanel.clearSelection();
                optionalPanel.clearSelection();
            }
        };
        requiredPanel.setAddressSelectListener(listener);
        optionalPanel.setAddressSelectListener(listener);
    }

    /**
     * Shared by both recipient panels; every callback works out which panel fired by comparing
     * references.
     */
    private final RecipientsAddressPanel.EditorFocusListener panelFocusListener = new RecipientsAddressPanel.EditorFocusListener() {

        @Override
        public void onAddressCommitted(RecipientsAddressPanel panel, AddressModel item) {
            // The committed address is added to the panel it was typed in, and that panel's input
            // is cleared so the next address starts empty.
            recipientsChanged = true;
            if (panel == requiredPanel) {
                requiredPanel.addAddressModel(item, true);
                requiredPanel.clearInput();
            } else if (panel == optionalPanel) {
                optionalPanel.addAddressModel(item, true);
                optionalPanel.clearInput();
            }
        }

        // Only the add button of the focused panel stays visible; the other panel's button is
        // hidden.
        private void updatePanelVisibility(View addButton) {
            if (requiredAddButton == addButton) {
                requiredAddButton.setVisibility(View.VISIBLE);
                optionalAddButton.setVisibility(View.GONE);
            } else if (optionalAddButton == addButton) {
                optionalAddButton.setVisibility(View.VISIBLE);
                requiredAddButton.setVisibility(View.GONE);
            }
        }

        @Override
        public void onEditorFocusChanged(RecipientsAddressPanel panel, boolean hasFocus) {
            // When focus is gained, the input is shown and the add buttons are switched. When it
            // is lost, the panel's placeholder hint is restored. A panel that is neither field
            // changes nothing.
            if (hasFocus) {
                panel.showInput();

                if (requiredPanel == panel) {
                    updatePanelVisibility(requiredAddButton);
                } else if (optionalPanel == panel) {
                    updatePanelVisibility(optionalAddButton);
                }
            } else {
                if (panel == requiredPanel) {
                    requiredPanel.setHint(getString(ResourceIds.requiredAttendeesHint));
                } else if (panel == optionalPanel) {
                    optionalPanel.setHint(getString(ResourceIds.optionalAttendeesHint));
                } else {
                    return;
                }
            }
        }

        @Override
        public void onEditorTextChanged(RecipientsAddressPanel panel, Editable editable) {
        }
    };

    /**
     * Serves three local broadcast actions for another screen in the app. Each request must carry
     * this fragment's requestId in its "id" extra, which keeps other editor instances from
     * answering.
     */
    private final BroadcastReceiver eventReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // TextUtils.equals is null-safe, so a broadcast without an id is ignored while
            // requestId is set.
            String sessionId = intent.getStringExtra("id");
            if(!TextUtils.equals(sessionId, requestId)){
                return;
            }
            String action = intent.getAction();
            // Replies with both attendee lists, the computed start and end, and the device time
            // zone. The reply carries no id.
            if ("get_calendar_event_detail".equals(action)) {
                List<AddressModel> optionalModels = optionalPanel.getAllRecipient();
                List<AddressModel> requiredModels = requiredPanel.getAllRecipient();
                long startMillis = getStartMillis();
                long endMillis = getEndMillis();
                Intent resultIntent = new Intent();
                resultIntent.setAction("get_calendar_event_detail_result");
                // The casts assume getAllRecipient returns an ArrayList of Parcelable address
                // models.
                resultIntent.putParcelableArrayListExtra("required_contacts", (ArrayList<? extends Parcelable>)requiredModels);
                resultIntent.putParcelableArrayListExtra("optional_contacts", (ArrayList<? extends Parcelable>)optionalModels);
                resultIntent.putExtra("start_millis", startMillis);
                resultIntent.putExtra("end_millis", endMillis);
                resultIntent.putExtra("time_zone", Time.getCurrentTimezone());
                LocalBroadcastManager.getInstance(ArtifactRegistry.getContext()).sendBroadcast(resultIntent);
            } else if ("set_calendar_event_detail".equals(action)) {
                // Applies values sent back by the other screen. Times arrive in millis with -1
                // meaning "not given", and both attendee lists replace the panels' contents.
                ArrayList<AddressModel> optionlModels = intent.getParcelableArrayListExtra("optional_contacts");
                ArrayList<AddressModel> requiredModels= intent.getParcelableArrayListExtra("required_contacts");
                long startMillis = intent.getLongExtra("start_millis", -1);
                long endMillis = intent.getLongExtra("end_millis", -1);
                // A new start keeps the old end when it still lies after the start. For example,
                // old end 12:00 with new start 10:00 gives a two-hour duration. If it does not,
                // the duration becomes one hour.
                if (startMillis > 0) {
                    AbsEditEventFragment.this.startMillis = startMillis;
                    updateTimeText(startMillis);
                    long duration = AbsEditEventFragment.this.endMillis - AbsEditEventFragment.this.startMillis;
                    setDuration(duration > 0 ? duration : DateUtils.HOUR_IN_MILLIS);
                }
                // A given end overrides the duration from the new start; a value not after the
                // start falls back to one hour. For example, start 10:00 and end 11:30 give 90
                // minutes.
                if (endMillis > 0) {
                    long duration = endMillis - AbsEditEventFragment.this.startMillis;
                    setDuration(duration > 0 ? duration : DateUtils.HOUR_IN_MILLIS);
                }
                // The panels are cleared before the new lists are added, so this action replaces
                // the attendees rather than merging them.
                optionalPanel.clearAll();
                optionalPanel.addAddresses(optionlModels, true);
                requiredPanel.clearAll();
                requiredPanel.addAddresses(requiredModels, true);
                refreshBusyHint();
            } else if ("get_busy_calendar_exclude_server_id".equals(action)) {
                // Replies with the same ids that refreshBusyHint passes to the schedule query.
                Intent resultIntent = new Intent();
                resultIntent.setAction("get_busy_calendar_exclude_server_id_result");
                String serverId = getExcludeServerIds();
                resultIntent.putExtra("exclude_server_ids", serverId);

                LocalBroadcastManager.getInstance(ArtifactRegistry.getContext()).sendBroadcast(resultIntent);
            }
        }
    };

    /**
     * Uses the current account, or the default account when the current one is a common account.
     * It fails when no account is found or the fragment has no arguments; the final answer comes
     * from the subclass's parseArguments.
     */
    private boolean loadUserAccount() {
        userAccount = MailFacade.getAccountApi().getCurrentUserAccount();
        if (userAccount == null) {
            return false;
        }
        // A common account is swapped for the default account; the second null check covers a
        // missing default.
        if (userAccount.isCommonAccount()) {
            userAccount = MailFacade.getAccountApi().getDefaultUserAccount();
        }
        if (userAccount == null) {
            return false;
        }

        accountName = userAccount.accountName;

        Bundle args = getArguments();
        if (args == null) {
            return false;
        }

        // accountName and userAccount are already set here, so parseArguments can rely on them.
        return parseArguments(args);
    }

    /***************************************************************************************************
     ***************************************************************************************************
     ******************************** render 相关代码 start ********************************************
     ***************************************************************************************************
     ***************************************************************************************************/
    protected void setAllDay(boolean isAllDay) {
        // The time and duration labels read the allDay field, not the argument, so the field must
        // be set before this is called, as onToggleChanged does.
        allDayToggle.setChecked(isAllDay);
        //重新刷新
        updateTimeText(startMillis);
        setDuration(durationMillis);
    }

    /**
     * Attendee type 2 goes to the optional panel and every other type to the required panel. Null
     * entries are skipped, and an empty or null list changes nothing.
     */
    protected void applyAttendees(List<AttendeeModel> attendees) {
        if (CollectionUtils2.isCollectionEmpty(attendees)) {
            return;
        }

        List<AddressModel> requraedAttendees = new ArrayList<>();
        List<AddressModel> optionalAttendees = new ArrayList<>();
        for (AttendeeModel attendee : attendees) {
            if (attendee == null) {
                continue;
            }

            if (attendee.attendeeType == 2) {
                optionalAttendees.add(new AddressModel(attendee.attendeeEmail, attendee.attendeeName));
            } else {
                requraedAttendees.add(new AddressModel(attendee.attendeeEmail, attendee.attendeeName));
            }
        }
        requiredPanel.addAddresses(requraedAttendees, true);
        optionalPanel.addAddresses(optionalAttendees, true);
    }

    @SuppressLint("StringFormatMatches")
    protected void applyDescription(String description, ArrayList<CalendarAttachmentModel> resourceAttachments, ArrayList<CalendarAttachmentModel> attachments) {
        // The raw HTML is kept for the editor and for submission; only the row title shows the
        // plain-text version.
        rawDescription = description;
        this.resourceAttachments = resourceAttachments;
        this.attachments =  attachments;
        // The description section is expanded only when its row does not exist yet and there is
        // text or normal attachments; resource attachments alone do not open it.
        if (descriptionItem == null && (!TextUtils.isEmpty(description) || !CollectionUtils2.isCollectionEmpty(attachments))) {
            toggleSection(2, true);
        }
        // Jsoup reduces the HTML body to plain text for the row title. If parsing throws, the raw
        // string is shown instead.
        try {
            description = Jsoup.parse(description).body().text();
        } catch (Exception e) {
            Logger2.verbose("AbsNewEventFragment", "format description err=" + e.getMessage());
        }
        // The count on the right covers normal attachments only, and nothing is shown when it is
        // zero.
        int count = attachments == null ? 0 : attachments.size();
        if (descriptionItem != null) {
            if(TextUtils.isEmpty(description)) {
                descriptionItem.setTitle(getString(ResourceIds.descriptionHint));
                descriptionItem.setTitleColor(ArtifactRegistry.getContext().getResources().getColor(ColorRes2.textAssistColor));
            } else {
                descriptionItem.setTitle(description);
                descriptionItem.setTitleColor(ArtifactRegistry.getContext().getResources().getColor(ColorRes2.textMainColor));
            }
            descriptionItem.setRightText(count > 0 ? getString(ResourceIds.attachmentCountFormat, count) : "");
        }
    }

    /**
     * Stores the unrounded value, but the label shows the all-day rounded one. For example, 25
     * hours on an all-day event is shown as 48 hours and stored as 25.
     */
    protected void setDuration(long durationMillis) {
        FragmentActivity activity = getActivity();
        this.durationMillis = durationMillis;
        long duration = toAllDayMillis(durationMillis);

        // The separator between the number and the unit is a space only for English.
        String hint = LanguageUtil.isEnglish(activity) ? " " : "";
        String deutationText = app.util2.TimeUtils.formatDuration(activity, duration, hint);

        startTimeItem.setTitle(String.format(getString(ResourceIds.durationFormat), deutationText));
    }

    /**
     * The label comes from the repeat value; when until is positive a formatted end date is
     * appended after a comma. The row title is only set if the repeat row exists; otherwise
     * repeatText is applied when the row is created.
     */
    protected void setRepeat(int repeat, long until) {
        repeatUntilMillis = until;
        this.repeatType = repeat;
        repeatText = getRepeatLabel(getResources(), repeatType);

        if (until > 0) {
            String text = app.util2.TimeUtils.formatDateRange(getActivity(), until, DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_SHOW_DATE);
            repeatText = repeatText + ", " + String.format(getString(ResourceIds.repeatUntilFormat), text);
        }
        if (repeatItem != null) {
            repeatItem.setTitle(repeatText);
        }
    }

    /**
     * Replaces any earlier reminder with a single one. A value of -1 sets method 0, any other
     * value method 1. The row title is refreshed from the minutes.
     */
    protected void setReminderMinutes(int minutes) {
        int method = (minutes == -1) ? 0 : 1;
        final ReminderModel reminder = new ReminderModel();
        reminder.method = method;
        reminder.minutes = minutes;

        reminders.clear();
        reminders.add(reminder);

        reminderItem.setTitle(EventColorResolver.getReminderLabel(getHostContext(), minutes));
    }

    /**
     * All-day events use one date-format flag set and timed events another; both are passed to
     * formatDateRangeInZone.
     */
    private int getDateFormatFlags() {
        return allDay ? 18 : 147;
    }

    /**
     * Despite its parameter name the text shows the start date and is written to the all-day
     * toggle's title. All-day events are formatted in UTC to match the UTC-midnight start stored
     * for them.
     */
    protected void updateTimeText(long startMillis) {
        String timeZone = allDay ? "UTC" : Time.getCurrentTimezone();
        String dateString = app.util2.TimeUtils.formatDateRangeInZone(getHostContext(),
                startMillis, timeZone, getDateFormatFlags());

        allDayToggle.setTitle(dateString);
    }

    /**
     * repeatValues and repeatLabels are parallel arrays, so the label is taken at the index of the
     * first matching value. An unknown value falls back to the first label; null resources give
     * null.
     */
    private String getRepeatLabel(final Resources resources, final int repeatValue) {
        if (resources == null) {
            return null;
        }

        final int[] repeatValues = resources.getIntArray(ArrayRes.repeatValues);
        final String[] repeatLabels = resources.getStringArray(ArrayRes.repeatLabels);

        for (int i = 0; i < repeatValues.length; i++) {
            if (repeatValues[i] == repeatValue) {
                return repeatLabels[i];
            }
        }

        return repeatLabels[0];
    }

    /**
     * Focuses the title and places the cursor at the end of the text; a null title puts it at 0.
     */
    protected void setTitleText(String title) {
        titleEdit.setText(title);
        titleEdit.requestFocus();
        titleEdit.setSelection(title != null ? title.length() : 0);
    }

    /**
     * Despite its name this builds the location row for section 1, once; later calls return the
     * cached item.
     */
    private View ensureTitleRow() {
        if (locationItem != null) {
            return locationItem;
        }

        final SettingEditableItemView locationItem = new SettingEditableItemView(getActivity());
        locationItem.setHint(getString(ResourceIds.locationHint));
        styleSettingItem(locationItem, ResourceIds.iconLocation, 1);

        this.locationItem = locationItem;
        return locationItem;
    }

    /**
     * Created once and cached. Tapping it opens the rich description editor, and its one-line
     * title is replaced by applyDescription.
     */
    private View ensureDescriptionRow() {
        if (descriptionItem != null) {
            return descriptionItem;
        }
        SettingItemView settingItem = new SettingItemView(getActivity());
        settingItem.setTitle(getString(ResourceIds.descriptionHint));
        settingItem.setTitleColor(ArtifactRegistry.getContext().getResources().getColor(ColorRes2.textAssistColor));
        settingItem.setTitleEllipsizeAndLines(1, TextUtils.TruncateAt.END);
        settingItem.setOnClickListener(v -> openAttachmentPicker(v));

        styleSettingItem(settingItem, ResourceIds.iconDescription, 2);

        this.descriptionItem = settingItem;
        return settingItem;
    }

    /**
     * Created once and cached. Clicks go to onClick, which opens the repeat picker. The initial
     * title is whatever repeatText holds at creation time.
     */
    private View ensureRepeatRow() {
        if (repeatItem != null) {
            return repeatItem;
        }

        final SettingItemView repeatItem = new SettingItemView(getActivity());
        repeatItem.setOnClickListener(this);
        repeatItem.setTitle(repeatText);

        styleSettingItem(repeatItem, ResourceIds.iconRepeat, 4);

        this.repeatItem = repeatItem;
        return repeatItem;
    }

    /**
     * Created once and cached. Clicks go to onClick, which opens the calendar account chooser with
     * request code 1.
     */
    private View ensureAccountRow() {
        if(calendarAccountItem != null) {
            return calendarAccountItem;
        }

        final SettingItemView accountItem = new SettingItemView(getActivity());
        accountItem.setOnClickListener(this);
        accountItem.setTitle(calendarDisplayName);

        styleSettingItem(accountItem, ResourceIds.iconCalendar, 8);

        this.calendarAccountItem = accountItem;
        return accountItem;
    }

    /**
     * section is one of the bits in hiddenSectionFlags; expand swaps the placeholder row for the
     * real item and collapse does the reverse. The flag bit is flipped with XOR on every call,
     * whatever expand says, and this happens before the null check, so an unknown section value
     * still changes the flags.
     */
    protected void toggleSection(int section, boolean expand) {
        View sectionRow = null;
        View sectionView = null;

        switch (section) {
            case 4:
                sectionRow = repeatRow;
                sectionView = ensureRepeatRow();
                break;
            case 8:
                sectionRow = accountRow;
                sectionView = ensureAccountRow();
                break;
            case 1:
                sectionRow = titleRow;
                sectionView = ensureTitleRow();
                break;
            case 2:
                sectionRow = descriptionRow;
                sectionView = ensureDescriptionRow();
                break;
        }

        // remember visibility
        hiddenSectionFlags ^= section;

        if (sectionRow == null || sectionView == null) {
            return;
        }

        // When expanding, the item is inserted just before the container's last child. For
        // example, expanding description from 15 gives 13; once all four bits are cleared the
        // header with the remaining placeholders is hidden.
        if (expand) {
            sectionRow.setVisibility(View.GONE);
            sectionView.setVisibility(View.VISIBLE);

            // insert the section before the container's last child
            optionsContainer.addView(sectionView, optionsContainer.getChildCount() - 1);
            // remove header if all section expanded
            if (hiddenSectionFlags == 0) {
                sectionContainer.setVisibility(View.GONE);
            }
        } else {
            // Collapsing removes the item from the container but keeps the cached instance, so
            // reopening reuses its state. The header is shown again.
            sectionRow.setVisibility(View.VISIBLE);
            sectionView.setVisibility(View.GONE);
            optionsContainer.removeView(sectionView);
            sectionContainer.setVisibility(View.VISIBLE);
        }
    }

    /***************************************************************************************************
     ***************************************************************************************************
     ******************************** render 相关代码 end ********************************************
     ***************************************************************************************************
     ***************************************************************************************************/

    /***************************************************************************************************
     ***************************************************************************************************
     ******************************** 生命周期相关代码 start ********************************************
     ***************************************************************************************************
     ***************************************************************************************************/

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // Runs after onViewCreated, so the toolbar, listeners and receiver are wired to views that
        // are already bound.
        super.onActivityCreated(savedInstanceState);
        setupToolbar();
        setupClickListeners();
        setupReceivers();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Each code matches the navigation that sends it: 1 calendar account, 5 and 7 the two
        // contact pickers, 6 the description editor, 4 duration, 3 repeat, 2 reminder.
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1:
                onAccountResult(resultCode, data);
                break;
            case 5:
            case 7:
                onAddressResult(requestCode, resultCode, data);
                break;
            case 6:
                onDescriptionResult(resultCode, data);
                break;
            case 4:
                onDurationResult(resultCode, data);
                break;
            case 3:
                onRepeatResult(resultCode, data);
                break;
            case 2:
                onReminderResult(resultCode, data);
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // Views are matched first by resource id for the fixed form controls, then by reference
        // for the lazily created rows, the placeholders, the add buttons and the busy hint.
        if (v == null) {
            return;
        }

        final int id = v.getId();
        if (IdRes.back == id) {
            goBack();
        } else if (IdRes.duration == id) {
            // All-day and timed events offer different option arrays, and labels and values are
            // paired by index.
            final String metricTitle = getString(ResourceIds.durationTitle);
            final Resources res = getResources();
            final String[] unitLabels = (allDay ? res.getStringArray(ArrayRes.allDayDurationLabels)
                    : res.getStringArray(ArrayRes.durationLabels));
            final String[] unitValues = (allDay ? res.getStringArray(ArrayRes.allDayDurationValues)
                    : res.getStringArray(ArrayRes.durationValues));

            // The last option is the default unless one value equals the current rounded duration.
            // For example, a value "3600000" matches a one-hour timed event.
            String defaultValue = unitValues[unitValues.length - 1];
            long duration = toAllDayMillis(durationMillis);
            for (int i = 0; i < unitValues.length; i++) {
                long val = ValueParser.parseLongOrZero(unitValues[i]);
                if (val == duration) {
                    defaultValue = unitValues[i];
                    break;
                }
            }

            // Request code 4 sends the answer to onDurationResult; the picker gets the start, the
            // rounded duration and the matching default.
            AliMailSettingInterface.getInterfaceImpl().nav2DurationSettings(getActivity(), 4,
                startMillis, duration,
                metricTitle, unitLabels, unitValues, defaultValue);
        } else if (IdRes.allDay == id) {
            // The picker opens at the current start in the device time zone. Its cancel listener
            // is what applies the picked time, through onStartTimePicked.
            Time time = new Time(Time.getCurrentTimezone());
            time.set(startMillis);

            final CalendarPickerDialog dialog = CalendarPickerDialog.create3(getActivity(), time);
            dialog.setCancelListener((view) ->
                    onStartTimePicked(dialog, view)
            );
            dialog.show();

        } else if (IdRes.reminder == id) {
            final String title = getString(ResourceIds.reminderTitle);
            final String[] labels = getResources().getStringArray(ArrayRes.reminderLabels);
            final String[] values = getResources().getStringArray(ArrayRes.reminderValues);
            // The current reminder minutes become the preselected value, and "15" is used when no
            // reminder is set yet.
            String defaultValue = reminders.size() > 0 ? String.valueOf(reminders.get(0).minutes) : "15";
            AliMailSettingInterface.getInterfaceImpl().nav2ReminderSetting(getActivity(), 2, title, labels, values,
                defaultValue);
        } else if(calendarAccountItem == v) {
            CalendarAccountActivity.launch(getActivity(), accountName, calendarId, false, 1);
        } else if(repeatItem == v) {
            // The repeat picker gets eventDetail.startMillis, which is only filled by
            // collectEventDetail, along with the current repeat type and end date.
            AliMailSettingInterface.getInterfaceImpl().nav2RepeatSettings(getActivity(), 3, eventDetail.startMillis, repeatType, repeatUntilMillis);
        } else if(titleRow == v) {
            toggleSection(1, true);
        } else if(descriptionRow == v) {
            toggleSection(2, true);
        } else if(repeatRow == v) {
            toggleSection(4, true);
        } else if(accountRow == v) {
            toggleSection(8, true);
        } else if(requiredAddButton == v) {
            pickContact(5);
        } else if(optionalAddButton == v) {
            pickContact(7);
        } else if(busyHintView == v) {
            // Account name and requestId are URL-encoded into the query string of the bundled
            // free/busy page.
            String escapeEmail = UrlUtils2.encode(accountName);
            String escapeEventId = UrlUtils2.encode(requestId);
            AliMailH5Interface.getInterfaceImpl().nav2H5Page(getActivity(), "file:///android_asset/busy/calendar_free_busy.html?email=" + escapeEmail + "&id=" + escapeEventId );
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without a usable account or arguments the page is closed right away.
        if (!loadUserAccount()) {
            finishPage();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Undoes the listener and receiver registrations made in setupClickListeners and
        // setupReceivers.
        titleEdit.removeTextChangedListener(this);

        if (eventReceiver != null) {
            LocalBroadcastManager.getInstance(ArtifactRegistry.getContext()).unregisterReceiver(eventReceiver);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        /**********************************view相关初始化 start ****************************************/
        optionsContainer = findViewIn(view, IdRes.optionsContainer);
        titleEdit = findViewIn(view, IdRes.titleEdit);
        allDayToggle = findViewIn(view, IdRes.allDay);
        startTimeItem = findViewIn(view, IdRes.duration);
        reminderItem = findViewIn(view, IdRes.reminder);

        sectionContainer = findViewIn(view, IdRes.sectionContainer);
        titleRow = findViewIn(view, IdRes.locationRow);
        descriptionRow = findViewIn(view, IdRes.descriptionRow);
        repeatRow = findViewIn(view, IdRes.repeatRow);
        accountRow = findViewIn(view, IdRes.accountRow);

        attendeeHintView = findViewIn(view, IdRes.attendeeHint);
        attendeeContainer = findViewIn(view, IdRes.attendeeContainer);
        requiredPanel = findViewIn(view, IdRes.requiredPanel);
        requiredAddButton = findViewIn(view, IdRes.addRequired);
        optionalPanel = findViewIn(view, IdRes.optionalPanel);
        optionalAddButton = findViewIn(view, IdRes.addOptional);
        busyHintView = findViewIn(view, IdRes.busyHint);
        busyStatusText = findViewIn(view, IdRes.busyStatus);
        busyDetailText = findViewIn(view, IdRes.busyDetail);

        // Both recipient dropdowns are given the full screen width from the display metrics.
        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        requiredPanel.setDropDownWidth(metrics.widthPixels);
        requiredPanel.setDropDownEnabled(true);
        requiredPanel.setEditable(true);
        // Both panels share panelFocusListener and report changes to this fragment, which drives
        // the attendee hint and the busy query.
        requiredPanel.setReciepientEditorFocusListener(panelFocusListener);
        requiredPanel.setOnReciepientChangedListener(this);

        optionalPanel.setDropDownWidth(metrics.widthPixels);
        optionalPanel.setDropDownEnabled(true);
        optionalPanel.setEditable(true);
        optionalPanel.setReciepientEditorFocusListener(panelFocusListener);
        optionalPanel.setOnReciepientChangedListener(this);
        setupPanelListeners();

        /**********************************view相关初始化 end ****************************************/

        onViewReady(view);
    }

    /**
     * The toolbar gets a close button, the subclass's title and the save item routed through
     * operationListener.
     */
    protected void setupToolbar() {
        setLeftButton(ResourceIds.iconClose);
        setTitle(getPageTitle());
        setOpsItems(getOperationItems(), operationListener);
    }
    protected void setupReceivers() {

        // A fresh id per fragment instance; the receiver only answers broadcasts that carry it.
        requestId = SecurityKeyProvider.createCallbackId();

        // Account id and receiver size limit are given to both panels when the account is found in
        // the data store.
        UserAccountModel userAccountModel = FrameworkFacade.getDataStore().getUserAccount(accountName);
        if (userAccountModel != null) {
            requiredPanel.setAccountId(userAccountModel.getId());
            requiredPanel.setAccountSizeLimit(userAccountModel.receiverSizeLimit);
            optionalPanel.setAccountId(userAccountModel.getId());
            optionalPanel.setAccountSizeLimit(userAccountModel.receiverSizeLimit);
        }

        IntentFilter filter = new IntentFilter("get_calendar_event_detail");
        filter.addAction("set_calendar_event_detail");
        filter.addAction("get_busy_calendar_exclude_server_id");
        // Registers for the three actions the receiver handles; onDestroy unregisters it.
        LocalBroadcastManager.getInstance(ArtifactRegistry.getContext()).registerReceiver(eventReceiver, filter);
    }

    protected void setupClickListeners() {
        // The all-day toggle has two listeners: a click opens the start-date picker and a toggle
        // change switches all-day mode.
        setLeftClickListener(this);
        reminderItem.setOnClickListener(this);
        allDayToggle.setOnClickListener(this);
        allDayToggle.setOnToggleChangeListener(this);
        startTimeItem.setOnClickListener(this);

        titleEdit.addTextChangedListener(this);
        titleRow.setOnClickListener(this);
        repeatRow.setOnClickListener(this);
        descriptionRow.setOnClickListener(this);
        accountRow.setOnClickListener(this);
        requiredAddButton.setOnClickListener(this);
        optionalAddButton.setOnClickListener(this);
        requiredPanel.setOnReciepientChangedListener(this);
        optionalPanel.setOnReciepientChangedListener(this);

        busyHintView.setOnClickListener(this);
    }

    /***************************************************************************************************
     ***************************************************************************************************
     ******************************** 生命周期相关代码 end ********************************************
     ***************************************************************************************************
     ***************************************************************************************************/

    /***************************************************************************************************
     ***************************************************************************************************
     ******************************** 数据收集相关代码 start ********************************************
     ***************************************************************************************************
     ***************************************************************************************************/

    protected long getCalendarId() {
        // The picked calendar counts only while the account row exists and its section is expanded
        // (bit 8 clear); otherwise defaultCalendarId is used.
        if(calendarAccountItem != null && (hiddenSectionFlags & 8) <= 0) {
            return calendarId;
        }
        return defaultCalendarId;
    }

    protected String getDescriptionText() {
        // A collapsed or never-created description section gives an empty string, so a hidden
        // description is neither validated nor saved.
        if(descriptionItem == null || (hiddenSectionFlags & 2) > 0) {
            return "";
        }
        return rawDescription;
    }

    protected String getLocationText() {
        // The location comes from the editable row only while section 1 is expanded; otherwise it
        // is empty.
        if(locationItem == null || (hiddenSectionFlags & 1) > 0) {
            return "";
        }
        return locationItem.getTitle();
    }

    private String getTextOrEmpty(TextView textView) {
        // A null or empty text becomes an empty string.
        return !TextUtils.isEmpty(textView.getText()) ? textView.getText().toString() : "";
    }

    protected int getRepeatType() {
        // Repeat counts only while the repeat section is open; otherwise -1 is returned.
        if(repeatItem == null || (hiddenSectionFlags & 4) > 0) {
            return -1;
        }
        return repeatType;
    }

    private void buildRrule(String timeZone) {
        // Reads eventDetail.startMillis, so collectEventDetail must set it before calling this.
        // The week start day from the helper is passed plus one.
        eventDetail.rrule = app.account.util.TimeUtils.buildRecurrenceRule(getRepeatType(),
                eventDetail.startMillis, repeatUntilMillis, app.account.util.TimeUtils.getWeekStartDay(getActivity()) + 1, timeZone);
    }

    /**
     * For all-day events the value is rounded up to a whole number of days: 25 hours gives 1 day
     * plus a 1-hour remainder, so 48 hours. Exactly 24 hours stays 24. Timed events are unchanged.
     */
    private long toAllDayMillis(long millis) {
        if (allDay) {
            long millisInDay = DateUtils.DAY_IN_MILLIS;
            long days = millis / millisInDay;
            long mod = millis % millisInDay;
            return days * millisInDay + (mod == 0 ? 0 : millisInDay);
        }
        return millis;
    }

    /**
     * Fills eventDetail from the form in a fixed order: title, location, times, reminders,
     * description, repeat rule, attendees, then attachments.
     */
    protected void collectEventDetail() {
        String title = getTextOrEmpty(titleEdit);
        String location = getLocationText();
        // The formatted zone label applies to timed events; all-day events switch it to UTC below.
        String timeZone = app.account.util.TimeUtils.formatTimeLabel(getHostContext(), null);
        long endMillis = startMillis + durationMillis;

        // All-day events are saved from midnight UTC of the start's day. The end uses the original
        // start plus the rounded duration, then the startMillis field itself is overwritten with
        // the midnight value.
        if (allDay) {
            // 全天事件修正起始时间
            Time time = new Time(Time.TIMEZONE_UTC);
            time.set(startMillis);
            time.hour = 0;
            time.minute = 0;
            long start = time.normalize(true);
            endMillis = startMillis + toAllDayMillis(durationMillis);
            startMillis = start;
            timeZone = Time.TIMEZONE_UTC;
        }

        eventDetail.title = title;
        eventDetail.location = location;
        eventDetail.allDay = allDay;
        eventDetail.startMillis = startMillis;
        eventDetail.endMillis = endMillis;

        // The model shares the same reminder list object, so later setReminderMinutes calls also
        // change what eventDetail holds.
        eventDetail.reminderList = reminders;
        // 编辑器
        buildDescription();

        // Must run after eventDetail.startMillis is assigned above, since the rule is built from
        // it.
        buildRrule(timeZone);
        if (requiredPanel != null) {
            // The attendee list is reset before both panels are added, so repeated collection does
            // not duplicate attendees. Required attendees get type 1 and optional ones type 2.
            eventDetail.attendeeList = null;
            AttendeeConverter.addAttendees(eventDetail, requiredPanel.getAllRecipient(), 1);
        }
        if (optionalPanel != null) {
            AttendeeConverter.addAttendees(eventDetail, optionalPanel.getAllRecipient(), 2);
        }
        // Runs last, so the attachment URIs stored on the model are the ones processAttachments
        // rewrote with the current compressType.
        collectAttachments();
    }

    /***************************************************************************************************
     ***************************************************************************************************
     ******************************** 数据收集相关代码 end ********************************************
     ***************************************************************************************************
     ***************************************************************************************************/

    protected List<MenuItem2> getOperationItems() {
        // The single save item uses action 25, which onOperationClicked maps to validateAndSave.
        if (operationItems == null) {
            operationItems = new ArrayList<>(1);
            MenuItem2 itemAdd = MenuItem2.ofTitle(25, getString(ResourceIds.save));
            operationItems.add(itemAdd);
        }
        return operationItems;
    }

    @Override
    public boolean canSlide(float targetX, float targetY) {
        // Always false, so the swipe-back gesture never starts from this screen.
        return false;
    }

    @Override
    protected View onCreateContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The layout must contain every IdRes view that onViewCreated looks up.
        return inflater.inflate(LayoutRes.fragmentEditEvent, container, false);
    }

    @Override
    protected boolean useDefaultTitleBar() {
        // The screen builds its own toolbar in setupToolbar instead of the default title bar.
        return false;
    }

    @Override
    public void onToggleChanged(View view, boolean checked) {
        // Only the all-day toggle is handled. The field is set before setAllDay, whose labels read
        // it, and the busy hint is refreshed since all-day events never show it.
        final int id = view.getId();
        if (IdRes.allDay == id) {
            allDay = checked;
            setAllDay(checked);
            refreshBusyHint();
        }
    }

    @Override
    public void onRecipientsChanged(RecipientsAddressPanel panel) {
        // The attendee hint shows while either panel has a contact, and the busy query reruns with
        // the new list.
        panel.updateHint();
        boolean recipientsAvailable = requiredPanel.hasContacts() || optionalPanel.hasContacts();
        attendeeHintView.setVisibility(recipientsAvailable ? View.VISIBLE : View.GONE);

        // 验证忙闲状态 忙闲状态仅仅在非全天且日程开始结束日期在同一天
        refreshBusyHint();;
    }

    /**
     * The title watcher is registered in setupClickListeners and removed in onDestroy, but none of
     * its three callbacks do anything.
     */
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {

    }
}
