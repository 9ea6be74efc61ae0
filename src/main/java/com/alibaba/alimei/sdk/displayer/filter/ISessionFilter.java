package com.alibaba.alimei.sdk.displayer.filter;

import com.alibaba.alimei.sdk.model.FolderModel;

/**
 * Decides for a mail list displayer which folders show their mails grouped as conversations.
 */
public interface ISessionFilter {
    boolean isSessionable(FolderModel folder);
}
