/*
 * Request body listing per-folder push settings plus an account-wide switch, serialized through
 * the inherited toJson.
 */
package com.alibaba.alimei.restfulapi.request.data;

import java.util.ArrayList;
import java.util.List;

public class SetPushFoldersRequestData extends RestfulBaseRequestData {

    public List<FolderPushSetting> subscribeList = new ArrayList<FolderPushSetting>();
    public boolean accountSwitch = true;

    public SetPushFoldersRequestData(List<FolderPushSetting> subscribeList, boolean accountSwitch) {
        // A null list keeps the empty default; a non-null one is stored by reference, not copied.
        if (subscribeList != null) {
            this.subscribeList = subscribeList;
        }
        this.accountSwitch = accountSwitch;
    }

    public List<FolderPushSetting> getSubscribeList() {
        return subscribeList;
    }

    public boolean isAccountSwitch() {
        return accountSwitch;
    }

    public void setAccountSwitch(boolean accountSwitch) {
        this.accountSwitch = accountSwitch;
    }

    public void setSubscribeList(List<FolderPushSetting> subscribeList) {
        this.subscribeList = subscribeList;
    }

    /**
     * Has no toJson of its own; it is serialized as part of subscribeList.
     */
    public static class FolderPushSetting {
        public String folderId;
        public boolean isSubscribe;
    }
}
