/*
 * Handles incremental folder-change pushes by building a task command through PushDataCommand and
 * running it. A null push does nothing, and when no command can be built the push is only logged
 * and dropped.
 */
package com.alibaba.alimei.sdk.push.handler;

import android.content.Context;

import com.alibaba.alimei.framework.task.AbstractTaskCommand;
import com.alibaba.alimei.framework.utils.SDKLogger;
import com.alibaba.alimei.sdk.push.data.ChangedFolders;
import com.alibaba.alimei.sdk.task.cmmd.PushDataCommand;

public class ChangedFolderHandler implements PushHandler<ChangedFolders> {
    @Override
    public void handlePushResult(Context context, String accountName, ChangedFolders data) {
        if (data == null) {
            return;
        }

        AbstractTaskCommand commnad = PushDataCommand.buildPushCommand(accountName, data);
        if (commnad != null) {
            commnad.executeCommand();
        }else {
            SDKLogger.i("ChangedFolderHandler ignore ChangedFolderHandler data, command is null");
        }
    }
}
