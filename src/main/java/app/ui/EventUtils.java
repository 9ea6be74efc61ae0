/*
 * Helpers that classify calendar event instances by the user's attendee status code and by end
 * time, plus a bracketed label builder.
 */
package app.ui;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.alibaba.alimei.sdk.model.EventInstanceModel;

import app.util4.StringUtils2;

import app.account4.AlimeiSdkProxy;

public class EventUtils {
    /**
     * True only for a non-null event with status 0 whose organizer is non-empty and is not the
     * owning account itself; every other case gives false.
     */
    public static boolean isUnresponded(final @Nullable EventInstanceModel eventInstanceModel) {
        if(eventInstanceModel == null) return false;
        if(eventInstanceModel.selfAttendeeStatus != 0) return false;
        if(TextUtils.isEmpty(eventInstanceModel.organizer)) return false;
        return !AlimeiSdkProxy.getContactDisplayer(eventInstanceModel.owerAccount).isSelf(eventInstanceModel.organizer);
    }

    /**
     * Makes the same checks as isUnresponded, but for status code 4.
     */
    public static boolean isPendingOther(final @Nullable EventInstanceModel eventInstanceModel) {
        if(eventInstanceModel == null) return false;
        if(eventInstanceModel.selfAttendeeStatus != 4) return false;
        if(TextUtils.isEmpty(eventInstanceModel.organizer)) return false;
        return !AlimeiSdkProxy.getContactDisplayer(eventInstanceModel.owerAccount).isSelf(eventInstanceModel.organizer);
    }

    public static String appendBracketed(final String prefix, final String bracketedSuffix) {
        // Passes the prefix, an opening bracket, the suffix and a closing bracket, in that order,
        // to StringUtils2.concatStrings.
        return StringUtils2.concatStrings(prefix, "(", bracketedSuffix, ")");
    }

    public static boolean isExpired(long eventUTCEndTime) {
        // Compares wall-clock epoch milliseconds; an end time equal to now does not yet count as
        // expired.
        return System.currentTimeMillis() > eventUTCEndTime;
    }
}
