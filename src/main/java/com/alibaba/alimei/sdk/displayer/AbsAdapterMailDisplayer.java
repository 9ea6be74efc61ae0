package com.alibaba.alimei.sdk.displayer;

import com.alibaba.alimei.framework.displayer.Displayer;
import com.alibaba.alimei.framework.model.AbsBaseModel;
import com.alibaba.alimei.sdk.model.FolderModel;
import com.alibaba.alimei.sdk.model.MailSnippetModel;

import java.util.List;

import app.account.api.Callback2;
import app.account.api.Callback2.Singleton;

/**
 * The mail list of one account as the list screens use it, whatever its layout: one folder (or
 * tag) at a time, refreshed from the server, paged into history, with its filtered views. The
 * default (conversation), tiled and proxy displayers implement it.
 */
public abstract class AbsAdapterMailDisplayer extends Displayer<MailSnippetModel> {

    protected AbsAdapterMailDisplayer(String accountName) {
        super(accountName);
    }

    public abstract void switchToFolder(AbsBaseModel folderModel);

    public abstract void switchToFolder(AbsBaseModel folderModel, boolean forceRefresh);

    public abstract FolderModel getCurrentFolder();

    public abstract void refreshMail();

    public abstract boolean hasMoreHistoryMail();

    public abstract void loadMoreHistoryMail(Callback2<Singleton> callback);

    public abstract void changeAllReadStatus(boolean read, Callback2<Singleton> callback);

    public abstract List<MailSnippetModel> getConversationMailList(String conversationId);

    public abstract List<MailSnippetModel> getTagList(String tagId);

    public abstract List<MailSnippetModel> getAttachmentList();

    public abstract List<MailSnippetModel> getUnreadList();
}
