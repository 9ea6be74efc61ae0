package com.alibaba.alimei.sdk.displayer;

import com.alibaba.alimei.sdk.model.FolderModel;

/**
 * Which folders the conversation view applies to: the inbox and the user's own mail folders
 * show their mails as conversations; the sent folder's mails join those conversations too.
 */
public class MailDisplayerRuler {

    public static boolean isSessionable(FolderModel folder) {
        return folder != null && (folder.isInboxFolder() || folder.isCustomMailFolder());
    }

    public static boolean isAggregationable(FolderModel folder) {
        return isSessionable(folder) || (folder != null && folder.isSendFolder());
    }
}
