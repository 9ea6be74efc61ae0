/*
 * Holds three mutable integer settings for mail sync: window size, filter (support) type and
 * summary size, each read and written through its own getter and setter. The shared DefaultConfig
 * instance starts with 20, 2 and 50. Every accessor first checks AndroidInstantRuntime for a patch
 * registered under its key and dispatches to $ipChange when one exists.
 */
package com.alibaba.alimei.sdk.model;

import com.android.alibaba.ip.runtime.AndroidInstantRuntime;
import com.android.alibaba.ip.runtime.IpChange;

/**
 * Email sync, the configuration item
 */
public class MailSyncConfig {
    // Instant-run patch hook
    private static transient IpChange $ipChange;

    /**
     * Public, static and not final: all callers share this one mutable instance, so a setter
     * called on it changes the values every other user of DefaultConfig sees, and the field itself
     * can be reassigned.
     */
    public static MailSyncConfig DefaultConfig = new MailSyncConfig();

    /**
     * Sync window size, default: 20
     */
    private int windowSize = 20;
    /**
     * Mail filter type, default: 2
     */
    private int supportType = 2;

    /**
     * Summary size, default: 50
     */
    private int summarySize = 50;

    /**
     * Its value of 0 differs from supportType's starting value of 2, so the two cannot be swapped
     * without changing the default behaviour.
     */
    public static final int filterTypeDefault = 0;

    public int getSummarySize() {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "2014823517")) {
            return ((Integer) change.ipc$dispatch("2014823517", new Object[]{this})).intValue();
        }
        return summarySize;
    }

    public int getSupportType() {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "-232786373")) {
            return ((Integer) change.ipc$dispatch("-232786373", new Object[]{this})).intValue();
        }
        return supportType;
    }

    public int getWindowSize() {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "-1509662949")) {
            return ((Integer) change.ipc$dispatch("-1509662949", new Object[]{this})).intValue();
        }
        return windowSize;
    }

    /**
     * The setters do no range checking: any int, including zero or a negative number, is stored as
     * given.
     */
    public void setSummarySize(int summarySize) {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "-1044916915")) {
            change.ipc$dispatch("-1044916915", new Object[]{this, summarySize});
            // Returning right after dispatch keeps the local assignment from running as well, so a
            // patched setter fully replaces this body.
            return;
        }
        this.summarySize = summarySize;
    }

    public void setSupportType(int supportType) {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "-2001346769")) {
            change.ipc$dispatch("-2001346769", new Object[]{this, supportType});
            return;
        }
        this.supportType = supportType;
    }

    public void setWindowSize(int windowSize) {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "-495034137")) {
            change.ipc$dispatch("-495034137", new Object[]{this, windowSize});
            return;
        }
        this.windowSize = windowSize;
    }

}
