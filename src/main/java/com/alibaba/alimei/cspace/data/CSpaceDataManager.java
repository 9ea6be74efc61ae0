/*
 * Hands out one manager per account name, created on first request and kept in a static map for
 * the life of the process.
 */
package com.alibaba.alimei.cspace.data;

import java.util.HashMap;
import java.util.Map;

/**
 * The cloud-space data of one account: one instance an account name.
 */
public class CSpaceDataManager {

    private static final Map<String, CSpaceDataManager> INSTANCES = new HashMap<String, CSpaceDataManager>();

    private final String accountName;

    private CSpaceDataManager(String accountName) {
        this.accountName = accountName;
    }

    /**
     * Synchronized so that concurrent first calls for one account name share a single instance.
     */
    public static synchronized CSpaceDataManager getInstance(String accountName) {
        CSpaceDataManager manager = INSTANCES.get(accountName);
        if (manager == null) {
            manager = new CSpaceDataManager(accountName);
            INSTANCES.put(accountName, manager);
        }
        return manager;
    }
}
