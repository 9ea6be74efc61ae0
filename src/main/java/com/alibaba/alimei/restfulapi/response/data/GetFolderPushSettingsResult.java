package com.alibaba.alimei.restfulapi.response.data;

import com.alibaba.alimei.restfulapi.request.data.SetPushFoldersRequestData;

import java.util.List;

/**
 * The account's push settings as the server holds them (the same shape as the request that sets
 * them).
 */
public class GetFolderPushSettingsResult {
    private boolean accountSwitch;
    private List<SetPushFoldersRequestData.FolderPushSetting> subscribeList;

    public boolean isAccountSwitch() {
        return accountSwitch;
    }

    public List<SetPushFoldersRequestData.FolderPushSetting> getSubscribeList() {
        return subscribeList;
    }
}
