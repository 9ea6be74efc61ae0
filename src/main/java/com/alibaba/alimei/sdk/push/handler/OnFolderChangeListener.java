package com.alibaba.alimei.sdk.push.handler;

/**
 * Told of a push for a contact folder (contacts, recent contacts, blacklist, personal info), by
 * its server folder type.
 */
public interface OnFolderChangeListener {

    void onFolderChanged(int folderType, String accountName);
}
