/*
 * Tells whether a domain or a set of addresses falls in an external area for an account, and gives
 * a warning level for an account id.
 */
package com.alibaba.alimei.sdk.api;

import com.alibaba.alimei.framework.ResultCallback;
import com.alibaba.alimei.sdk.model.AddressModel;

import java.util.List;

public interface ContactAdditionalApi {

    void hasExternalArea(String accountName,
                         String domain,
                         ResultCallback<Boolean> callback);

    void hasExternalArea(String accountName,
                         List<AddressModel> addressModels,
                         ResultCallback<Boolean> callback);

    /**
     * whether a address is included in external domain
     */
    boolean isExernalArea(long accountId, String address);

    /**
     * Unlike the hasExternalArea overloads, which report through a callback, isExernalArea and
     * isExternalArea return the answer directly. The first is keyed by account id and this one by
     * account name.
     */
    boolean isExternalArea(String accountName, String address);

    int getWaringLevel(long accountId);

}
