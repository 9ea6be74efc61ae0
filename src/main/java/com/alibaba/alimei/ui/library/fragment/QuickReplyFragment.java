/*
 * Shows a bottom-anchored reply dialog over a mail detail screen, where the user types a short
 * answer, picks a saved phrase or sender alias, and sends it without opening the full composer.
 * Arguments are read in onCreate, the views are built in onCreateView, and listeners and content
 * loading start in onActivityCreated. An asynchronous mail-detail query fills mailDetail, and
 * every click is ignored until then. Sending builds a NewMailModel, optionally refreshes reply-all
 * recipients from the server, appends a signature, and passes the result to MailApi. On dismissal
 * the listener receives whether a mail went out and the text left in the editor.
 */
package com.alibaba.alimei.ui.library.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.account.api.Callback2;
import app.account.api.FrameworkFacade;
import app.account.util.MailUtils;
import app.account.util.UiUtilities;
import app.adapter.SimpleAdapter;
import app.adapter.holder.ViewHolder;
import app.bodyscale.MailTracker;
import app.log4.Logger2;
import app.menu.MenuItem2;
import app.menu.MenuItemClickListener;
import app.util2.KeyboardUtils;
import app.util2.ViewUtils2;
import app.util4.CollectionUtils2;
import app.util4.PreferenceStore;
import app.util4.SimpleCallback;
import app.util4.StringUtils2;
import app.util6.EmailDataFormat;
import app.account4.AlimeiSdkProxy;

import com.alibaba.alimei.contact.api.ContactApi;
import com.alibaba.alimei.contact.model.UserSelfContactModel;
import com.alibaba.alimei.framework.exception.AlimeiSdkException;
import com.alibaba.alimei.framework.model.UserAccountModel;
import com.alibaba.alimei.restfulapi.robot.ARFRobotUtils;
import com.alibaba.alimei.sdk.api.MailApi;
import com.alibaba.alimei.sdk.model.AddressModel;
import com.alibaba.alimei.sdk.model.AttachmentModel;
import com.alibaba.alimei.sdk.model.MailDetailModel;
import com.alibaba.alimei.sdk.model.MailSignatureModel;
import com.alibaba.alimei.sdk.model.NewMailModel;
import com.alibaba.alimei.sdk.model.ReplyMailModel;
import com.alibaba.alimei.ui.library.AliMailSDK;
import com.alibaba.alimei.ui.library.ColorRes2;
import com.alibaba.alimei.ui.library.LayoutIds2;
import com.alibaba.alimei.ui.library.MailPageRouter;
import com.alibaba.alimei.ui.library.ResourceIds;
import com.alibaba.alimei.ui.library.UiExtraResourceIds;
import com.alibaba.alimei.ui.library.UiResourceIds;
import com.alibaba.alimei.ui.library.activity.MessageComposeOpen;
import com.alibaba.alimei.ui.library.api.QuickReplyApi;
import com.alibaba.alimei.ui.library.utils.MailReplyUtils;
import com.alibaba.mail.base.KeyboardHeightWatcher;
import com.alibaba.mail.base.ThrottledClickListener;
import com.alibaba.mail.base.dialog.MenuDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Dialog fragment created through newInstance, because the account, mail, action, forward flag and
 * width travel only in the arguments bundle that readArguments parses.
 */
public class QuickReplyFragment extends DialogFragment {

    // mail actions passed through "mail_action"
    private static final int ACTION_REPLY_MAIL = 21;
    /**
     * Action codes double as the ids of the action menu items, so applyAction can read a chosen
     * item's getAction() directly.
     */
    private static final int ACTION_REPLY_ALL = 22;
    private static final int ACTION_FORWARD_MAIL = 23;

    /**
     * Callbacks to the host; every call site checks for a null listener, so without one the dialog
     * still works but only the account name counts as a self address.
     */
    interface QuickReplyListener {
        /**
         * Called from onDismiss with the sent flag and whatever text is still in the editor, which
         * the host can keep as a draft.
         */
        void onDismissed(boolean sent, String draft);

        /**
         * Supplies the addresses that count as the user's own; they are stripped from recipient
         * lists and decide whether reply-all is offered.
         */
        Set<String> getAliases(String accountName);

        void onSenderChanged(String sender);

        /**
         * Fired only for reply and reply-all; choosing forward leaves the dialog instead.
         */
        void onActionChanged(int action);
    }

    /**
     * Phrase rows reuse the footer's item layout, but hide its title and accessory so only the
     * phrase text shows.
     */
    public class PhraseAdapter extends SimpleAdapter<String> {

        public PhraseAdapter(Context context) {
            super(context, LayoutIds2.phraseItemLayout);
        }

        @Override
        protected void bindViewHolder(ViewHolder holder, String item) {
            holder.setVisibility(ResourceIds.itemTitle, View.GONE);
            holder.setText(ResourceIds.itemText, item);
            holder.setVisibility(ResourceIds.itemAccessory, View.GONE);
        }
    }

    /**
     * Registered in onCreateView and unregistered in onDismiss; it reports keyboard visibility and
     * height to onKeyboardVisibilityChanged.
     */
    private KeyboardHeightWatcher keyboardWatcher;

    /**
     * Resource attachments cached from the loaded mail by cacheResAttachments; the signature
     * callback adds signature resources to it and uses it as the outgoing attachment list.
     */
    private final List<AttachmentModel> resAttachments = new ArrayList<>();

    private String accountName;

    private String mailServerId;

    private String senderMail;

    private UserAccountModel accountModel;

    /**
     * Starts at reply-all and can be narrowed to reply once the mail loads and has no other
     * recipients; buildNewMail and the expand button branch on it.
     */
    private int action = ACTION_REPLY_ALL;

    private boolean canForward;
    private boolean keyboardShown;
    /**
     * Set when a send starts and reported to the listener on dismiss; it also blocks a second send
     * from a repeated tap.
     */
    private boolean sent;

    private View senderContainer;
    private TextView senderView;
    private View senderSwitch;

