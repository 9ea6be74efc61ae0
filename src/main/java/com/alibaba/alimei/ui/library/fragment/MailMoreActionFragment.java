/*
 * A bottom-sheet style dialog offering actions on one mail: a header with app logo, subject and
 * sender, a horizontal icon row of reply-type actions, and a vertical list of further actions.
 * Arguments from newInstance are read in onCreate, views are built in onCreateView, and
 * onActivityCreated wires clicks and fills both adapters from the MoreActionListener. Which
 * actions appear depends on the mail's flags, read state, folder and recipients, and on answers
 * from the listener. Any tap, except on the header and the divider, reports the chosen MenuItem2
 * to the listener and then dismisses the dialog.
 */
package com.alibaba.alimei.ui.library.fragment;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.account2.GeneralFeatureConfigHelper;
import app.account.api.FrameworkFacade;
import app.log4.Logger2;
import app.account.util.MailUtils;
import app.account.util.UiUtilities;
import app.menu.MenuAdapter;
import app.menu.MenuItem2;
import app.util2.ViewUtils2;

import com.alibaba.alimei.framework.model.UserAccountModel;
import com.alibaba.alimei.maininterface.library.AliMailMainInterface;
import com.alibaba.alimei.sdk.model.FolderModel;
import com.alibaba.alimei.sdk.model.MailDetailModel;
import com.alibaba.alimei.ui.library.adapter.CacheUpdateRequest;
import com.alibaba.alimei.ui.library.LayoutIds;
import com.alibaba.alimei.ui.library.MailSupport;
import com.alibaba.alimei.ui.library.ResourceDrawables;
import com.alibaba.alimei.ui.library.ResourceIds;
import com.alibaba.alimei.ui.library.UiExtraResourceIds;
import com.alibaba.alimei.ui.library.UiResourceIds;
import com.alibaba.mail.base.SingletonHolder;
import com.alibaba.mail.base.widget.HList.widget.AdapterView;
import com.alibaba.mail.base.widget.HList.widget.HListView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Callers should create it with newInstance and call setListener before the fragment reaches
 * onActivityCreated; with no listener both menus stay empty and clicks only dismiss.
 */
public class MailMoreActionFragment extends DialogFragment {

    private Activity activity;

    /**
     * Only checked for being non-empty in readArguments; a missing value makes onCreate dismiss
     * the dialog.
     */
    private String mailServerId;

    private String accountName;

    /**
     * Adds the forward item to the icon row when true.
     */
    private boolean canForward;

    /**
     * Pixel width applied to the window in onStart when positive; zero or negative keeps full
     * width.
     */
    private int keyWidth;

    /**
     * Source of the mail, owner addresses, contact and pin state, and receiver of every chosen
     * action.
     */
    private MoreActionListener listener;

    /**
     * Looked up in readArguments only to validate the account name; it stays null if the lookup
     * fails.
     */
    private UserAccountModel account;

    private ImageView logoView;
    private TextView senderView;
    private TextView subjectView;
    private View cancelView;

    private HListView actionList;
    private MenuAdapter actionAdapter;

    private ListView listView;
    private CacheUpdateRequest listAdapter;

