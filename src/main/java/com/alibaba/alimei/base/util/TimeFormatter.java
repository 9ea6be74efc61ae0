package com.alibaba.alimei.base.util;

import android.content.Context;
import android.text.format.DateUtils;

/**
 * Time texts of the chat screens.
 */
public class TimeFormatter {

    /**
     * Date and time of day of the timestamp in the device's locale; flags are further
     * DateUtils.FORMAT_* flags (0 for none).
     */
    public static String format(Context context, long timestamp, int flags) {
        return DateUtils.formatDateTime(context, timestamp,
                DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME | flags);
    }
}
