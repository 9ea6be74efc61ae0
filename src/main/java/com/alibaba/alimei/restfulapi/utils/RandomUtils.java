package com.alibaba.alimei.restfulapi.utils;

import java.util.UUID;

public final class RandomUtils {

    private RandomUtils() {
    }

    /**
     * A fresh random id for one request (fingerprints, attachment ids): 32 hex characters.
     */
    public static String generateRpcUUid() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