    /**
     * Fills the header and both adapters for one mail; a null mail dismisses the dialog before any
     * view is touched.
     */
    private void bindData(MailDetailModel mailModel) {
        if (mailModel == null) {
            Logger2.verbose("MailMoreActionFragment", "bindData fail for mailModel is null");
            dismiss();
            return;
        }
        Resources resource = getResources();

        logoView.setImageDrawable(resource.getDrawable(AliMailMainInterface.getInterfaceImpl().getLauncherIcon()));

        // A null subject is shown as empty text, while a null sender leaves the sender view as
        // inflated.
        subjectView.setText(mailModel.subject != null ? mailModel.subject : "");
        if (mailModel.from != null) {
            senderView.setText(mailModel.from.getName());
        }

        // The icon row always holds reply and delete, giving two to five items: for example, a
        // mail with several recipients and an attachment, and canForward true, yields reply, reply
        // all, reply all with attachment, forward, delete.
        List<MenuItem2> items = new ArrayList<>();
        // 回复
        MenuItem2 replyItem = MenuItem2.ofIconTitle(21,
                UiResourceIds.more_reply_alimail, resource.getString(UiResourceIds.ui_more_action_reply));
        MenuItem2 replyAllItem = MenuItem2.ofIconTitle(22,
                UiResourceIds.more_reply_all_alimail, resource.getString(UiResourceIds.ui_more_action_reply_all));
        MenuItem2 replyAllAndAttachmentItem = MenuItem2.ofIconTitle(79,
                UiResourceIds.more_reply_all_alimail, resource.getString(UiResourceIds.ui_mail_reply_all_and_attachment));
        // 转发
        MenuItem2 forwardItem = MenuItem2.ofIconTitle(23,
                UiResourceIds.more_forward_alimail, resource.getString(UiResourceIds.ui_more_action_forward));
        // 删除
        MenuItem2 deleteItem = MenuItem2.ofIconTitle(0,
                UiResourceIds.more_delete_alimail, resource.getString(UiResourceIds.ui_mail_delete));

        items.add(replyItem);
        // Stays null when no listener is set; it is passed to UiUtilities as is, here and for
        // isSentByMe below.
        Set<String> ownerAddresses = null;
        if (listener != null) {
            ownerAddresses = listener.getOwnerAddresses(accountName);
        }
        if (UiUtilities.hasMultipleRecipients(accountName, ownerAddresses, mailModel)) {
            items.add(replyAllItem);
            if (mailModel.hasAttachment) {
                items.add(replyAllAndAttachmentItem);
            }
        }

        if (canForward) {
            items.add(forwardItem);
        }
        items.add(deleteItem);
        // The horizontal row is final at this point; the items built below only feed the vertical
        // list.
        actionAdapter.setItems(items);

        MenuItem2 markUnreadItem = MenuItem2.ofIconTitle(18,
                UiResourceIds.more_mark_as_unread_alimail, resource.getString(UiResourceIds.ui_mail_unread));
        MenuItem2 markReadItem = MenuItem2.ofIconTitle(17,
                UiResourceIds.more_mark_as_read_alimail, resource.getString(UiResourceIds.ui_mail_read));
        MenuItem2 flagItem = MenuItem2.ofIconTitle(80,
                UiResourceIds.more_mark_as_flag_alimail, resource.getString(UiResourceIds.ui_mail_add_contact));
        MenuItem2 cancelFlagItem = MenuItem2.ofIconTitle(81,
                UiResourceIds.more_mark_as_flag_alimail, resource.getString(UiResourceIds.ui_mail_cancel_add_contact));
        MenuItem2 moveItem = MenuItem2.ofIconTitle(19,
                UiResourceIds.more_move_alimail, resource.getString(UiResourceIds.ui_more_action_move));
        MenuItem2 shareItem = MenuItem2.ofIconTitle(72,
                UiResourceIds.more_share_alimail, resource.getString(UiResourceIds.ui_more_action_share));
        MenuItem2 importantItem = MenuItem2.ofIconTitle(20,
                UiResourceIds.more_mark_important_alimail, resource.getString(UiResourceIds.ui_more_action_mark_important));
        MenuItem2 pinItem = MenuItem2.ofIconTitle(74,
                UiResourceIds.more_pin_alimail, resource.getString(UiResourceIds.ui_mail_pin));

        // The pin, copy and translate items are the only ones in this method given a true tag.
        pinItem.setTag(true);
        MenuItem2 cancelImportantItem = MenuItem2.ofIconTitle(71,
                UiResourceIds.more_cancel_important_alimail, resource.getString(UiResourceIds.ui_mail_cancel_important));
        MenuItem2 markTag4Item = MenuItem2.ofIconTitle(70,
                UiResourceIds.more_mark_alimail, resource.getString(UiResourceIds.ui_mail_tag4));
        MenuItem2 copyItem = MenuItem2.ofIconTitle(2,
                UiResourceIds.more_copy_alimail, resource.getString(UiResourceIds.ui_mail_copy_detail));

        copyItem.setTag(true);
        MenuItem2 spamItem = MenuItem2.ofIconTitle(26,
                UiResourceIds.more_spam_alimail, resource.getString(UiResourceIds.ui_mail_move_to_spam));
        MenuItem2 notSpamItem = MenuItem2.ofIconTitle(65,
                UiResourceIds.more_spam_alimail, resource.getString(UiResourceIds.ui_mail_restoreto_spam));
        MenuItem2 translateItem = MenuItem2.ofIconTitle(7,
                UiResourceIds.more_translate_alimail, resource.getString(UiResourceIds.ui_mail_translate));

        translateItem.setTag(true);
        MenuItem2 unpinItem = MenuItem2.ofIconTitle(63,
                UiResourceIds.trans_unpin_alimail, resource.getString(UiResourceIds.ui_mail_unpin));
        MenuItem2 unpinItem2 = MenuItem2.ofIconTitle(64,
                UiResourceIds.another_unpin_alimail, resource.getString(UiResourceIds.ui_mail_unpin2));

        // When this is false the vertical list shrinks to the read toggle, move or important, and
        // a copy item with the disabled badge.
        boolean localAccount = MailUtils.isValidAccount(accountName);

        // Holds MenuItem2 entries plus one SingletonHolder divider, which is why list clicks check
        // the item type.
        List<Object> actionItems = new ArrayList<>();

        markUnreadItem.setBadgeCount(ResourceDrawables.mail_catalog_badge_background);
        markReadItem.setBadgeCount(ResourceDrawables.mail_catalog_badge_background);

        // Exactly one of the two read-state items is shown, offering the opposite of the mail's
        // current state.
        if (!mailModel.isRead) {
            actionItems.add(markReadItem);
        } else {
            actionItems.add(markUnreadItem);
        }

        // The contact item needs three things: this account check, the translation feature config,
        // and a listener reporting canAddContact; isContactAdded then chooses between its two
        // forms.
        if (localAccount) {
            if (GeneralFeatureConfigHelper.isTranslationEnable(accountName)) {
                // 添加联系人
                if (listener != null && listener.canAddContact(accountName)) {
                    if (listener.isContactAdded(accountName)) {
                        actionItems.add(cancelFlagItem);
                    } else {
                        actionItems.add(flagItem);
                    }
                }
            }

            // Flagged wins over marked important, so a mail that is both gets the share item and
            // neither of the others.
            if (MailSupport.isFlagged(accountName, mailModel)) {
                actionItems.add(shareItem);
            } else if (MailSupport.isMarkedImportant(accountName, mailModel)) {
                actionItems.add(importantItem);
            } else {
                actionItems.add(moveItem);
            }

            // Exactly one of these two items appears, chosen by the tag check.
            if (MailSupport.isMarkedTag11(accountName, mailModel)) {
                actionItems.add(cancelImportantItem);
            } else {
                actionItems.add(markTag4Item);
            }

            actionItems.add(pinItem);
        } else {
            // On this branch a flagged mail shows the important item instead of move, and share is
            // never offered.
            if (MailSupport.isFlagged(accountName, mailModel)) {
                actionItems.add(importantItem);
            } else {
                actionItems.add(moveItem);
            }
        }

        // 复制
        actionItems.add(copyItem);
        // Translate, spam and the pin toggle below are offered only on this branch; translate and
        // the pin toggle also need the mail to be sent by the owner.
        if (localAccount) {
            boolean sentByMe = UiUtilities.isSentByMe(accountName, ownerAddresses, mailModel);
            // 翻译
            if (sentByMe) {
                actionItems.add(translateItem);
            }

            // Both spam items get the disabled badge before the folder check, so whichever one is
            // added carries it.
            notSpamItem.setBadgeCount(ResourceDrawables.mail_catalog_badge_disable);
            spamItem.setBadgeCount(ResourceDrawables.mail_catalog_badge_disable);

            // 垃圾邮件
            if (FolderModel.isJunkFolder(mailModel.folderType)) {
                actionItems.add(notSpamItem);
            } else {
                actionItems.add(spamItem);
            }

            // The divider goes in only when a pin toggle follows it, so it never ends the list.
            if (sentByMe) {
                // 分隔线
                actionItems.add(new SingletonHolder());
                // 取消置顶
                unpinItem.setBadgeCount(ResourceDrawables.mail_catalog_badge_background_gray);
                unpinItem2.setBadgeCount(ResourceDrawables.mail_catalog_badge_background_gray);
                // Without a listener this falls back to the second unpin item.
                if (listener != null && listener.isPinned(accountName)) {
                    actionItems.add(unpinItem);
                } else {
                    actionItems.add(unpinItem2);
                }
            }
        } else {
            // 复制
            copyItem.setBadgeCount(ResourceDrawables.mail_catalog_badge_disable);
        }

        // Passed after all badges are set, so the adapter sees the final state of every item.
        listAdapter.setItems(actionItems);
    }

