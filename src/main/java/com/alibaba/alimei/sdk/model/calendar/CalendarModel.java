package com.alibaba.alimei.sdk.model.calendar;

import android.text.TextUtils;

/**
 * A calendar (folder) of an account, or of the device's calendar provider when isSystem is set.
 * Two models are the same calendar when id, isSystem and accountName match; the visibility and
 * the other values may differ, so a changed visibility can be matched against the old model.
 */
public class CalendarModel {

    public long id;

    public String accountName;

    public String displayName;

    public String serverId;

    /** Id of the calendar this shared calendar hangs under; 0 or less for the account's own ones. */
    public long parentId;

    public boolean visible;

    public boolean isSystem;

    public boolean sharedAccount;

    public boolean canWrite;

    public CalendarModel copy() {
        CalendarModel model = new CalendarModel();
        model.id = id;
        model.accountName = accountName;
        model.displayName = displayName;
        model.serverId = serverId;
        model.parentId = parentId;
        model.visible = visible;
        model.isSystem = isSystem;
        model.sharedAccount = sharedAccount;
        model.canWrite = canWrite;
        return model;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof CalendarModel)) {
            return false;
        }
        CalendarModel other = (CalendarModel) o;
        return id == other.id && isSystem == other.isSystem && TextUtils.equals(accountName, other.accountName);
    }

    @Override
    public int hashCode() {
        int result = (int) (id ^ (id >>> 32));
        result = 31 * result + (isSystem ? 1 : 0);
        result = 31 * result + (accountName == null ? 0 : accountName.hashCode());
        return result;
    }

    @Override
    public String toString() {
        return "CalendarModel{id=" + id + ", accountName=" + accountName + ", displayName=" + displayName
                + ", visible=" + visible + ", isSystem=" + isSystem + ", sharedAccount=" + sharedAccount + "}";
    }
}
