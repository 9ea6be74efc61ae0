package com.alibaba.alimei.sdk.displayer;

import com.alibaba.alimei.framework.ResultCallback;
import com.alibaba.alimei.framework.displayer.Displayer;
import com.alibaba.alimei.sdk.model.FolderModel;
import com.alibaba.alimei.sdk.model.MailSnippetModel;

import java.util.List;

/**
 * Contract for displayers that present an account's mails as a list of MailSnippetModel rows, with
 * folder switching, history paging and filtered views of the current folder.
 */
public abstract class AbsMailAdapterDisplayer extends Displayer<MailSnippetModel> {
    /**
     * constructor
     *
     * @param accountName accountName
     */
    protected AbsMailAdapterDisplayer(String accountName) {
        // The account name goes to Displayer unchanged; subclasses read it and may overwrite it as
        // mAccountName.
        super(accountName);
    }

    /**
     * switch current folder of mail
     *
     * @param mailFolder mail folder
     * @param shouldRefresh shouldRefresh
     **/
    public abstract void switchToFolder(FolderModel mailFolder, boolean shouldRefresh);

    /**
     * switch current folder of mail
     *
     * @param mailFolder mail folder
     **/
    public abstract void switchToFolder(FolderModel mailFolder);

    /**
     * refresh mails
     *
     **/
    public abstract void refreshMail();

    /**
     * load more mail
     *
     **/
    public abstract void loadMoreHistoryMail(ResultCallback<ResultCallback.OperationStatus> listener);

    /**
     * query whether have more mail
     *
     **/
    public abstract boolean hasMoreHistoryMail();

    /**
     * get current folder
     *
     **/
    public abstract FolderModel getCurrentFolder();

    /**
     * get the unread mail list
     *
     **/
    public abstract List<MailSnippetModel> getUnreadList();

    /**
     * get the important mail list
     *
     **/
    public abstract List<MailSnippetModel> getImportantList();

    /**
     * get the mail list of a conversation
     *
     **/
    public abstract List<MailSnippetModel> getConversationMailList(String conversationId);
    /**
     * get the attachment mail list
     *
     **/
    public abstract List<MailSnippetModel> getAttachmentList();

    /**
     * mark all mails as read and unread
     *
     **/
    public abstract void changeAllReadStatus(boolean isRead, ResultCallback<ResultCallback.OperationStatus> listener);
}