    /**
     * Called from onCreateView once the dialog exists; onStart later replaces the gravity with
     * bottom-right and may narrow the width to keyWidth.
     */
    private void setupWindow() {
        Window window = getDialog().getWindow();
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.BOTTOM;
        lp.windowAnimations = UiExtraResourceIds.mail_more_action_animations;
        window.setAttributes(lp);
        // The plain ColorDrawable is replaced by a transparent one on the next line, so the
        // layout's own background is all that is drawn.
        window.setBackgroundDrawable(new ColorDrawable());
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    /**
     * Returns true only when both names are non-empty and the data store returns an account; a
     * null bundle returns false at once.
     */
    private boolean readArguments() {
        Bundle arguments = getArguments();
        if (arguments == null) {
            return false;
        }
        accountName = arguments.getString("account_name");
        mailServerId = arguments.getString("mail_server_id");
        canForward = arguments.getBoolean("can_forward");
        keyWidth = arguments.getInt("key_width");
        // A failing lookup is logged and leaves account null, which makes this method return false
        // instead of throwing.
        try {
            account = FrameworkFacade.getDataStore().getUserAccount(accountName);
        } catch (Throwable e) {
            Logger2.errorWithThrowable("MailMoreActionFragment", e);
        }

        return !TextUtils.isEmpty(accountName)
                && !TextUtils.isEmpty(mailServerId) && account != null;
    }

    /**
     * Must run after initViews, since it attaches to actionList and listView, and after the
     * activity is known, since both adapters are built on it.
     */
    private void initAdapters() {
        actionAdapter = new MenuAdapter(activity, LayoutIds.mail_more_action_icon_desc_item);
        actionList.setAdapter(actionAdapter);

        listAdapter = new CacheUpdateRequest(activity);
        listView.setAdapter(listAdapter);

        // The mail is fetched from the listener by account name only; the mail server id is not
        // passed.
        if (listener != null) {
            bindData(listener.getMailDetail(accountName));
        }
    }

    /**
     * Runs in onActivityCreated, after initViews has assigned every view it touches.
     */
    private void bindListeners() {
        cancelView.setOnClickListener(this::onCancelClick);
        actionList.setOnItemClickListener((parent, view, position, id) ->
                MailMoreActionFragment.this.onHorizontalItemClick(parent, view, position, id));
        listView.setOnItemClickListener((android.widget.AdapterView<?> parent,
                                         View view, int position, long id) ->
                MailMoreActionFragment.this.onListItemClick(parent, view, position, id));
    }

    /**
     * The header is inflated separately from the dialog layout and attached to the list, so its
     * child views are looked up in headerView, not rootView.
     */
    private void initViews(View rootView) {
        listView = ViewUtils2.findView(rootView, ResourceIds.more_action_list);

        // A null parent means the header receives its layout parameters from the ListView when
        // added.
        View headerView = View.inflate(activity, LayoutIds.mail_more_action_header, null);

        logoView = ViewUtils2.findView(headerView, ResourceIds.more_action_logo);
        subjectView = ViewUtils2.findView(headerView, ResourceIds.more_action_subject);
        cancelView = ViewUtils2.findView(headerView, ResourceIds.more_action_cancel);
        senderView = ViewUtils2.findView(headerView, ResourceIds.more_action_sender);
        actionList = ViewUtils2.findView(headerView, ResourceIds.more_action_icons);
        // The icon row lives inside the list header, so it scrolls with the list. This header is
        // also why list click positions are offset; it is not selectable, so a tap on it is no item click.
        listView.addHeaderView(headerView, null, false);
    }

    /**
     * The icon row has no header, so the position indexes actionAdapter directly.
     */
    private void onHorizontalItemClick(AdapterView parent, View view, int position, long id) {
        if (listener != null) {
            listener.onActionClick(actionAdapter.getItem(position));
        }
        dismiss();
    }

    /**
     * Dismisses on every tap, including the divider, which reports nothing to the listener.
     */
    private void onListItemClick(android.widget.AdapterView<?> parent,
                                 View view, int position, long id) {
        if (listener != null) {
            // Subtracts the header count: with one header, a tap at list position 1 reads adapter
            // item 0.
            Object actionItem = listAdapter.getItem(position - listView.getHeaderViewsCount());
            if (actionItem instanceof MenuItem2) {
                listener.onActionClick((MenuItem2) actionItem);
            }
        }
        dismiss();
    }

    /**
     * Packs the values into the fragment arguments so they survive recreation; readArguments reads
     * them back under the same keys.
     */
    public static MailMoreActionFragment newInstance(String accountName,
                                                     String mailServerId, boolean canForward, int keyWidth) {
        Bundle arguments = new Bundle();
        arguments.putString("account_name", accountName);
        arguments.putString("mail_server_id", mailServerId);
        arguments.putBoolean("can_forward", canForward);
        arguments.putInt("key_width", keyWidth);
        MailMoreActionFragment f = new MailMoreActionFragment();
        f.setArguments(arguments);
        return f;
    }

    /**
     * Writes a boolean field declared on the direct superclass by name; a missing field throws
     * NoSuchFieldException, which show catches.
     */
    private void setSuperBooleanField(String field, boolean value)
            throws NoSuchFieldException, IllegalAccessException {
        Class superClass = getClass().getSuperclass();
        Field superField = superClass.getDeclaredField(field);
        superField.setAccessible(true);
        superField.set(this, new Boolean(value));
    }

    /**
     * Any throwable from the superclass dismiss is logged and swallowed, so calls from onCreate,
     * bindData and the click handlers cannot crash the host.
     */
    @Override
    public void dismiss() {
        try {
            super.dismiss();
        } catch (Throwable e) {
            Logger2.errorWithThrowable("MailMoreActionFragment", e);
        }
    }

    /**
     * Listeners and adapters are set here, after onCreateView has built the views, so bindData can
     * write into them.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        bindListeners();
        initAdapters();
    }

    /**
     * Invalid arguments or a finishing activity dismiss the fragment at once, before any view is
     * created.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        activity = getActivity();
        if (!readArguments() || ViewUtils2.isActivityFinished(activity)) {
            dismiss();
            return;
        }
    }

    /**
     * Window feature, outside-touch cancel and transparent background are set on the dialog before
     * its content view is inflated and returned.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().setCanceledOnTouchOutside(true);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        View contentView = inflater.inflate(LayoutIds.mail_more_action_dialog, null);
        initViews(contentView);
        setupWindow();
        return contentView;
    }

    /**
     * The window already exists here, so these settings override those from setupWindow: gravity
     * becomes bottom-right and the dim behind the dialog is removed.
     */
    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog().getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM | Gravity.RIGHT);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            // remove background dim
            WindowManager.LayoutParams params = window.getAttributes();
            params.dimAmount = 0.0f;
            window.setAttributes(params);

