/*
 * Shows a single mail or a mail conversation for the default account and hosts the footer and the
 * overflow menu that act on it. A static start method puts one extra into the launch intent.
 * onCreate resolves it in a fixed order to a snippet, a server id or a reminder and passes the
 * result to showFragment. showFragment places either a conversation list or a mail detail fragment
 * in the content area, and its boolean result decides whether the footer and menu are set up. The
 * fields currentFragment, snippetModel, serverId and folderModel are shared by the menu builders,
 * the click handlers and the fragment listeners. Reminder changes arrive through MessageController
 * events and are applied through the mail API.
 */
package com.alibaba.alimei.mail.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.alibaba.alimei.activity.AlimeiActionBarBaseActivity;
import com.alibaba.alimei.activity.ActivityUtils;
import com.alibaba.alimei.activity.attachment.AttachmentPreviewActivity;
import com.alibaba.alimei.activity.contacts.ContactDetailActivity;
import com.alibaba.alimei.activity.readmail.MailDetailFragment;
import com.alibaba.alimei.base.log.Logger2;
import com.alibaba.alimei.folder.MailboxMoveToActivity;
import com.alibaba.alimei.framework.AlimeiFramework;
import com.alibaba.alimei.framework.SDKListener;
import com.alibaba.alimei.framework.exception.SdkException;
import com.alibaba.alimei.framework.model.UserAccountModel;
import com.alibaba.alimei.framework.perf.IPerfLogger;
import com.alibaba.alimei.framework.perf.PerfLevel;
import com.alibaba.alimei.mail.fragment.MessageSessionFragment;
import com.alibaba.alimei.messagelist.MessageController;
import com.alibaba.alimei.model.MailReminderModel;
import com.alibaba.alimei.sdk.AlimeiSdk;
import com.alibaba.alimei.sdk.api.MailApi;
import com.alibaba.alimei.sdk.datasource.MailDataSource;
import com.alibaba.alimei.sdk.model.AddressModel;
import com.alibaba.alimei.sdk.model.AttachmentModel;
import com.alibaba.alimei.sdk.model.FolderModel;
import com.alibaba.alimei.sdk.model.LabelModel;
import com.alibaba.alimei.sdk.model.MailDetailModel;
import com.alibaba.alimei.sdk.model.MailSnippetModel;
import com.alibaba.alimei.util.DialogUtils;
import com.alibaba.alimei.util.ToastUtils;
import com.alibaba.alimei.view.popdown.DropDownItem;
import com.alibaba.alimei.view.popdown.DropDownPopWindow;
import com.alibaba.alimei.widget.mail.CustomAlertDialog;
import com.alibaba.cloudmail.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 邮件会话View
 */
