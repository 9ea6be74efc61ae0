/*
 * Declares account-level operations, namely resetting data, counting new mail, checking mail
 * bodies and storing or reading IMAP configuration, each reporting through a callback rather than
 * a return value.
 */
package com.alibaba.alimei.sdk.api;

import com.alibaba.alimei.restfulapi.response.data.imap.ImapConfigInfo;
import com.alibaba.alimei.sdk.model.NewMailNumModel;

import com.alibaba.alimei.framework.ResultCallback;

import app.account.api.Callback2;

import java.util.Map;

public interface AccountAdditionalApi {
    void resetData(String accountName,final Callback2<Boolean> callback);
    void queryNewMailCount(final Callback2<Map<String, NewMailNumModel>> callback);
    /**
     * IMAP settings travel as separate positional arguments, so the two ints (port, type) and
     * three flags must stay in this order.
     */
    void saveImapConfigInfo(String email , String imapServer ,int imapPort ,boolean imapOpenssl, String imapPassword ,int imapType,boolean isFirst,
            ResultCallback<Boolean> callback);
    void checkMailBodyMultiple(final ResultCallback<Boolean> callback);
    void getImapConfigInfo(String accountName, final Callback2<ImapConfigInfo> callback);
}
