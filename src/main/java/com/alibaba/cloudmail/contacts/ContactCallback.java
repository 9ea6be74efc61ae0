package com.alibaba.cloudmail.contacts;

/**
 * What ContactController tells of a contacts sync or save; each step does nothing unless overridden.
 * onSyncResult carries a save's outcome with the text to show.
 */
public abstract class ContactCallback {
    public void onResult(String msg) {
    }

    public void onSyncResult(String msg, boolean success) {
    }

    public void onSyncSuccess() {
    }

    public void onSyncFailure() {
    }

    public void onContactKeyUpdated(String key) {
    }
}
