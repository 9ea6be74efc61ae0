package com.alibaba.android.dingtalk.instant;

/**
 * Why a patch was not downloaded or applied: a code for the statistics and a reason to log.
 */
public enum ErrorCode {

    UNKNOWN("1000", "unknown error"),
    PATCH_HAS_EXISTS("1001", "patch has exists"),
    DOWNLOAD_RESPONSE_IS_NULL("2001", "download response is null"),
    DOWNLOAD_RESPONSE_IS_NOT_SUCCESS("2002", "download response is not success"),
    DOWNLOAD_RESPONSE_BODY_IS_NULL("2003", "download response body is null"),
    DOWNLOAD_PATCH_SAVE_LOCAL_FILE_ERROR("2004", "download patch save local file error"),
    DOWNLOAD_PATCH_MD5_NOT_EQUAL("2005", "download patch md5 not equal"),
    DOWNLOAD_PATCH_IO_ERROR_EXCEPTION("2006", "download patch io error exception");

    private final String code;
    private final String reason;

    ErrorCode(String code, String reason) {
        this.code = code;
        this.reason = reason;
    }

    public String getCode() {
        return code;
    }

    public String getReason() {
        return reason;
    }

    /** The error of a patch runtime result code; a code this list does not know is UNKNOWN. */
    public static ErrorCode valueOf(int resCode) {
        String code = String.valueOf(resCode);
        for (ErrorCode errorCode : values()) {
            if (errorCode.code.equals(code)) {
                return errorCode;
            }
        }
        return UNKNOWN;
    }
}
