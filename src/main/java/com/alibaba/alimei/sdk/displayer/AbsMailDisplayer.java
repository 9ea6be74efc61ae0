/*
 * Abstract base for one account's mail list display. It stores the current folder and a display
 * mode, and forwards single lookups to that account's mail and folder APIs through MailFacade.
 * Results come back through Callback2 except for queryAttchmentByContentUri, which returns
 * directly. Subclasses supply the list operations declared abstract here: tags, flags, moves,
 * navigation and paging. getObserver builds a listener that hands each MailGroupModel update to
 * handleMailGroup, but only once mCurrentFolder is set. downloadMailContent starts one content
 * download per snippet.
 */
package com.alibaba.alimei.sdk.displayer;

import android.content.Context;
import android.net.Uri;

import com.alibaba.alimei.framework.datasource.DataGroupModel;
import com.alibaba.alimei.framework.displayer.Displayer;
import com.alibaba.alimei.sdk.MailContentDownloadService;
import com.alibaba.alimei.sdk.displayer.filter.ISessionFilter;
import com.alibaba.alimei.sdk.model.AttachmentModel;
import com.alibaba.alimei.sdk.model.FolderModel;
import com.alibaba.alimei.sdk.model.MailDetailModel;
import com.alibaba.alimei.sdk.model.MailGroupModel;
import com.alibaba.alimei.sdk.model.MailSnippetModel;
import com.android.alibaba.ip.runtime.AndroidInstantRuntime;
import com.android.alibaba.ip.runtime.IpChange;

import app.account.api.AccountChangeListener;
import app.account.api.Callback2;
import app.account.api.Callback2.Singleton;

import java.util.List;

import app.account4.MailFacade;

public abstract class AbsMailDisplayer extends Displayer<MailSnippetModel> {
    /**
     * Each method below first asks AndroidInstantRuntime.support whether this field handles its
     * id. If it does, the method passes this and its arguments to ipc$dispatch, returns that
     * result and skips its own body.
     */
    private static transient IpChange $ipChange;

    /**
     * setMailDisplayerType stores one of these in mDisplayerType; nothing in this class reads it
     * back.
     */
    public enum MailDisplayerType {
        NormarType,
        DividerType
    }

    /**
     * Nothing in this class assigns this field; getObserver builds a fresh listener instead of
     * filling it.
     */
    protected AccountChangeListener mContentObserver;
    /**
     * getCurrentFolder returns this as is. The getObserver listener ignores mail-group updates
     * while it is null. It is not assigned in this class.
     */
    protected FolderModel mCurrentFolder;
    protected MailDisplayerType mDisplayerType;

    public abstract void addMailTag(boolean z, String str, Callback2<Singleton> callback2, String... strArr);

    public abstract void changeCalendarStatus(String str, String str2, int i, Callback2<Singleton> callback2);

    public abstract void changeMailFavorite(boolean z, boolean z2, Callback2<Singleton> callback2, String... strArr);

    public abstract void changeMailReadStatus(boolean z, boolean z2, Callback2<Singleton> callback2, String... strArr);

    public abstract void changeMailReminder(boolean z, boolean z2, Callback2<Singleton> callback2, String... strArr);

    public abstract void deleteMailByServerId(boolean z, Callback2<Singleton> callback2, String... strArr);

    public abstract MailConversationObject getConversation(String str);

    public abstract List<MailSnippetModel> getConversationMailList(String str);

    public abstract MailSnippetModel getNextMail(MailSnippetModel mailSnippetModel);

    public abstract MailSnippetModel getPreviousMail(MailSnippetModel mailSnippetModel);

    public abstract List<MailSnippetModel> getUnreadMailList();

    /**
     * Its only caller in this class is the getObserver listener, which passes a MailGroupModel and
     * calls it only while mCurrentFolder is non-null.
     */
    protected abstract void handleMailGroup(MailGroupModel mailGroupModel);

    public abstract List<MailSnippetModel> loadMailsWithTag(String str);

    public abstract void loadMoreHistoryMail(Callback2<Singleton> callback2);

    public abstract void moveMailToNewFolder(boolean z, FolderModel folderModel, Callback2<Singleton> callback2, String... strArr);

    public abstract void refreshMail();

    public abstract void removeMailTag(boolean z, String str, Callback2<Singleton> callback2, String... strArr);

    public abstract void setSessionFilter(ISessionFilter iSessionFilter);

    public abstract void switchToFolder(FolderModel folderModel, boolean z);

    /**
     * The constructor is package-private, so only classes in this package can extend
     * AbsMailDisplayer. Each forwarding method below uses the inherited mAccountName to pick the
     * account's API.
     */
    AbsMailDisplayer(String accountName) {
        super(accountName);
    }

