package com.alibaba.alimei.sdk.model;

/**
 * The folders a new-mail push named, each flagged hasNewMail, posted to the observers of this
 * class after the push's syncs are queued.
 */
public class FolderGroupPushModel extends FolderGroupModel {

    public FolderGroupPushModel(long accountId, String accountName) {
        super(accountId, accountName);
    }
}
