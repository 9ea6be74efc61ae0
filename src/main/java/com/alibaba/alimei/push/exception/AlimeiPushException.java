/*
 * Checked exception for push failures that carries the ExceptionType category given at
 * construction. The constructors that take a code and message put both into the exception's
 * message text. The errorCode and errorMsg fields are written only by their setters.
 */
package com.alibaba.alimei.push.exception;

public class AlimeiPushException extends Exception {

    private static final long serialVersionUID = 3121454334870532623L;

    private int errorCode;

    private String errorMsg;

    private final ExceptionType mExceptionType;

    public AlimeiPushException(ExceptionType exceptionType) {
        super();
        mExceptionType = exceptionType;
    }

    public AlimeiPushException(ExceptionType exceptionType, Throwable throwable) {
        super(throwable);
        mExceptionType = exceptionType;
    }

    public AlimeiPushException(ExceptionType exceptionType, int errorCode, String errorMsg) {
        super("errorCode:" + errorCode + ", errorMsg: " + errorMsg);
        mExceptionType = exceptionType;
    }

    public AlimeiPushException(ExceptionType exceptionType, String errorCode, String errorMsg, Throwable cause) {
        super("errorCode:" + errorCode + ", errorMsg: " + errorMsg, cause);
        mExceptionType = exceptionType;
    }

    /**
     * Returns 0 unless setErrorCode was called, because no constructor assigns this field.
     */
    public int getErrorCode() {
        return errorCode;
    }

    /**
     * Returns null unless setErrorMsg was called.
     */
    public String getErrorMsg() {
        return errorMsg;
    }

    public ExceptionType getExceptionType() {
        return mExceptionType;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public void setErrorMsg(String msg) {
        errorMsg = msg;
    }
}
