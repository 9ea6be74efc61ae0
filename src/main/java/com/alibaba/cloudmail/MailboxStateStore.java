package com.alibaba.cloudmail;

import android.content.Context;

import java.util.HashSet;
import java.util.Set;

/**
 * Which accounts are syncing now: the sync marks an account syncing when it starts and idle when
 * it ends (through the account service).
 */
public final class MailboxStateStore {
    private static MailboxStateStore instance;
    private final Set<Long> syncing = new HashSet<Long>();

    private MailboxStateStore() {
    }

    public static synchronized MailboxStateStore getInstance(Context context) {
        if (instance == null) {
            instance = new MailboxStateStore();
        }
        return instance;
    }

    public synchronized void markSyncing(long accountId) {
        syncing.add(accountId);
    }

    public synchronized void markIdle(long accountId) {
        syncing.remove(accountId);
    }

    public synchronized boolean isSyncing(long accountId) {
        return syncing.contains(accountId);
    }
}
