/*
 * Turns throwables into log-friendly strings and sorts byte sizes into fixed range labels. The
 * size constants are multiples of 1024 and pair one-to-one with the label strings. getSizeRange
 * picks a label by testing each limit in ascending order.
 */
package com.alibaba.alimei.restfulapi.utils;

public class CommonUtils {

    public static String getErrorMsg(Throwable e) {
        // Returns empty only for a null throwable; a throwable without a message still yields
        // null.
        return e != null ? e.getMessage() : "";
    }

    public static String getStackTrace(Throwable e) {
        if (null == e) {
            return "";
        }

        StackTraceElement[] stackTraceElements = e.getStackTrace();
        // A throwable with no stack frames yields an empty string even when it has a message.
        if (stackTraceElements == null || stackTraceElements.length <= 0) {
            return "";
        }

        StringBuilder sb = new StringBuilder();
        // A null message is appended as the text "null". The message and every frame are joined on
        // one line, each followed by two spaces.
        sb.append(e.getMessage()).append("  ");
        for (StackTraceElement ste : stackTraceElements) {
            if (null == ste) {
                continue;
            }

            sb.append(ste.toString()).append("  ");
        }
        return sb.toString();
    }

    private CommonUtils() {
    }

    public static final long ONE_KB = 1024;
    public static final long FIVE_KB = ONE_KB * 5;
    public static final long TEN_KB = ONE_KB * 10;
    public static final long TWENTY_KB = ONE_KB * 20;
    public static final long FIFTY_KB = ONE_KB * 50;
    public static final long ON_TH_KB = ONE_KB * 100;
    public static final long FIVE_TH_KB = ONE_KB * 500;
    public static final long ONE_MB = 1024 * ONE_KB;
    public static final long TWO_MB = 2 * ONE_MB;
    /**
     * Built as a KB constant times 1024, so FIVE_MB is 5120 * 1024 = 5242880 bytes.
     */
    public static final long FIVE_MB = FIVE_KB * ONE_KB;
    public static final long TEN_MB = TEN_KB * ONE_KB;
    public static final long TWENTY_MB = TWENTY_KB * ONE_KB;
    public static final long FIFTY_MB = FIFTY_KB * ONE_KB;

    public static final String LESS_ONE_KB = "0~1KB";
    public static final String LESS_FIVE_KB = "1~5KB";
    public static final String LESS_TEN_KB = "5KB~10KB";
    public static final String LESS_TWENTY_KB = "10KB~20KB";
    public static final String LESS_FIFTY_KB = "20KB~50KB";
    public static final String LESS_ONE_TH_KB = "50KB~100KB";
    public static final String LESS_FIVE_TH_KB = "100KB~500KB";
    public static final String LESS_ONE_MB = "500KB~1MB";
    public static final String LESS_TWO_MB =  "1MB~2MB";
    public static final String LESS_FIVE_MB =  "2MB~5MB";
    public static final String LESS_TEN_MB = "5MB~10MB";
    public static final String LESS_TWENTY_MB = "10MB~20MB";
    public static final String LESS_FIFTY_MB =  "20MB~50MB";
    public static final String MORE_FIFTY_MB = "50MB~";

    /**
     * Each upper bound is inclusive and the first matching check wins. 1024 gives "0~1KB" and 1025
     * gives "1~5KB". 3 MB (3145728) is above TWO_MB but within FIVE_MB, so it gives "2MB~5MB".
     * Zero and negative sizes fall into "0~1KB".
     */
    public static String getSizeRange(long size) {
        if (size <= ONE_KB) {
            return LESS_ONE_KB;
        }

        if (size <= FIVE_KB) {
            return LESS_FIVE_KB;
        }

        if (size <= TEN_KB) {
            return LESS_TEN_KB;
        }

        if (size <= TWENTY_KB) {
            return LESS_TWENTY_KB;
        }

        if (size <= FIFTY_KB) {
            return LESS_FIFTY_KB;
        }

        if (size <= ON_TH_KB) {
            return LESS_ONE_TH_KB;
        }

        if (size <= FIVE_TH_KB) {
            return LESS_FIVE_TH_KB;
        }

        if (size <= ONE_MB) {
            return LESS_ONE_MB;
        }

        if (size <= TWO_MB) {
            return LESS_TWO_MB;
        }

        if (size <= FIVE_MB) {
            return LESS_FIVE_MB;
        }

        if (size <= TEN_MB) {
            return LESS_TEN_MB;
        }

        if (size <= TWENTY_MB) {
            return LESS_TWENTY_MB;
        }

        if (size <= FIFTY_MB) {
            return LESS_FIFTY_MB;
        }

        // Reached only for sizes above FIFTY_MB, which is 52428800 bytes.
        return MORE_FIFTY_MB;
    }

}
