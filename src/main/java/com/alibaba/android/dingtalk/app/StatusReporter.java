package com.alibaba.android.dingtalk.app;

/**
 * The pad container's view of the app state, fed by StatusReportFragment: whether a hosted page
 * is in the foreground and whether its host has saved its state.
 */
public final class StatusReporter {

    public static final StatusReporter INSTANCE = new StatusReporter();

    private volatile boolean foreground;
    private volatile boolean stateSaved;

    private StatusReporter() {
    }

    public void setForeground(boolean foreground) {
        this.foreground = foreground;
    }

    public void setStateSaved(boolean stateSaved) {
        this.stateSaved = stateSaved;
    }
}
