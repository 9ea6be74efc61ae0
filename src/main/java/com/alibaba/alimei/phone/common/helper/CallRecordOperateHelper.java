package com.alibaba.alimei.phone.common.helper;

import android.content.Context;

import com.alibaba.alimei.phone.common.CallRecord;
import com.alibaba.alimei.sdk.db.contact.entry.CallLog;

import app.account4.MailFacade;

/**
 * Writes finished calls into the contacts database's callLog table, which the dialer lists, and tells
 * the dialer (event "base_SaveCallLog") to read it again.
 */
public final class CallRecordOperateHelper {
    private CallRecordOperateHelper() {
    }

    /** Returns the new row's id, or -1 when it could not be written. */
    public static long saveCallRecord(Context context, CallRecord record) {
        if (record == null || record.getNumber() == null) {
            return -1;
        }
        CallLog callLog = new CallLog();
        callLog.display_name = record.getName();
        callLog.phone_number = record.getNumber();
        callLog.start_time = record.getStartTime();
        callLog.duration = record.getDuration();
        callLog.type = record.getStatus();
        callLog.newFlag = 1;
        callLog.is_read = 0;
        long id = callLog.save();
        MailFacade.getStorage().sendEvent("base_SaveCallLog", null, 0);
        return id;
    }
}
