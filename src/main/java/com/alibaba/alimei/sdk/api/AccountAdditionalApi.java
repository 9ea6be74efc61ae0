package com.alibaba.alimei.sdk.api;

import com.alibaba.alimei.restfulapi.response.data.imap.ImapConfigInfo;
import com.alibaba.alimei.sdk.model.NewMailNumModel;

import com.alibaba.alimei.framework.ResultCallback;

import java.util.Map;

public interface AccountAdditionalApi {
    void resetData(String accountName,final ResultCallback<Boolean> callback);
    void queryNewMailCount(final ResultCallback<Map<String, NewMailNumModel>> callback);
    /**
     * Every parameter is positional: imapPort and imapType are both int, and imapOpenssl and
     * isFirst are both boolean, so swapping either pair still compiles.
     */
    void saveImapConfigInfo(String email , String imapServer ,int imapPort ,boolean imapOpenssl, String imapPassword ,int imapType,boolean isFirst,
            ResultCallback<Boolean> callback);
    void checkMailBodyMultiple(final ResultCallback<Boolean> callback);
    void getImapConfigInfo(String accountName, final ResultCallback<ImapConfigInfo> callback);
}
