package com.alibaba.alimei.restfulapi.response.data;

import java.util.List;

/**
 * Answer to a push settings change: the result of the account switch and one result per folder.
 */
public class SetFolderPushSettingsResult {
    public SetFolderPushResult accountSwitch;
    public List<SetFolderPushResult> subcribeResultList;

    public static class SetFolderPushResult {
        public String folderId;
        public int errorCode;
        public String errorMsg;

        /** A result without an error code succeeded. */
        public boolean isSuccess() {
            return errorCode == 0;
        }
    }
}