    private TextView titleView;

    private View moreButton;
    private EditText contentEdit;
    private TextView recipientView;

    private View fullComposeButton;

    private TextView sendButton;

    private TextView keyboardToggleButton;

    private TextView counterView;

    private ListView phraseList;

    private PhraseAdapter phraseAdapter;

    private View footerView;

    private Activity activity;

    /**
     * Stays null until queryMailDetail succeeds; the click handler, applyAction, showActionMenu
     * and handleSend all return early while it is null.
     */
    private MailDetailModel mailDetail;

    private QuickReplyListener listener;

    /**
     * Width from the arguments; zero or less keeps the match-parent width set in onStart.
     */
    private int dialogWidth;

    /**
     * Last keyboard height seen; it starts at 0, so the first visible event always stores a height
     * and resizes the phrase list.
     */
    private int keyboardHeight;

    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void afterTextChanged(Editable s) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        // Runs on every edit: send is enabled only while the text is non-empty, and the counter
        // shows the length against the 1000 limit, e.g. typing "hello" gives "5/1000".
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            sendButton.setEnabled(!TextUtils.isEmpty(s));
            counterView.setText(StringUtils2.concatStrings(String.valueOf(contentEdit.getText().toString().length()), "/",
                    String.valueOf(1000)));
        }
    };

    /**
     * ThrottledClickListener spaces out repeated taps, and handleSend also checks the sent flag,
     * so a quick double tap does not send twice.
     */
    private View.OnClickListener clickListener = new ThrottledClickListener() {
        @Override
        public void onThrottledClick(View view) {
            // Nothing can act before the mail detail arrives, since every branch needs mailDetail
            // or the action it decides.
            if (mailDetail == null) {
                return;
            }

            final int id = view.getId();
            if (ResourceIds.quickReplyMore == id) {
                MailTracker.onMailDetailQuickReplyReplyClick();
                showActionMenu();

            } else if (ResourceIds.quickReplyExpand == id) {
                MailTracker.onMailDetailQuickReplyExpandClick();

                // Whatever has been typed is carried into the full composer as its draft brief, so
                // nothing is lost when switching screens.
                String draftBrief = contentEdit.getText().toString();
                // Reply-all opens the reply-all composer; any other action, including reply, opens
                // the single-reply composer with a different last flag.
                if (ACTION_REPLY_ALL == action) {
                    MessageComposeOpen.openReplyAll(activity, mailDetail.serverId, draftBrief, false);
                } else {
                    MessageComposeOpen.openReplyMail(activity, mailDetail.serverId, draftBrief, true);
                }
                dismiss();

            } else if (ResourceIds.quickReplySend == id) {
                MailTracker.onMailDetailQuickReplySendClick();
                handleSend();

            } else if (ResourceIds.quickReplySender == id) {
                MailTracker.onMailDetailQuickReplyPickSenderClick();
                // The alias list is fetched on each tap rather than cached, and the menu shows
                // only if the fragment is still attached when it arrives.
                loadSenderList();
            } else if (ResourceIds.quickReplyKeyboard == id) {
                // Toggles: it shows the keyboard when hidden and hides it when shown.
                focusContent();
            }
        }
    };

    /**
     * Writes a private boolean field declared on the direct superclass by reflection, so show()
     * can set the bookkeeping that DialogFragment.show would normally set; a missing field throws
     * and show() falls back.
     */
    private void setDismissedFlag(String fieldName, boolean flag) throws NoSuchFieldException, IllegalAccessException {
        Field field = getClass().getSuperclass().getDeclaredField(fieldName);
        field.setAccessible(true);
        field.set(this, new Boolean(flag));
    }

    /**
     * Returns true only when an account name, a mail server id and a stored account model for that
     * name all exist; onCreate dismisses the dialog otherwise.
     */
    private boolean readArguments() {
        Bundle arguments = this.getArguments();
        if (arguments == null) {
            return false;
        }

        accountName = arguments.getString("account_name");
        // The default applies when the key is missing or holds null, so newInstance with a null
        // sender makes the account name the sender.
        senderMail = arguments.getString("mail_key_data", accountName);
        mailServerId = arguments.getString("mail_server_id");
        action = arguments.getInt("mail_action", ACTION_REPLY_ALL);
        canForward = arguments.getBoolean("can_forward");
        // Missing width reads as 0, which onStart treats as no fixed width.
        dialogWidth = arguments.getInt("key_width");

        try {
            // A failing data store lookup is only logged and leaves accountModel null, which then
            // fails the readiness check below.
            accountModel = FrameworkFacade.getDataStore().getUserAccount(accountName);
        } catch (Throwable t) {
            Logger2.errorWithThrowable(TAG, t);
        }

        return !TextUtils.isEmpty(accountName) && !TextUtils.isEmpty(mailServerId) && accountModel != null;
    }

    /**
     * Caches every view the fragment uses; it must run before bindListeners and initContent, which
     * dereference these fields.
     */
    private void bindViews(View view) {
        //title
        titleView = ViewUtils2.findView(view, ResourceIds.quickReplyTitle);

        //more
        moreButton = ViewUtils2.findView(view, ResourceIds.quickReplyMore);

        //content
        contentEdit = ViewUtils2.findView(view, ResourceIds.quickReplyContent);
        //sender
        senderContainer = ViewUtils2.findView(view, ResourceIds.quickReplySender);
        // Sender text and switch are looked up inside the sender container, which is also the
        // click target for picking an alias.
        senderView = ViewUtils2.findView(senderContainer, ResourceIds.quickReplySenderText);
        senderSwitch = ViewUtils2.findView(senderContainer, ResourceIds.quickReplySenderSwitch);

        recipientView = ViewUtils2.findView(view, ResourceIds.quickReplyRecipient);

        //full compose
        fullComposeButton = ViewUtils2.findView(view, ResourceIds.quickReplyExpand);

        //send
        sendButton = ViewUtils2.findView(view, ResourceIds.quickReplySend);

        //keyboard
        keyboardToggleButton = ViewUtils2.findView(view, ResourceIds.quickReplyKeyboard);

        //counter
        counterView = ViewUtils2.findView(view, ResourceIds.quickReplyCounter);

        phraseList = ViewUtils2.findView(view, ResourceIds.quickReplyPhraseList);
        // The footer is the "add phrase" row; it reuses the phrase item layout but shows its
        // title, and the click handlers recognise it by identity.
        footerView = View.inflate(view.getContext(), LayoutIds2.phraseItemLayout, null);
        setupFooter();
        // Added as a footer after all phrases, so phrase positions still match adapter indexes in
        // the click callbacks.
        phraseList.addFooterView(footerView);

        // Caps input at 1000 characters, the same number the counter displays.
        InputFilter[] filters = {new InputFilter.LengthFilter(1000)};
        contentEdit.setFilters(filters);
    }

    private void setupFooter() {
        TextView footerTitleView = ViewUtils2.findView(footerView, ResourceIds.itemTitle);
        footerTitleView.setText(UiResourceIds.footerTitleText);
        footerTitleView.setVisibility(View.VISIBLE);

        TextView footerTextView = ViewUtils2.findView(footerView, ResourceIds.itemText);
        footerTextView.setText(UiResourceIds.footerSubtitleText);
        // Colour is applied to the subtitle text only; the title keeps the layout's colour.
        footerTextView.setTextColor(getResources().getColor(ColorRes2.footerTextColor));
    }

    /**
     * Each button shares clickListener and is told apart by view id; phrase clicks and long clicks
     * go through method references.
     */
    private void bindListeners() {
        moreButton.setClickable(true);
        moreButton.setOnClickListener(clickListener);
        fullComposeButton.setOnClickListener(clickListener);
        senderContainer.setOnClickListener(clickListener);
        sendButton.setOnClickListener(clickListener);
        keyboardToggleButton.setOnClickListener(clickListener);
        contentEdit.addTextChangedListener(textWatcher);
        // Plain clicks insert a phrase or open the add-phrase screen; long clicks offer deletion.
        phraseList.setOnItemClickListener((parent, view, position, id) -> onPhraseItemClick(parent, view, position, id));
        phraseList.setOnItemLongClickListener((parent, view, position, id) -> onPhraseItemLongClick(parent, view, position, id));
    }

    /**
     * Shows the account's default sending address from the local contact profile when one exists;
     * an invalid account, an exception or an empty default keeps the current senderMail.
     */
    private void initSenderMail() {
        if (!MailUtils.isValidAccount(accountName)) {
            refreshSenderView();
            return;
        }

        Callback2<UserSelfContactModel> callback = new Callback2<UserSelfContactModel>() {
            @Override
            public void onSuccess(UserSelfContactModel userSelfContactModel) {
                // The callback may arrive after the fragment is detached, so it stops before
                // touching views.
                if (!isFragmentReady()) {
                    return;
                }
                // Only a non-empty default replaces senderMail; otherwise the value from the
                // arguments stays.
                if (userSelfContactModel != null && !TextUtils.isEmpty(userSelfContactModel.defSendMail)) {
                    senderMail = userSelfContactModel.defSendMail;
                }
                refreshSenderView();
            }

            @Override
            public void onException(AlimeiSdkException e) {
                Logger2.error(TAG, "initSenderMail", e);
                refreshSenderView();
            }
        };

        // With no contact API the sender view is not refreshed here and keeps the layout's initial
        // text.
        ContactApi contactApi = AlimeiSdkProxy.getContactApi(accountName);
        if (contactApi != null) {
            contactApi.getUserSelfContactFromLocal(callback);
        } else {
            Logger2.verbose(TAG, "initSenderMail fail for contactApi is null");
        }
    }

    /**
     * Anchors the dialog to the bottom at full width with content height, removes decor padding so
     * content reaches the window edges, and makes the background transparent.
     */
    private void setupWindow() {
        Window window = getDialog().getWindow();
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams attributes = window.getAttributes();
        attributes.width = ViewGroup.LayoutParams.MATCH_PARENT;
        attributes.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        attributes.gravity = Gravity.BOTTOM;
        attributes.windowAnimations = UiExtraResourceIds.dialogAnimation;
        window.setAttributes(attributes);
        // The background is set twice; the second call sets a fully transparent colour explicitly.
        window.setBackgroundDrawable(new ColorDrawable());
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0x0));
    }

    /**
     * Starts both asynchronous loads (mail detail and phrases) and sizes the phrase list before
     * any keyboard event arrives.
     */
    private void initContent() {
        loadMailDetail();

        phraseAdapter = new PhraseAdapter(activity);
        phraseList.setAdapter(phraseAdapter);
        loadPhrases();

        Set<String> aliases = getSelfAddresses();
        // The switch arrow shows only when more than one self address exists; the account name
        // alone counts as one.
        senderSwitch.setVisibility(aliases != null && aliases.size() > 1 ? View.VISIBLE : View.GONE);
        // Reads the height stored by onKeyboardVisibilityChanged on an earlier open so the phrase
        // list can match it right away.
        int kbHeight = PreferenceStore.getIntDefault(activity, "new_mail", "key_keyborad_height");
        // Only a stored height above 100 is applied; a missing value keeps the layout's own
        // height.
        if (kbHeight > 100) {
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, kbHeight);
            phraseList.setLayoutParams(layoutParams);
        }

    }

    /**
     * The only entry point; a missing argument is detected later by readArguments, which dismisses
     * the dialog.
     */
    public static QuickReplyFragment newInstance(String accountName, String senderMail, String mailServerId, int action,
                                                 boolean canForward, int dialogWidth) {
        QuickReplyFragment quickReplyFragment = new QuickReplyFragment();
        final Bundle args = new Bundle();
        args.putString("account_name", accountName);
        args.putString("mail_key_data", senderMail);
        args.putString("mail_server_id", mailServerId);
        args.putInt("mail_action", action);
        args.putBoolean("can_forward", canForward);
        args.putInt("key_width", dialogWidth);
        quickReplyFragment.setArguments(args);
        return quickReplyFragment;
    }
    /**
     * setStyle must come before the dialog is built; a failed argument read or a destroyed host
     * activity dismisses straight away.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setStyle(STYLE_NORMAL, UiExtraResourceIds.dialogStyle);
        activity = getActivity();
        if (!readArguments() || UiUtilities.isActivityDestroyed(activity)) {
            dismiss();
        }
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Title removal has to be requested before the dialog's content is set, which happens
        // after this view is returned.
        this.getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getDialog().setCanceledOnTouchOutside(true);
        // The watcher is registered on the host activity, so it must be unregistered in onDismiss
        // to stop later callbacks.
        keyboardWatcher = KeyboardHeightWatcher.register(activity, (visible, kbHeight) -> onKeyboardVisibilityChanged(visible, kbHeight));
        View view = inflater.inflate(LayoutIds2.quickReplyLayout, null);
        bindViews(view);
        setupWindow();
        return view;
    }

    /**
     * Runs after onCreateView, so the counter, listeners and content loads can assume the views
     * are bound.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Initial counter before any text, e.g. "0/1000".
        counterView.setText(StringUtils2.concatStrings("0/", String.valueOf(1000)));
        bindListeners();
        initContent();
    }

    /**
     * Only an OK result for request code 1, the code passed when opening the add-phrase screen,
     * reloads the phrase list.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (Activity.RESULT_OK != resultCode) {
            Logger2.verbose(TAG, StringUtils2.concatStrings("onActivityResult fail, requestCode: ", String.valueOf(requestCode)));
            return;
        }

        if (1 == requestCode && data != null) {
            loadPhrases();
        }
    }

    /**
     * Saves the adapter's current phrases, including any removed by long-click, back through
     * QuickReplyApi with no callback.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        contentEdit.removeTextChangedListener(textWatcher);

        QuickReplyApi quickReplyApi = AliMailSDK.getQuickReplyApi(accountName);
        if (quickReplyApi != null) {
            quickReplyApi.savePharseList(phraseAdapter.getItems(), null);
        } else {
            Logger2.verbose(TAG, "onDestroy savePharseList fail for quickReplayApi null");
        }
    }

    /**
     * Reports to the listener before unregistering the keyboard watcher and hiding the keyboard,
     * so the reported text is the final editor content.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        if (listener != null) {
            listener.onDismissed(sent, contentEdit.getText().toString());
        }
        // Hiding is skipped when the watcher last reported the keyboard as hidden.
        KeyboardHeightWatcher.unregister(activity, keyboardWatcher);
        if (keyboardShown) {
            KeyboardUtils.hideKeyboard(activity);
        }
        super.onDismiss(dialog);
    }

    /**
     * Any throwable from the base dismiss is logged rather than propagated, so callers such as
     * handleSend and applyAction can dismiss at any lifecycle point.
     */
    @Override
    public void dismiss() {
        try {
            super.dismiss();
        } catch (Throwable t) {
            Logger2.errorWithThrowable(TAG, t);
        }
    }

    /**
     * Does what DialogFragment.show does, but commits with state loss allowed, so showing after
     * the host saved its state does not throw; if reflection or the commit fails, it falls back to
     * the base show.
     */
    @Override
    public void show(FragmentManager manager, String tag) {
        try {
            // These two superclass fields are set before the transaction so the base class treats
            // the dialog as shown by itself and not yet dismissed.
            setDismissedFlag("mDismissed", false);
            setDismissedFlag("mShownByMe", true);
            FragmentTransaction ft = manager.beginTransaction();
            ft.add(this, tag);
            ft.commitAllowingStateLoss();
        } catch (Throwable t) {
            super.show(manager, tag);
        }
    }

    /**
     * Re-applies layout every start: right-bottom gravity, full width, no dim behind the dialog,
     * then the fixed width if one was given, and finally brings up the keyboard.
     */
    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog().getWindow();
        if (window != null) {
            window.setGravity(Gravity.RIGHT | Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            window.setBackgroundDrawable(new ColorDrawable(0));
            WindowManager.LayoutParams windowParams = window.getAttributes();
            windowParams.dimAmount = 0.0f;
            window.setAttributes(windowParams);
            // For example, a width argument of 600 sets the window to 600 pixels wide; 0 leaves it
            // at match-parent.
            if (dialogWidth > 0) {
                window.setLayout(dialogWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
        }
        focusContent();
    }

    /**
     * Fetches the mail being replied to; on success it fills the draft, sender, attachments and
     * action, then starts a signature sync; on failure it only logs, so the dialog stays inert.
     */
    private void loadMailDetail() {
        final MailApi mailApi = AlimeiSdkProxy.getMailApi(accountName);
        if (mailApi == null) {
            Logger2.verbose(TAG, "loadMailDetail fail for mailApi is null");
            return;
        }

        final Callback2<MailDetailModel> callback = new Callback2<MailDetailModel>() {
            @Override
            public void onSuccess(MailDetailModel mailDetailModel) {
                // The callback can outlive the screen, so it does nothing once the activity is
                // destroyed.
                if (UiUtilities.isActivityDestroyed(activity)) {
                    return;
                }
                // The keyboard is requested as soon as the detail arrives, with no delay.
                KeyboardUtils.showKeyboardDelayed(contentEdit, 0L);

                mailDetail = mailDetailModel;
                // A saved draft brief on the mail pre-fills the editor, and the cursor moves to
                // its end.
                if (mailDetail != null && !TextUtils.isEmpty(mailDetail.draftBrief)) {
                    contentEdit.setText(mailDetail.draftBrief);
                    contentEdit.setSelection(contentEdit.getText().length());
                }
                initSenderMail();
                cacheResAttachments(mailDetailModel);
                // If the mail has no recipients besides the user's own addresses, reply-all is
                // pointless, so the action drops to plain reply; for example, a mail sent only to
                // the user becomes a reply.
                Set<String> aliases = listener != null ? listener.getAliases(accountName) : null;
                if (!UiUtilities.hasMultipleRecipients(accountName, aliases, mailDetail)) {
                    action = ACTION_REPLY_MAIL;
                }
                // Applies whatever action is now set; an action of 23 from the arguments that
                // survives the check above opens the forward composer and dismisses this dialog.
                applyAction(action, null);

                syncAccountSettings();
            }

            @Override
            public void onException(AlimeiSdkException e) {
                Logger2.errorWithThrowable(TAG, e);
            }
        };
        // The false flag is passed through to the mail API unchanged.
        mailApi.queryMailDetail(mailServerId, false, callback);
    }

    /**
     * Starts a signature sync for the account so the later queryMailSignature in
     * handleSendMailInner can use it.
     */
    private void syncAccountSettings() {
        if (accountModel != null) {
            MailUtils.startSyncSignature(accountModel.accountName);
        }
    }

    /**
     * Replaces the adapter items with the stored phrase list; it runs on setup and again after a
     * phrase is added.
     */
    private void loadPhrases() {
        Callback2<List<String>> callback = new Callback2<List<String>>() {
            @Override
            public void onSuccess(@Nullable List<String> models) {
                phraseAdapter.setItems(models);
            }

            @Override
            public void onException(AlimeiSdkException e) {
                Logger2.error(TAG, "initQuickRpleyPharseList exception", e);
            }
        };

        QuickReplyApi quickReplyApi = AliMailSDK.getQuickReplyApi(accountName);
        if (quickReplyApi != null) {
            quickReplyApi.obtainPharseList(callback);
        } else {
            Logger2.verbose(TAG, "initQuickRpleyPharseList fail for quickReplyApi null");
        }
    }

    /**
     * Attached to an activity and added to a fragment manager; sender callbacks check this before
     * touching views.
     */
    private boolean isFragmentReady() {
        return getActivity() != null && isAdded();
    }

    /**
     * Fetches the account's alias addresses asynchronously and shows them as a sender picker.
     */
    private void loadSenderList() {
        final Callback2<List<String>> callback = new Callback2<List<String>>() {
            @Override
            public void onSuccess(List<String> senderList) {
                if (!isFragmentReady()) {
                    return;
                }
                showSenderMenu(senderList);
            }

            @Override
            public void onException(AlimeiSdkException e) {
                Logger2.errorWithThrowable(TAG, e);
            }
        };
        MailUtils.getAliasMails(accountName, callback);
    }

    /**
     * An empty or null list shows nothing; otherwise each alias becomes a menu item whose id is
     * its index and whose title is the address.
     */
    private void showSenderMenu(List<String> senderList) {
        if (CollectionUtils2.isCollectionEmpty(senderList)) {
            return;
        }

        MenuDialog menuDialog = new MenuDialog(activity);
        ArrayList<MenuItem2> menuItemList = new ArrayList<>(senderList.size());
        for (int i = 0, size = senderList.size(); i < size; i++) {
            menuItemList.add(MenuItem2.ofTitle(i, senderList.get(i)));
        }
        menuDialog.setItems(menuItemList);
        menuDialog.setGravity2(Gravity.CENTER);
        // The lambda also captures the created dialog so onSenderSelected can dismiss it.
        menuDialog.setMenuItemClickListener((item, dlg) -> onSenderSelected(menuDialog, item, dlg));
        menuDialog.show();
    }

    /**
     * Removes only from the adapter; the change is persisted when onDestroy saves the list.
     */
    private void onPhraseRemoveRequested(int position, MenuItem2 item, MenuDialog dialog) {
        phraseAdapter.removeAt(position);
    }

    /**
     * The chosen title becomes senderMail, which buildNewMail turns into a proxy sender when it
     * differs from the account name.
     */
    private void onSenderSelected(MenuDialog dialog, MenuItem2 item, MenuDialog dlg) {
        dialog.dismiss();

        String sender = item.getTitle();
        senderMail = sender;
        refreshSenderView();

        if (listener != null) {
            listener.onSenderChanged(sender);
        }
    }

    /**
     * The footer row opens the add-phrase screen for a result with request code 1; any other row
     * replaces the whole editor text with that phrase.
     */
    private void onPhraseItemClick(AdapterView parent, View view, int position, long id) {
        if (view == footerView) {
            MailTracker.onMailDetailQuickReplyAddCommonPhraseClick();
            MailPageRouter.openAddCommonPhraseForResult(this, accountName, 1);
        } else {
            MailTracker.onMailDetailQuickReplySelectCommonPhraseClick();
            // The position maps straight to the adapter index because the list has only a footer,
            // no header.
            String text = phraseAdapter.getItemAt(position);
            contentEdit.setText(TextUtils.isEmpty(text) ? "" : text);
            contentEdit.setSelection(contentEdit.getText().toString().length());
        }
    }

    /**
     * Long-press on a phrase offers a single delete item titled by the phrase; returning true
     * consumes the press so no plain click follows.
     */
    private boolean onPhraseItemLongClick(AdapterView parent, View view, int position, long id) {
        if (view == footerView) {
            // The footer has nothing to delete, but the press is still consumed.
            return true;
        }

        MenuDialog menuDialog = new MenuDialog(activity);
        menuDialog.addItems(MenuItem2.ofTitle(0, getString(UiResourceIds.deletePhraseText)));
        String text = phraseAdapter.getItemAt(position);
        menuDialog.setTitleText(TextUtils.isEmpty(text) ? "" : text);
        // The position is captured now, so the delete acts on the row that was pressed.
        menuDialog.setMenuItemClickListener(((item, dialog) -> onPhraseRemoveRequested(position, item, dialog)));
        menuDialog.show();
        return true;
    }

    private void refreshSenderView() {
        senderView.setText(senderMail);
    }

    /**
     * Builds the outgoing reply from the editor text and the loaded mail: recipients depend on the
     * action, the subject gets a reply prefix, and noQuote turns off quoted text and attachments.
     */
    private NewMailModel buildNewMail(boolean noQuote) {
        String content = contentEdit.getText().toString();
        final NewMailModel newMailModel = new NewMailModel();
        List<AddressModel> addressList = new ArrayList<>();
        AddressModel sender = mailDetail.getFrom();
        // A sender that is set and differs from the account name, such as a picked alias, is sent
        // as proxySender; the account's own address sends normally.
        if (!TextUtils.isEmpty(senderMail) && !TextUtils.equals(senderMail, accountName)) {
            newMailModel.proxySender = new AddressModel(senderMail);
        }
        // Self addresses are removed from recipient lists so the user does not mail themselves.
        Set<String> aliases = getSelfAddresses();
        // Reply-all combines the original sender and To list into To, then filters To, Cc and Bcc
        // separately.
        if (ACTION_REPLY_ALL == action) {
            if (sender != null) {
                addressList.add(sender);
            }
            if (!CollectionUtils2.isCollectionEmpty(mailDetail.to)) {
                addressList.addAll(mailDetail.to);
            }
            newMailModel.to = UiUtilities.excludeAddresses(addressList, aliases);
            newMailModel.cc = UiUtilities.excludeAddresses(mailDetail.cc, aliases);
            newMailModel.bcc = UiUtilities.excludeAddresses(mailDetail.bcc, aliases);

        } else if (ACTION_REPLY_MAIL == action) {
            // Plain reply takes the unique reply-to addresses computed from the mail, the account
            // and aliases.
            List<AddressModel> replyToList = UiUtilities.getUniqueReplyTo(mailDetail, accountName, aliases);
            if (!CollectionUtils2.isCollectionEmpty(replyToList)) {
                addressList.addAll(replyToList);
            }
            newMailModel.to = addressList;
        }

        AddressModel fromAddress = new AddressModel();
        fromAddress.alias = accountModel.nickName;
        fromAddress.address = accountName;
        newMailModel.textContent = content;
        newMailModel.htmlContent = EmailDataFormat.escapeHtml(content);
        // Links the new mail to the original through its id.
        newMailModel.sourceId = (mailDetail.getId());
        newMailModel.timeStamp = (System.currentTimeMillis());
        // The second argument is true for both reply actions; buildNewMail is reached only from
        // handleSend, and any action other than reply-all is sent as a single reply.
        newMailModel.subject = UiUtilities.addReplyPrefix(mailDetail.subject, ACTION_REPLY_MAIL == action
                        || ACTION_REPLY_ALL == action,
                false);

        // For example, noQuote true gives includeQuotedText false and null attachments; the
        // signature callback may still set attachments later.
        newMailModel.includeQuotedText = !noQuote;
        newMailModel.attachments = noQuote ? null : collectResAttachments();
        return newMailModel;
    }

    /**
     * Decides by the last state reported by the keyboard watcher, so the toggle button and onStart
     * share one path.
     */
    private void focusContent() {
        if (!keyboardShown) {
            contentEdit.requestFocus();
            KeyboardUtils.showKeyboardDelayed(contentEdit, 200L);
        } else {
            KeyboardUtils.hideSoftInput(contentEdit);
        }
    }

    /**
     * Builds a fresh list, separate from the resAttachments field, of the mail's attachments whose
     * attachmentType is 1, skipping nulls; no attachments returns null.
     */
    private List<AttachmentModel> collectResAttachments() {
        List<AttachmentModel> attachments = mailDetail.attachments;
        if (attachments == null || attachments.isEmpty()) {
            return null;
        }

        List<AttachmentModel> resAttachments = new ArrayList<>(attachments.size());
        for (AttachmentModel attachmentModel : attachments) {
            if (attachmentModel == null || attachmentModel.attachmentType != 1) {
                continue;
            }
            resAttachments.add(attachmentModel);
        }
        return resAttachments;
    }

    /**
     * Always contains the account name, plus any aliases the listener returns; for example, with
     * no listener the set holds only the account name.
     */
    private Set<String> getSelfAddresses() {
        Set<String> addresses = new HashSet<>(Collections.singletonList(accountName));
        Set<String> aliases = null;
        if (listener != null) {
            aliases = listener.getAliases(accountName);
        }
        if (!CollectionUtils2.isCollectionEmpty(aliases)) {
            addresses.addAll(aliases);
        }
        return addresses;
    }

    /**
     * Updates the toggle label and, when the keyboard height changes, stores the new height and
     * resizes the phrase list to it, so the next open starts at the same height.
     */
    private void onKeyboardVisibilityChanged(boolean visible, int kbHeight) {
        if (visible) {
            keyboardShown = true;
            keyboardToggleButton.setText(UiResourceIds.hideKeyboardText);
            // Repeated reports with the same height skip the preference write and the relayout.
            if (this.keyboardHeight != kbHeight) {
                this.keyboardHeight = kbHeight;
                PreferenceStore.putInt(activity, "new_mail", "key_keyborad_height", kbHeight);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, keyboardHeight);
                phraseList.setLayoutParams(layoutParams);
            }

        } else {
            keyboardShown = false;
            keyboardToggleButton.setText(UiResourceIds.showKeyboardText);
        }
    }

    /**
     * Switches the dialog between reply and reply-all, updating title, recipients and send label,
     * or hands off to the forward composer; selectTag carries precomputed names from the action
     * menu and is used when non-empty.
     */
    private void applyAction(int selectAction, String selectTag) {
        if (mailDetail == null) {
            return;
        }
        Set<String> aliases = null;
        if (listener != null) {
            aliases = listener.getAliases(accountName);
        }

        if (ACTION_REPLY_MAIL == selectAction) {
            titleView.setText(UiResourceIds.replyLabel);
            // Without a tag, as on the first call from loadMailDetail, the sender names are
            // computed here.
            recipientView.setText(TextUtils.isEmpty(selectTag) ? UiUtilities.getSenderNames(mailDetail, accountName, aliases) : selectTag);
            action = ACTION_REPLY_MAIL;
            sendButton.setText(UiResourceIds.replyLabel);

        } else if (ACTION_REPLY_ALL == selectAction) {
            titleView.setText(UiResourceIds.replyAllLabel);
            recipientView.setText(TextUtils.isEmpty(selectTag) ? UiUtilities.getRecipientNames(activity, accountName, aliases, mailDetail) : selectTag);
            action = ACTION_REPLY_ALL;
            sendButton.setText(UiResourceIds.replyAllLabel);

        } else if (ACTION_FORWARD_MAIL == selectAction) {
            // Forward keeps the typed text as the forward composer's draft, then closes this
            // dialog.
            String draftBrief = contentEdit.getText().toString();
            MessageComposeOpen.openForwardMail(activity, mailDetail.serverId, draftBrief, true);
            dismiss();
        }

        // Only reply and reply-all reach the listener; forward leaves the dialog instead.
        if (ACTION_REPLY_MAIL == selectAction || ACTION_REPLY_ALL == selectAction) {
            if (listener != null) {
                listener.onActionChanged(selectAction);
            }
        }
    }

    /**
     * Offers reply always, reply-all only when the mail has other recipients, and forward only
     * when canForward is set; the subtitles show who would receive the mail.
     */
    private void showActionMenu() {
        if (mailDetail == null) {
            return;
        }
        // When a listener exists, its alias set replaces this account-only set, so here the
        // account name counts only if the listener includes it.
        Set<String> aliases = new HashSet<>(Collections.singletonList(accountName));
        if (listener != null) {
            aliases = listener.getAliases(accountName);
        }
        MenuDialog menuDialog = MenuDialog.create(activity);
        ArrayList<MenuItem2> menuItemList = new ArrayList<>(3);

        final String senderTitle = UiUtilities.getSenderNames(mailDetail, accountName, aliases);
        MenuItem2 replyMenuItem = MenuItem2.ofTitleSubtitle(ACTION_REPLY_MAIL,
                getString(UiResourceIds.replyLabel),
                senderTitle);
        replyMenuItem.setTag(senderTitle);
        menuItemList.add(replyMenuItem);

        // The same check that forces plain reply in loadMailDetail, so the menu matches the
        // starting action.
        if (UiUtilities.hasMultipleRecipients(accountName, aliases, mailDetail)) {
            final String recipientTitle = UiUtilities.getRecipientNames(activity, accountName, aliases, mailDetail);
            MenuItem2 replyAllMenuItem = MenuItem2.ofTitleSubtitle(ACTION_REPLY_ALL,
                    getString(UiResourceIds.replyAllLabel),
                    recipientTitle);
            replyAllMenuItem.setTag(recipientTitle);
            menuItemList.add(replyAllMenuItem);
        }

        if (canForward) {
            MenuItem2 forwardMenuItem = MenuItem2.ofTitle(ACTION_FORWARD_MAIL,
                    getString(UiResourceIds.forwardText));
            menuItemList.add(forwardMenuItem);
        }

        menuDialog.setItems(menuItemList);
        menuDialog.setMenuItemClickListener(new MenuItemClickListener<MenuDialog>() {
            @Override
            public void onMenuItemClick(MenuItem2 item, MenuDialog dialog) {
                // Forward items carry no tag, so applyAction receives null, which the forward
                // branch does not use.
                applyAction(item.getAction(), (String) item.getTag());
            }
        });
        menuDialog.show();
    }

    /**
     * Refills resAttachments with the mail's resource attachments; a null mail or empty attachment
     * list leaves any earlier contents untouched.
     */
    private void cacheResAttachments(MailDetailModel mailDetail) {
        if (mailDetail == null) {
            return;
        }

        List<AttachmentModel> attachments = mailDetail.attachments;
        if (CollectionUtils2.isCollectionEmpty(attachments)) {
            return;
        }

        // Cleared only when there are attachments to scan, so a second load with some attachments
        // does not pile up duplicates.
        resAttachments.clear();
        for (AttachmentModel attachment : attachments) {
            if (attachment == null || !attachment.isResAttach()) {
                continue;
            }
            resAttachments.add(attachment);
        }
    }

    /**
     * Appends the original mail rendered as quoted HTML to the body; sendMail calls it only when
     * noQuote is set, in place of includeQuotedText.
     */
    private void appendSignature(@NonNull NewMailModel newMail) {
        String html = newMail.htmlContent;
        html = StringUtils2.concatStrings(html, MailUtils.buildQuotedMailHtml(activity, mailDetail));

        newMail.htmlContent = html;
    }

    /**
     * Checks that some recipient remains, queries the signature, adds it to the HTML body, and
     * sends; the dialog dismisses at once without waiting for the signature query.
     */
    private void handleSendMailInner(NewMailModel newMailModel, boolean noQuote, MailApi mailApi) {
        if (newMailModel == null) {
            Logger2.verbose(TAG, "[handleSendMailInner] fail for newMailModel is null");
            return;
        }

        // With To, Cc and Bcc all empty nothing is sent and the dialog stays open.
        if (CollectionUtils2.isCollectionEmpty(newMailModel.to) && CollectionUtils2.isCollectionEmpty(newMailModel.cc)
                && CollectionUtils2.isCollectionEmpty(newMailModel.bcc)) {
            Logger2.verbose(TAG, "[handleSendMailInner] fail for recipients is empty");
            return;
        }

        Callback2<MailSignatureModel> callback = new Callback2<MailSignatureModel>() {
            @Override
            public void onSuccess(MailSignatureModel signatureModel) {
                if (signatureModel != null) {
                    int type = signatureModel.getSignatureType();
                    String html = newMailModel.htmlContent;
                    String sign = null;
                    List<AttachmentModel> attachmentList = null;
                    // Type 0 uses the escaped display name from the signature; type 1 uses the
                    // server's response signature and its resource files; any other type adds an
                    // empty signature.
                    if (0 == type) {
                        String alias = MailUtils.getDisplayNameOrDefault(signatureModel.getSignature());
                        sign = EmailDataFormat.escapeHtml(alias);
                    } else if (1 == type) {
                        sign = signatureModel.getSignatureServerForResponse();
                        attachmentList = signatureModel.getSignatureForResponseResourceList();
                    }

                    // Signature resources join the cached resource attachments so images
                    // referenced by the signature are sent with the mail.
                    if (!CollectionUtils2.isCollectionEmpty(attachmentList)) {
                        resAttachments.addAll(attachmentList);
                    }
                    // Whenever a signature model arrives, this replaces the attachments set by
                    // buildNewMail, including the null set for noQuote.
                    newMailModel.attachments = resAttachments;
                    sign = sign == null ? "" : sign;
                    // The typed text is wrapped in a paragraph, followed by four line breaks and
                    // the signature; for example, "ok" with an empty signature becomes "<p>ok</p>"
                    // plus the four breaks.
                    html = StringUtils2.concatStrings("<p>", html, "</p><br /><br /><br /><br />", sign);
                    newMailModel.htmlContent = html;
                }
                // Sends whether or not a signature came back; a failed query below sends the body
                // without one.
                sendMail(newMailModel, mailApi, noQuote);
            }

            @Override
            public void onException(AlimeiSdkException e) {
                Logger2.errorWithThrowable(TAG, e);
                sendMail(newMailModel, mailApi, noQuote);
            }
        };

        // Without a mail API or account model the signature is skipped and the mail is sent as
        // built.
        if (mailApi != null && accountModel != null) {
            mailApi.queryMailSignature(callback);
        } else {
            Logger2.verbose(TAG, "queryAccountSetting fail for accountApi is null, so send mail derectly");
            sendMail(newMailModel, mailApi, noQuote);
        }
        // Hiding the keyboard and dismissing run right after the query starts, so the dialog
        // closes before the signature callback sends.
        KeyboardUtils.hideKeyboard(activity);
        dismiss();
    }

    /**
     * When noQuote is set, the quoted original is added to the HTML before handing the model to
     * MailApi.
     */
    private void sendMail(@NonNull NewMailModel newMail, @NonNull MailApi mailApi, boolean noQuote) {
        if (noQuote) {
            appendSignature(newMail);
        }

        mailApi.sendMail(newMail);
    }

    /**
     * Entry for the send button: it guards against a missing mail and double sends, builds the
     * model, and for reply-all first refreshes recipients from the server.
     */
    private void handleSend() {
        if (mailDetail == null) {
            Logger2.verbose(TAG, "handleSendMail fail for mMailDetail is null!!!");
            return;
        }

        // A second tap after a send has started does nothing.
        if (this.sent) {
            return;
        }

        // Set before the asynchronous work so a tap during it is ignored; it is cleared only when
        // no MailApi exists.
        this.sent = true;

        final MailApi mailApi = AlimeiSdkProxy.getMailApi(accountName);
        if (mailApi == null) {
            Logger2.verbose(TAG, "send mail fail for accountName: " + accountName);
            ARFRobotUtils.coreAlarm("Mail", "100", "quick reply mail fail for mailApi is null", "");
            // No send happened, so the flag is cleared and the user can try again.
            this.sent = false;
            return;
        }

        // For a mail whose isConfientialityMail is true, the reply carries no quoted text or
        // original attachments, and the quoted HTML goes into the body instead.
        boolean noQuote = mailDetail.isConfientialityMail();
        final NewMailModel newMailModel = buildNewMail(noQuote);


        SimpleCallback<ReplyMailModel> callback = new SimpleCallback<ReplyMailModel>() {
            @Override
            public void onSuccess(ReplyMailModel replyMailModel) {
                if (replyMailModel != null) {
                    // Server-supplied recipients replace the local ones, with the user's own
                    // addresses removed.
                    Set<String> aliases = getSelfAddresses();
                    newMailModel.to = UiUtilities.excludeAddresses(replyMailModel.getTo(), aliases);
                    newMailModel.cc = UiUtilities.excludeAddresses(replyMailModel.getCc(), aliases);
                    newMailModel.bcc = UiUtilities.excludeAddresses(replyMailModel.getBcc(), aliases);
                    // If filtering empties all three lists, for example when every recipient is
                    // the user, the unfiltered non-empty lists are used so the send still has
                    // recipients.
                    if (CollectionUtils2.isCollectionEmpty(newMailModel.to) && CollectionUtils2.isCollectionEmpty(newMailModel.cc)
                            && CollectionUtils2.isCollectionEmpty(newMailModel.bcc)) {
                        if (!CollectionUtils2.isCollectionEmpty(replyMailModel.getTo())) {
                            newMailModel.to = replyMailModel.getTo();
                        }

                        if (!CollectionUtils2.isCollectionEmpty(replyMailModel.getCc())) {
                            newMailModel.cc = replyMailModel.getCc();
                        }

                        if (!CollectionUtils2.isCollectionEmpty(replyMailModel.getBcc())) {
                            newMailModel.bcc = replyMailModel.getBcc();
                        }
                    }
                }
                handleSendMailInner(newMailModel, noQuote, mailApi);
            }

            @Override
            public void onException(String errorCode, String msgInfo) {
                super.onException(errorCode, msgInfo);
                // A failed lookup falls back to the recipients built locally by buildNewMail.
                handleSendMailInner(newMailModel, noQuote, mailApi);
            }
        };

        // Only reply-all asks the server for the recipient set; reply sends with the reply-to list
        // computed locally.
        if (ACTION_REPLY_ALL == action) {
            MailReplyUtils.replyAllMail(accountName, mailServerId, callback);

        } else {
            handleSendMailInner(newMailModel, noQuote, mailApi);
        }
    }

    /**
     * Set by the host; without a listener, aliases, the sent result and action changes are not
     * shared.
     */
    public void setListener(QuickReplyListener listener) {
        this.listener = listener;
    }

    private static final String TAG = "QuickReplyFragment";
}
