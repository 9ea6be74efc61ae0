/*
 * Declares a keyword search over recipient lookup entries whose result list goes to an SDKListener
 * callback.
 */
package com.alibaba.alimei.sdk.api;

import com.alibaba.alimei.framework.SDKListener;
import com.alibaba.alimei.sdk.db.lookup.entry.RecipientLookup;

import java.util.List;

public interface LookupApi {

    void blurredQuery(final String keyword, final int pageSize, SDKListener<List<RecipientLookup>> listener);
}
