package com.alibaba.alimei.sdk.model;

import java.util.HashMap;

/**
 * The account's push settings: the account-wide switch and, per folder server id, whether new
 * mail of that folder is pushed.
 */
public class FolderPushSettingModel {
    private boolean accountSwitch;
    private HashMap<String, Boolean> folderSubscribleMap;

    public boolean isAccountSwitch() {
        return accountSwitch;
    }

    public void setAccountSwitch(boolean accountSwitch) {
        this.accountSwitch = accountSwitch;
    }

    public HashMap<String, Boolean> getFolderSubscribleMap() {
        return folderSubscribleMap;
    }

    public void setFolderSubscribleMap(HashMap<String, Boolean> folderSubscribleMap) {
        this.folderSubscribleMap = folderSubscribleMap;
    }
}