            // With keyWidth of, say, 600, the window is 600 pixels wide and, by the gravity above,
            // sits against the bottom-right edge.
            if (keyWidth > 0) {
                window.setLayout(keyWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
        }
    }

    /**
     * Sets the superclass flags through reflection, then adds the fragment with
     * commitAllowingStateLoss, so showing after the host saved its state does not throw.
     */
    @Override
    public void show(FragmentManager manager, String tag) {
        try {
            setSuperBooleanField("mDismissed", false);
            setSuperBooleanField("mShownByMe", true);
            FragmentTransaction ft = manager.beginTransaction();
            ft.add(this, tag);
            ft.commitAllowingStateLoss();
        } catch (Throwable e) {
            // Reached when either reflective write or the commit fails; the standard show is used
            // instead.
            super.show(manager, tag);
        }
    }

    private void onCancelClick(View view) {
        dismiss();
    }

    /**
     * Must be called before onActivityCreated for the menus to be filled.
     */
    public void setListener(MoreActionListener listener) {
        this.listener = listener;
    }

    /**
     * All queries take the account name; only getMailDetail and getOwnerAddresses feed data, the
     * rest answer yes or no.
     */
    interface MoreActionListener {
        boolean canAddContact(String accountName);

        boolean isContactAdded(String accountName);

        /**
         * Receives the chosen MenuItem2 from either the icon row or the list, just before the
         * dialog dismisses.
         */
        void onActionClick(MenuItem2 action);

        /**
         * A null result makes bindData dismiss the dialog.
         */
        MailDetailModel getMailDetail(String accountName);

        Set<String> getOwnerAddresses(String accountName);

        boolean isPinned(String accountName);
    }

}
