/*
 * Controller that posts nothing: showNotification ignores its input. It passes false to the base
 * constructor, supplies no channel id, channel name or actions, reports alert on and badge off,
 * and returns notify id 3.
 */
package com.alibaba.alimei.ui.library.notification;

import android.content.Context;

import java.util.List;

public class PlainNotificationController extends NotificationController{
    public PlainNotificationController(Context appContext) {
        super(appContext, false);
    }

    /**
     * Every call is a no-op, so any email or data, including null, is accepted and dropped.
     */
    @Override
    public void showNotification(String email, Object data) {

    }

    @Override
    protected String getChannelId() {
        return null;
    }

    @Override
    protected int getNotifyId() {
        return 3;
    }

    @Override
    protected String getChannelName() {
        return null;
    }

    @Override
    protected List<String> getActions() {
        return null;
    }

    @Override
    protected boolean isAlertEnabled() {
        return true;
    }

    @Override
    protected boolean isBadgeEnabled() {
        return false;
    }
}
