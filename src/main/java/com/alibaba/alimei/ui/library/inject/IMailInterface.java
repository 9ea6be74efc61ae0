/*
 * Host hooks for handling URLs and opening files, each returning a boolean, and for reporting a
 * change in an account's unread count.
 */
package com.alibaba.alimei.ui.library.inject;

import android.content.Context;

public interface IMailInterface {

    boolean handleUrlJump(Context context, String url);

    //打开文件
    boolean openFile(Context context,String filePath,String suffix);

    /**
     * 未读邮件数量改变
     * @param accountName
     * @param unreadCount
     */
    void onUnreadCountChanged(String accountName, int unreadCount);
}
