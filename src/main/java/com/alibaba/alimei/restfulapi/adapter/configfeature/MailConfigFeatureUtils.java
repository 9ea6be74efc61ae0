package com.alibaba.alimei.restfulapi.adapter.configfeature;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * The accounts whose feature config is being fetched from the server right now.
 */
public final class MailConfigFeatureUtils {

    private static final Set<String> FETCHING = Collections.synchronizedSet(new HashSet<String>());

    private MailConfigFeatureUtils() {
    }

    public static void setFetching(String accountName) {
        FETCHING.add(accountName);
    }

    public static void setFinished(String accountName) {
        FETCHING.remove(accountName);
    }
}
