/*
 * Holds a sent mail's status: a recipient count, an unread count and a shouldDetail flag, each
 * behind a plain getter and setter. The fields are also public, so callers can bypass the
 * accessors. Nothing here ties the two counts together or checks their ranges.
 */
package com.alibaba.alimei.restfulapi.data;

import com.android.alibaba.ip.runtime.AndroidInstantRuntime;
import com.android.alibaba.ip.runtime.IpChange;

public class MailSendStatus {
    private static transient IpChange $ipChange;
    /**
     * All three start at 0 or false; negative values, or an unread count above the recipient
     * count, are stored as given.
     */
    public int recipientCount;
    public boolean shouldDetail;
    public int unreadCount;

    public int getRecipientCount() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "1449462849")) {
            // The dispatched Object is cast to Integer and unboxed; a null result there would
            // throw NullPointerException.
            return ((Integer) ipChange.ipc$dispatch("1449462849", new Object[]{this})).intValue();
        }
        return this.recipientCount;
    }

    public int getUnreadCount() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-1624718311")) {
            return ((Integer) ipChange.ipc$dispatch("-1624718311", new Object[]{this})).intValue();
        }
        return this.unreadCount;
    }

    public boolean isShouldDetail() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-490255130")) {
            return ((Boolean) ipChange.ipc$dispatch("-490255130", new Object[]{this})).booleanValue();
        }
        return this.shouldDetail;
    }

    public void setRecipientCount(int recipientCount) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "224948865")) {
            // Integer.valueOf boxes the int so it fits the Object array handed to ipc$dispatch.
            ipChange.ipc$dispatch("224948865", new Object[]{this, Integer.valueOf(recipientCount)});
            return;
        }
        this.recipientCount = recipientCount;
    }

    public void setShouldDetail(boolean shouldDetail) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-671526912")) {
            // The flag is boxed with Boolean.valueOf for the same dispatch array.
            ipChange.ipc$dispatch("-671526912", new Object[]{this, Boolean.valueOf(shouldDetail)});
            return;
        }
        this.shouldDetail = shouldDetail;
    }

    public void setUnreadCount(int unreadCount) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "2093403409")) {
            ipChange.ipc$dispatch("2093403409", new Object[]{this, Integer.valueOf(unreadCount)});
            return;
        }
        this.unreadCount = unreadCount;
    }
}