    public FolderModel getCurrentFolder() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "78448322")) {
            return (FolderModel) ipChange.ipc$dispatch("78448322", new Object[]{this});
        }
        return this.mCurrentFolder;
    }

    /**
     * offset goes unchanged to queryLocalMails, and the list reaches the caller only through
     * callback.
     */
    public void queryLocalMail(int offset, Callback2<List<MailDetailModel>> callback) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "451968763")) {
            ipChange.ipc$dispatch("451968763", new Object[]{this, Integer.valueOf(offset), callback});
            return;
        }
        MailFacade.getMailApi(this.mAccountName).queryLocalMails(offset, callback);
    }

    /**
     * Asks the server for one mail's HTML body by server id; the string is delivered through
     * callback.
     */
    public void queryMailHtmlBodyFromServer(String serverId, Callback2<String> callback) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-1962511047")) {
            ipChange.ipc$dispatch("-1962511047", new Object[]{this, serverId, callback});
            return;
        }
        MailFacade.getMailApi(this.mAccountName).loadMailHtmlBodyFromServer(serverId, callback);
    }

    /**
     * Looks up a search-result mail on the server by its server id rather than reading local
     * storage.
     */
    public void querySearchMailFromServer(String serverId, Callback2<MailDetailModel> callback) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-876673442")) {
            ipChange.ipc$dispatch("-876673442", new Object[]{this, serverId, callback});
            return;
        }
        MailFacade.getMailApi(this.mAccountName).loadSearchMailFromServer(serverId, callback);
    }

    public void queryAllUnloadedMails(Callback2<List<MailDetailModel>> callback) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-1802411101")) {
            ipChange.ipc$dispatch("-1802411101", new Object[]{this, callback});
            return;
        }
        MailFacade.getMailApi(this.mAccountName).queryAllUnloadedMails(callback);
    }

    /**
     * Uses the folder API, not the mail API, to find the folder holding the mail with this server
     * id.
     */
    public void loadFolderFromLocal(String mailServerId, Callback2<FolderModel> callback) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "1044094405")) {
            ipChange.ipc$dispatch("1044094405", new Object[]{this, mailServerId, callback});
            return;
        }
        MailFacade.getFolderApi(this.mAccountName).queryFolderByMailServerId(mailServerId, callback);
    }

    /**
     * Each call builds a new listener instance, so repeated calls never return the same object.
     */
    protected AccountChangeListener getObserver() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-1291938938")) {
            return (AccountChangeListener) ipChange.ipc$dispatch("-1291938938", new Object[]{this});
        }
        return new AccountChangeListener() {
            private static transient IpChange $ipChange;

            @Override
            public void onChanged(Class<? extends DataGroupModel> dataGroupClass, DataGroupModel dataGroup) {
                IpChange ipChange = $ipChange;
                if (AndroidInstantRuntime.support(ipChange, "-2098877561")) {
                    ipChange.ipc$dispatch("-2098877561", new Object[]{this, dataGroupClass, dataGroup});
                } else if (AbsMailDisplayer.this.mCurrentFolder != null && (dataGroup instanceof MailGroupModel)) {
                    AbsMailDisplayer.this.handleMailGroup((MailGroupModel) dataGroup);
                }
            }
        };
    }

    public void updateMailReadTimestamp(Callback2<Singleton> callback, String serverId) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "321649938")) {
            ipChange.ipc$dispatch("321649938", new Object[]{this, callback, serverId});
            return;
        }
        // The stamp is the device clock in milliseconds at the moment of the call.
        MailFacade.getMailApi(this.mAccountName).changeMailReadTimestamp(callback, serverId, System.currentTimeMillis());
    }

    /**
     * This overload finds the detail by server id; the next one finds it by a content Uri and also
     * passes a Context.
     */
    public void loadMailDetailFromLocal(String mailServerId, Callback2<MailDetailModel> callback) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-249854401")) {
            ipChange.ipc$dispatch("-249854401", new Object[]{this, mailServerId, callback});
            return;
        }
        MailFacade.getMailApi(this.mAccountName).queryMailDetail(mailServerId, false, callback);
    }

    public void loadMailDetailFromLocal(Context context, Uri mailAttachmentUri, Callback2<MailDetailModel> callback) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-2407244")) {
            ipChange.ipc$dispatch("-2407244", new Object[]{this, context, mailAttachmentUri, callback});
            return;
        }
        MailFacade.getMailApi(this.mAccountName).queryMailDetail(context, mailAttachmentUri, callback);
    }

    /**
     * This runs synchronously: the AttachmentModel is returned on the calling thread instead of
     * through a callback.
     */
    public AttachmentModel queryAttchmentByContentUri(String uri) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "1085048226")) {
            return (AttachmentModel) ipChange.ipc$dispatch("1085048226", new Object[]{this, uri});
        }
        return MailFacade.getMailApi(this.mAccountName).queryAttachmentByContentUri(uri);
    }

    /**
     * Only stores the mode. Whatever reads mDisplayerType decides its effect.
     */
    public void setMailDisplayerType(MailDisplayerType displayerType) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-116150882")) {
            ipChange.ipc$dispatch("-116150882", new Object[]{this, displayerType});
        } else {
            this.mDisplayerType = displayerType;
        }
    }

    /**
     * Synchronized on this instance, so overlapping calls start their downloads one batch after
     * another. A null list does nothing, an empty list starts nothing, and a snippet listed twice
     * gets two startDownload calls.
     */
    protected synchronized void downloadMailContent(List<MailSnippetModel> mailList) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "930014514")) {
            ipChange.ipc$dispatch("930014514", new Object[]{this, mailList});
        } else if (mailList != null) {
            for (MailSnippetModel item : mailList) {
                // The context comes from MailFacade, so callers do not supply one.
                MailContentDownloadService.startDownload(MailFacade.getContext(), item);
            }
        }
    }
}