public class MessageSessionActivity extends AlimeiActionBarBaseActivity implements View.OnClickListener,
        MessageController.EventHandler {

    /**
     * Back-transition choice read by onBackPressed: 1 means no enter animation and the long
     * slide-out, and any other value keeps the default pair. It changes only through
     * setExitAnimType.
     */
    private int exitAnimType = 0;

    /**
     * Fragment most recently placed in the content area by showFragment. The footer buttons, the
     * menu actions and the delete dialog act only when this is a MailDetailFragment, so they do
     * nothing while the conversation list is showing.
     */
    private Fragment currentFragment;
    /**
     * Comes only from the "folder_model" extra. When it is an outgoing folder, both menu builders
     * offer only resend and cancel-and-edit, and it is also handed to the conversation fragment.
     */
    private FolderModel folderModel = null;
    /**
     * Set from the launch extra or the message-id query, then re-read by server id each time a
     * menu is built. Menu actions 1 and 2 dereference it, so it must be non-null when they run.
     */
    private MailSnippetModel snippetModel;
    private MailReminderModel reminderModel;
    /**
     * Holds the extra value at first and is overwritten by the snippet's server id whenever a
     * snippet is available. The menu builders and the detail fragment fallback read it.
     */
    private String serverId;
    private long messageId;
    private UserAccountModel userAccount;
    // 为true时展示会话列表, footerView隐藏且未设置监听器
    private boolean keepFooterListeners = false;


    private View footerView;
    private ImageView replyButton;
    private ImageView replyAllButton;
    private ImageView forwardButton;
    private ImageView deleteButton;
    /**
     * Registered at the end of onCreate for the tab-switch action and unregistered and nulled in
     * onDestroy.
     */
    private BroadcastReceiver finishReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if ("action.com.alibaba.tab.setcurrent".equals(intent.getAction())) {//切换tab的时候销毁本Activity
                // Any exception thrown by finish is swallowed here so that it does not escape the
                // broadcast callback.
                try {
                    finish();
                } catch (Exception e) {
                }
            }
        }
    };

    /**
     * onCreate checks "mail_model" before every other extra, so this path always takes priority.
     * NEW_TASK lets a non-activity context start the screen.
     */
    public static void startWithSnippet(Context context, MailSnippetModel snippetModel, FolderModel folderModel) {
        Intent intent = new Intent(context, MessageSessionActivity.class);
        intent.putExtra("mail_model", snippetModel);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        intent.putExtra("folder_model", folderModel);
        context.startActivity(intent);
    }

    /**
     * With no snippet, onCreate takes the server-id branch, which always leads to a detail
     * fragment loaded by that id.
     */
    public static void startWithServerId(Context context, String serverId) {
        Intent intent = new Intent(context, MessageSessionActivity.class);
        intent.putExtra("server_id", serverId);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * The reminder extra is read only when there is no snippet, no "message_id" and no non-empty
     * "server_id".
     */
    public static void startWithReminder(Context context, MailReminderModel reminder) {
        Intent intent = new Intent(context, MessageSessionActivity.class);
        intent.putExtra("mail_reminder", reminder);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
     protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        userAccount = AlimeiSdk.getAccountApi().getDefaultUserAccount();
        // Without a default account the activity finishes before the layout is set. The return
        // matters because the later code reads userAccount.accountName.
        if (null == userAccount) {
            finish();
            return;
        }

        overridePendingTransition(R.anim.slide_left_enter, R.anim.no_slide);
        setContentView(R.layout.message_session_layout);

        // Extras are resolved in this order: snippet, then "message_id" (where the default -1
        // means absent), then "server_id", then reminder. For example, an intent carrying both a
        // snippet and a server id ends with serverId replaced by the snippet's own id.
        Intent launchIntent = getIntent();
        Parcelable item = launchIntent.getParcelableExtra("mail_model");
        messageId = launchIntent.getLongExtra("message_id", -1);
        serverId = launchIntent.getStringExtra("server_id");

        if (item instanceof MailSnippetModel) {
            snippetModel = (MailSnippetModel) item;
            folderModel = launchIntent.getParcelableExtra("folder_model");
            serverId = snippetModel.serverId;
            keepFooterListeners = showFragment(snippetModel);
        } else if (messageId != -1) {
            // The message-id path queries the mail synchronously, and a null result ends the
            // screen through finishOnQueryError.
            snippetModel = AlimeiSdk.getMailApi(userAccount.accountName).queryMailById(messageId);

            if (snippetModel == null) {
                finishOnQueryError(" query message by id should not be null ");

                return;
            }

            folderModel = launchIntent.getParcelableExtra("folder_model");
            serverId = snippetModel.serverId;
            keepFooterListeners = showFragment(snippetModel);
        } else if (!TextUtils.isEmpty(serverId)) {
            // A null snippet gives an itemCount of 0, so showFragment always takes the detail
            // branch and returns false here. The footer is therefore shown in this case and in the
            // reminder case.
            keepFooterListeners = showFragment((MailSnippetModel)null);
        } else {
            reminderModel = launchIntent.getParcelableExtra("mail_reminder");
            keepFooterListeners = showFragment((MailSnippetModel)null);
        }

        // Must run after setContentView because it looks up footer views. The same flag later
        // decides whether onDestroy clears the button listeners.
        initFooter(keepFooterListeners);
        // Registers this activity under key 1004, and onDestroy unregisters the same key. Events
        // then reach onMessageEvent.
        MessageController.getInstance(this).registerHandler(1004, this);

        // 注册广播，用于处理切换tab的销毁
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("action.com.alibaba.tab.setcurrent");
        LocalBroadcastManager.getInstance(this).registerReceiver(finishReceiver, intentFilter);
    }

    /**
     * Logs a fixed warning and finishes the activity. The caller returns right after, so nothing
     * else in onCreate runs.
     */
    private void finishOnQueryError(String msg) {
        Logger2.warn(" query message by id should not be null");
        finish();
    }

    /**
     * When the flag is true (conversation list), the footer is hidden, no click listeners are
     * attached and no menu is built. When it is false, the footer is shown, the four buttons route
     * to onClick and the overflow menu is built once.
     */
    private void initFooter(boolean keepFooterListeners) {
        // footer bar
        footerView = findViewById(R.id.messageViewFooter);
        replyButton = (ImageView) findViewById(R.id.iv_footer_reply);
        replyAllButton = (ImageView) findViewById(R.id.iv_footer_reply_all);
        forwardButton = (ImageView) findViewById(R.id.iv_footer_forward);
        deleteButton = (ImageView) findViewById(R.id.iv_footer_delete);

        // 展示会话列表时隐藏掉
        if (keepFooterListeners) {
            footerView.setVisibility(View.GONE);
        } else {
            footerView.setVisibility(View.VISIBLE);
            replyButton.setOnClickListener(this);
            replyAllButton.setOnClickListener(this);
            forwardButton.setOnClickListener(this);
            deleteButton.setOnClickListener(this);

            buildMoreMenu(); // 加载右上角下拉菜单
        }
    }

    /**
     * 创建邮件操作的menu，根据星标状态切换星标菜单项
     * 
     * @param isFavorite
     */
    private void buildMoreMenuWithStar(boolean isFavorite) {
        // Builds the overflow menu with the star item taken from the isFavorite argument rather
        // than from the snippet, so a star item is always present outside outgoing folders. Item
        // tags are the action codes handled by moreMenuListener: 0 move, 1 and 2 reminder, 3
        // remove star, 4 add star, 5 resend, 6 cancel-and-edit, 7 report spam.
        ArrayList<DropDownItem> dropDownItems = new ArrayList<DropDownItem>();
        if (!TextUtils.isEmpty(serverId)) {
            // Refreshes the snippet from the data source so that the reminder item reflects the
            // stored state. If the query yields null, no reminder item is added below.
            snippetModel = MailDataSource.getInstance().queryMailByServerId(serverId);
        }
        // Outgoing folders get only the resend (5) and cancel-and-edit (6) items, with no star,
        // move, reminder or spam entries.
        if (folderModel != null && folderModel.isOutgoingFolder()) {
            dropDownItems.add(DropDownItem.create(getString(R.string.alm_menu_resend), Integer.valueOf(5)));
            dropDownItems.add(DropDownItem.create(getString(R.string.alm_menu_cancel_and_edit), Integer.valueOf(6)));
        } else {
            if (isFavorite) {
                // 去掉星标邮件
                dropDownItems.add(DropDownItem.create(R.drawable.alm_flag_normal, getString(R.string.remove_star_action),
                        Integer.valueOf(3)));
            } else {
                // 为该邮件加入星标
                dropDownItems.add(DropDownItem.create(R.drawable.alm_flag_selected, getString(R.string.set_star_action),
                        Integer.valueOf(4)));
            }
            dropDownItems.add(DropDownItem.create(R.drawable.alm_move_to_normal, getString(R.string.alm_menu_move_mail),
                    Integer.valueOf(0)));
            // An existing reminder gives code 1 and no reminder gives code 2, both under the same
            // label. With a null snippet, neither item is added.
            if (snippetModel != null && snippetModel.isReminder) {
                dropDownItems.add(DropDownItem.create(R.drawable.alm_reminder_menu, getString(R.string.alm_menu_set_reminder),
                        Integer.valueOf(1)));
            } else if (snippetModel != null && !snippetModel.isReminder) {
                dropDownItems.add(DropDownItem
                        .create(R.drawable.alm_reminder_menu, getString(R.string.alm_menu_set_reminder), Integer.valueOf(2)));
            }
            dropDownItems.add(DropDownItem.create(R.drawable.alm_move_to_normal,
                    getString(R.string.alm_menu_report_spam),
                    Integer.valueOf(7)));
        }
        addPopDownActionBar(R.drawable.alm_more_horizontal, dropDownItems, moreMenuListener);
    }

    /**
     * Same layout as buildMoreMenuWithStar, but the star item is chosen from the refreshed
     * snippet's isFavorite. With a null snippet, this version adds no star item at all, whereas
     * the other builder always adds one.
     */
    private void buildMoreMenu() {

        ArrayList<DropDownItem> dropDownItems = new ArrayList<DropDownItem>();
        if (!TextUtils.isEmpty(serverId)) {
            snippetModel = MailDataSource.getInstance().queryMailByServerId(serverId);
        }
        if (folderModel != null && folderModel.isOutgoingFolder()) {
            dropDownItems.add(DropDownItem.create(getString(R.string.alm_menu_resend), new Integer(5)));
            dropDownItems.add(DropDownItem.create(getString(R.string.alm_menu_cancel_and_edit), new Integer(6)));
        } else {
            if (snippetModel != null && snippetModel.isFavorite) {
                // 去掉星标邮件
                dropDownItems.add(DropDownItem.create(R.drawable.alm_flag_normal, getString(R.string.remove_star_action),
                        new Integer(3)));
            } else if (snippetModel != null && !snippetModel.isFavorite) {
                // 为该邮件加入星标
                dropDownItems.add(DropDownItem.create(R.drawable.alm_flag_selected, getString(R.string.set_star_action),
                        new Integer(4)));
            }
            dropDownItems.add(DropDownItem.create(R.drawable.alm_move_to_normal, getString(R.string.alm_menu_move_mail),
                    new Integer(0)));
            if (snippetModel != null && snippetModel.isReminder) {
                dropDownItems.add(DropDownItem.create(R.drawable.alm_reminder_menu, getString(R.string.alm_menu_set_reminder),
                        new Integer(1)));
            } else if (snippetModel != null && !snippetModel.isReminder) {
                dropDownItems.add(DropDownItem
                        .create(R.drawable.alm_reminder_menu, getString(R.string.alm_menu_set_reminder), new Integer(2)));
            }
            dropDownItems.add(DropDownItem.create(R.drawable.alm_move_to_normal, getString(R.string.alm_menu_report_spam),
                    Integer.valueOf(7)));
        }
        addPopDownActionBar(R.drawable.alm_more_horizontal, dropDownItems, moreMenuListener);
    }

    /**
     * more menu点击相关逻辑都在该方法里记录了
     */
    DropDownPopWindow.DropDownPopWindowListener moreMenuListener = new DropDownPopWindow.DropDownPopWindowListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int index, long id, Object o) {
            // Taps are ignored unless the tag is an Integer and a detail fragment is showing, so a
            // menu left over from a detail view does nothing once the conversation list replaces
            // it.
            if (o instanceof Integer && currentFragment instanceof MailDetailFragment) {

                Integer actionCode = (Integer) o;
                if (actionCode == null) {
                    return;
                }

                switch (actionCode) {
                    case 0:
                        // The move target screen receives the server id currently shown by the
                        // detail fragment, not the field serverId.
                        MailboxMoveToActivity.start(MessageSessionActivity.this, 2,
                                false, ((MailDetailFragment) currentFragment).getServerId());
                        break;

                    // Builds a reminder event from the snippet and opens the reminder dialog.
                    // summary carries the server id, isUpdate carries the current reminder flag,
                    // location carries the subject and organizer carries the snippet text. It
                    // relies on snippetModel being non-null, which holds when the menu added this
                    // code.
                    case 2:
                        // 设置时间
                        MessageController.MessageEvent event = new MessageController.MessageEvent();
                        event.eventMask = 256;
                        event.isRead = false;
                        event.priority = 2;
                        event.payload = snippetModel;
                        event.summary = snippetModel.serverId;
                        event.isUpdate = snippetModel.isReminder;
                        event.location = snippetModel.subject;
                        event.organizer = snippetModel.snippet;
                        DialogUtils.showReminderDialog(MessageSessionActivity.this, event);
                        break;

                    // Fills the event field for field like case 2. Because code 1 is only offered
                    // when isReminder was true at build time, isUpdate is normally true here.
                    case 1:
                        // 修改时间
                        MessageController.MessageEvent event1 = new MessageController.MessageEvent();
                        event1.eventMask = 256;
                        event1.isRead = false;
                        event1.priority = 2;
                        event1.payload = snippetModel;
                        event1.summary = snippetModel.serverId;
                        event1.isUpdate = snippetModel.isReminder;
                        event1.location = snippetModel.subject;
                        event1.organizer = snippetModel.snippet;
                        DialogUtils.showReminderDialog(MessageSessionActivity.this, event1);
                        break;

                    // Both star codes call toggleFavorite, so the fragment decides the new state
                    // itself. When it reports back through onFavoriteChanged, the menu is rebuilt
                    // with the opposite star item.
                    case 3:
                    case 4:
                        if(currentFragment instanceof MailDetailFragment){
                            ((MailDetailFragment)currentFragment).toggleFavorite();
                        }
                        break;
                    case 5:
                        if (currentFragment instanceof MailDetailFragment) {
                            ((MailDetailFragment) currentFragment).sendMail();
                        }
                        break;
                    case 6:
                        if (currentFragment instanceof MailDetailFragment) {
                            ((MailDetailFragment) currentFragment).cancelOutgoingMail(new SDKListener<Long>() {

                                @Override
                                public void onSuccess(Long t) {
                                    onDraftId(t);
                                }

                                private void onDraftId(Long t) {
                                    try {
                                        if (t != null) {
                                            finish();
                                            MessageComposeOpen.editDraft(MessageSessionActivity.this, t);
                                        }
                                    } catch (Throwable throwable) {
                                    }
                                }

                                @Override
                                public void onException(SdkException e) {
                                    ToastUtils.show(e.getErrorMessage());
                                    e.printStackTrace();
                                }
                            });
                        }
                        break;
                    case 7:
                        if (currentFragment instanceof MailDetailFragment) {
                            // The spam report is sent with a null listener, so its outcome is not
                            // awaited. The screen closes right away unless
                            // ActivityUtils.shouldKeepOpen returns true.
                            MailApi mailApi = AlimeiSdk.getMailApi(userAccount.accountName);
                            if (mailApi != null) {
                                mailApi.reportSpam(((MailDetailFragment) currentFragment).getServerId(), null);
                                if (!ActivityUtils.shouldKeepOpen(MessageSessionActivity.this)) {
                                    finish();
                                }
                            }
                        }
                        break;
                }
            }
        }

        @Override
        public void onDismiss() {

        }

        @Override
        public void onDropDownStateChanged(boolean isDropDown) {

        }
    };

    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
    }

    @Override
    public void onBackPressed() {
        // A conversation fragment may consume the back press by returning true from
        // handleBackPressed. Otherwise the default back runs, and the transition is overridden
        // after it. For example, exitAnimType 1 gives enter 0 and the long slide-out, while any
        // other value gives no_slide and slide_left_exit.
        if (!(currentFragment instanceof MessageSessionFragment) || (!((MessageSessionFragment) currentFragment).handleBackPressed())) {
            int inAnim = R.anim.no_slide;
            int outAnim = R.anim.slide_left_exit;
            if (exitAnimType == 1) {
                inAnim = 0;
                outAnim = R.anim.slide_left_exit_long;
            }
            super.onBackPressed();
            overridePendingTransition(inAnim, outAnim);
        }
    }

    /**
     * Stores the value read by the next back press, and nothing else reads it.
     */
    public void setExitAnimType(int exitAnimType) {
        this.exitAnimType = exitAnimType;

    }

    /**
     * Choosing an item replaces the list through showFragment, but its return value is discarded,
     * so the footer state and menu chosen in onCreate stay as they were. A selected item whose
     * itemCount is above 1 shows another conversation list.
     */
    MessageSessionFragment.OnMessageSessionFragmentListener sessionFragmentListener = new MessageSessionFragment.OnMessageSessionFragmentListener() {

        @Override
        public void onSessionItemSelected(MailSnippetModel mailSnippetModel) {
            showFragment(mailSnippetModel);
        }

    };

    /**
     * Receives callbacks from the detail fragment and turns them into menu rebuilds, navigation,
     * footer changes and broadcasts.
     */
    MailDetailFragment.OnMailDetailFragmentListener detailFragmentListener = new MailDetailFragment.OnMailDetailFragmentListener() {
        @Override
        public void onReminderChanged(boolean reminder) {
            // Rebuilds from the stored snippet, which re-reads the reminder flag by server id.
            buildMoreMenu();
        }

        @Override
        public void onFavoriteChanged(boolean isFavorite) {
            buildMoreMenuWithStar(isFavorite);
        }

        // Finishes first, then broadcasts the tab-switch action with index 0 and the label. This
        // activity's own finishReceiver listens for the same action, but the activity is already
        // finishing.
        @Override
        public void onLabelClick(LabelModel labelModel) {
            finish();

            Intent intent = new Intent("action.com.alibaba.tab.setcurrent");
            intent.putExtra("extra.current.tab.index", 0);
            intent.putExtra("extra.current.tab.model.data",labelModel);
            LocalBroadcastManager.getInstance(MessageSessionActivity.this).sendBroadcast(intent);
        }

        @Override
        public void onAddressClick(View v, AddressModel addressModel) {
            // Opens the contact only for a non-null address model, passing its name and address
            // with code 101.
            if (addressModel != null) {
                ContactDetailActivity.openContact(MessageSessionActivity.this, addressModel.getName(), addressModel.address,
                        101);
            }
        }

        @Override
        public void onContactClick2(View v, String address, String name) {
            // Every "@" is stripped from a non-null name. The contact opens only when a view is
            // given and the address is non-empty.
            if (name != null)
                name = name.replace("@", "");
            if (v != null && !TextUtils.isEmpty(address)) {
                ContactDetailActivity.openContact(MessageSessionActivity.this, name, address, 101);
            }
        }

        @Override
        public void onAttachmentClick(AttachmentModel attachment) {
        }

        // Passes the action string and server id unchanged to
        // MessageComposeOpen.forwardAttachment.
        @Override
        public void onMailAction(String action, String serverId) {
            MessageComposeOpen.forwardAttachment(MessageSessionActivity.this, action, serverId);
        }

        @Override
        public void onFolderChanged(FolderModel folder) {
            // With no folder, all action-bar actions are removed and the footer is hidden. A draft
            // folder also removes the actions but shows the footer with only delete visible, and
            // INVISIBLE keeps the other buttons' space. Any other folder leaves everything as it
            // is. The delete button has a listener only if initFooter ran with false.
            if (folder == null) {
                removeAllAction();
                footerView.setVisibility(View.GONE);
            } else {
                if (folder.isDraftFolder()) {
                    removeAllAction();
                    footerView.setVisibility(View.VISIBLE);
                    replyButton.setVisibility(View.INVISIBLE);
                    replyAllButton.setVisibility(View.INVISIBLE);
                    forwardButton.setVisibility(View.INVISIBLE);
                    deleteButton.setVisibility(View.VISIBLE);
                }

            }
        }

        @Override
        public void onMailDeleted(String itemServerId) {
            // Sends the deleted server id under "KEY_SERVER" to local receivers of the
            // finish-delete-or-move action.
            if (MessageSessionActivity.this != null) {
                Intent local = new Intent("com.alibaba.alimei.broadcast_readmail_finish_delete_or_move");
                local.putExtra("KEY_SERVER", itemServerId);
                LocalBroadcastManager.getInstance(MessageSessionActivity.this).sendBroadcast(local);
            }
        }

        @Override
        public void onAttachmentListClick(List<AttachmentModel> attachmentModelList, int selectedIndex,
                int maxDownloadSize) {
            // Opens the attachment preview for the whole list at the tapped index, with the size
            // limit reported by the fragment.
            AttachmentPreviewActivity.startPreviewForResult(MessageSessionActivity.this, selectedIndex, attachmentModelList,
                    maxDownloadSize);
        }
    };

    /**
     * 
     * @return true if the session list is shown and the footer should be hidden.
     */

    public boolean showFragment(MailSnippetModel snippetModel) {

        // Returns true only for a conversation list: itemCount above 1 builds a
        // MessageSessionFragment, and anything else (including a null snippet, which counts as 0)
        // builds a MailDetailFragment and returns false. For example, itemCount 3 shows the list,
        // while itemCount 1 shows the detail. The chosen fragment becomes currentFragment and
        // replaces the content area.
        boolean shouldReset = true;

        int itemCount = snippetModel == null ? 0 : snippetModel.itemCount;

        if (itemCount > 1) {
            //Perf
            IPerfLogger perfLogger =  AlimeiFramework.getInstance().getPerfLogger();
            if (perfLogger != null) {
                perfLogger.startPhase(PerfLevel.High, "Alimei", "mail.session.fragment");
            }

            hideTitleBar();
            MessageSessionFragment sessionFragment = new MessageSessionFragment();
            // The conversation fragment receives this activity, the snippet, the folder and the
            // selection listener before it is attached.
            sessionFragment.setSessionData(this, snippetModel);
            sessionFragment.setFolder(folderModel);
            sessionFragment.setSessionListener(sessionFragmentListener);
            currentFragment = sessionFragment;
        } else {
            //Perf
            IPerfLogger perfLogger =  AlimeiFramework.getInstance().getPerfLogger();
            if (perfLogger != null) {
                perfLogger.startPhase(PerfLevel.High, "Alimei", "mail.detail.fragment");
            }

            showTitleBar();
            // This local variable shadows the field, falling back to the field when no snippet is
            // given. It feeds both the detail fragment and the read-timestamp call.
            String serverId = snippetModel == null ? this.serverId : snippetModel.serverId;

            MailDetailFragment fragment;
            // The detail fragment is built from the first available source: the snippet, then a
            // non-empty server id, then the reminder.
            if (snippetModel != null) {
                fragment = MailDetailFragment.newInstance(new MailDetailModel(snippetModel));
            } else if (!TextUtils.isEmpty(serverId)) {
                fragment = MailDetailFragment.newInstance(serverId);
            } else {
                fragment = MailDetailFragment.newInstance(reminderModel);
            }

            // 记录邮件阅读时间
            AlimeiSdk.getMailApi(userAccount.accountName).changeMailReadTimestamp(null, serverId,System.currentTimeMillis());

            // The listener is set before the commit, so callbacks from the new fragment reach this
            // activity.
            fragment.setListener(detailFragmentListener);
            currentFragment = fragment;
            shouldReset = false;
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.message_content, currentFragment);
        // commitAllowingStateLoss does not throw when the activity state has already been saved,
        // so this can run from selection callbacks at any time. The cost is that the change may be
        // lost on restore.
        transaction.commitAllowingStateLoss();

        return shouldReset;
    }

    @Override
    protected void onDestroy() {
        // Everything inside the try is cleanup. A failure is logged instead of propagating out of
        // onDestroy.
        try {
            super.onDestroy();
            MessageController.getInstance(this).unregisterHandler(1004);
            // Nulling the receiver after unregistering makes a repeated call skip the unregister.
            if (finishReceiver != null) {
                LocalBroadcastManager.getInstance(this).unregisterReceiver(finishReceiver);
                finishReceiver = null;
            }
            currentFragment = null;
            userAccount = null;
            snippetModel = null;
            moreMenuListener = null;

            // Button listeners are cleared only when initFooter attached them, which happens when
            // the flag is false.
            if (!keepFooterListeners) {
                if (deleteButton != null) {
                    deleteButton.setOnClickListener(null);
                    deleteButton = null;
                }
                if (forwardButton != null) {
                    forwardButton.setOnClickListener(null);
                    forwardButton = null;
                }
                if (replyAllButton != null) {
                    replyAllButton.setOnClickListener(null);
                    replyAllButton = null;
                }
                if (replyButton != null) {
                    replyButton.setOnClickListener(null);
                    replyButton = null;
                }
            }
        } catch (Throwable e) {
            Logger2.error("MessageSessionActivity onDestroy exception",e);
        }

        Runtime.getRuntime().gc();
        System.gc();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 2 with RESULT_OK closes this screen. Every result is still forwarded to the
        // current fragment afterwards, even when finish has been requested.
        if (requestCode == 2) {
            if (resultCode == Activity.RESULT_OK) {
                finish();
            }
        }
        if (currentFragment != null) {
            currentFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onClick(View v) {
        // Reply, reply-all and forward use the server id held by the detail fragment and do
        // nothing otherwise. Delete first asks for confirmation.
        if (v.getId() == R.id.iv_footer_reply) {
            if (currentFragment instanceof MailDetailFragment) {
                MessageComposeOpen.reply(this, ((MailDetailFragment) currentFragment).getServerId());
            }
        } else if (v.getId() == R.id.iv_footer_reply_all) {
            if (currentFragment instanceof MailDetailFragment) {
                MessageComposeOpen.replyAll(this, ((MailDetailFragment) currentFragment).getServerId());
            }
        } else if (v.getId() == R.id.iv_footer_forward) {
            if (currentFragment instanceof MailDetailFragment) {
                MessageComposeOpen.forward(this, ((MailDetailFragment) currentFragment).getServerId());
            }
        } else if (v.getId() == R.id.iv_footer_delete) {
            try {
                // No dialog is shown once the activity is finishing, and any throwable while
                // building or showing it is swallowed.
                if (!isFinishing()) {
                    final CustomAlertDialog dialog = new CustomAlertDialog(this);
                    dialog.setTitle(getString(R.string.message_view_delete_tip));
                    dialog.setPositiveButton(getResources().getString(R.string.okay_action), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The fragment type is checked again at tap time because showFragment
                            // may have replaced it while the dialog was open.
                            dialog.dismiss();
                            if (currentFragment instanceof MailDetailFragment) {
                                ((MailDetailFragment) currentFragment).deleteMail();
                            }
                        }
                    });
                    dialog.setNegativeButton(getResources().getString(R.string.cancel_action), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                    dialog.show();
                }
            } catch (Throwable e)
            {

            }
        }
    }

    @Override
    public long getEventMask() {
        // The mask this handler reports to MessageController, which has the same bit that
        // onMessageEvent tests (0x10 == 16).
        return 16L;
    }

    @Override
    public void onMessageEvent(MessageController.MessageEvent event) {
        // Events arriving after finish has started are dropped.
        if (isFinishing()) {
            return;
        }
        /**
         * 第二个参数是回掉接口
         */
        SDKListener<SDKListener.InstanceHolder> callback = new SDKListener<SDKListener.InstanceHolder>() {

            @Override
            public void onException(SdkException exception) {
                ToastUtils.show(exception.getErrorMessage());
            }

            @Override
            public void onSuccess(SDKListener.InstanceHolder aObj) {
                onReminderChanged(aObj);
            }

            // Runs when the SDK call succeeds: it rebuilds the menu from the stored snippet and
            // sets the detail fragment's reminder visibility from the event's isUpdate. The
            // fragment type is checked at callback time.
            private void onReminderChanged(SDKListener.InstanceHolder object) {
                // 如何这个点击操作是修改摇醒时间，那么需要更改按钮状态
                buildMoreMenu();
                if(currentFragment instanceof MailDetailFragment) {
                    ((MailDetailFragment) currentFragment).setReminderVisible(event.isUpdate);
                }
            }
        };

        // 修改或者添加摇醒，do its
        if ((event.eventMask & 0x10) != 0) {

            MailApi mailApi = AlimeiSdk.getMailApi(userAccount.accountName);
            if (mailApi != null) {
                mailApi.changeMailReminder(event.isUpdate,
                        callback, event.summary);
            }
        }
    }

    @Override
    public boolean canSlide(float x, float y) {

        // Swipe-back is decided by the current fragment's own rules, and with no recognised
        // fragment swiping is always allowed.
        if (currentFragment instanceof MailDetailFragment) {
            return ((MailDetailFragment) currentFragment).canSwipeBack(x, y);
        } else if (currentFragment instanceof MessageSessionFragment) {
            return ((MessageSessionFragment)currentFragment).canSlide(x, y);
        } else {
            return true;
        }
    }
}
