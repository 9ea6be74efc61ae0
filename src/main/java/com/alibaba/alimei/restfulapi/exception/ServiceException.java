/*
 * Checked exception for RESTful call failures, carrying a numeric result code, a description,
 * optional detailed ErrorData and a flag telling whether the failure came from an HTTP status.
 * Both shorter constructors delegate to the four-argument one, which formats the exception message
 * from the code and description.
 */
package com.alibaba.alimei.restfulapi.exception;

import com.alibaba.alimei.restfulapi.response.data.ErrorData;

/**
 * RESTful异常信息
 */
public class ServiceException extends Exception {

    /** 异常格式化方式 */
    private static final String ERROR_FORMAT = "[errorCode:%s, errorDescription: %s]";
    private static final long serialVersionUID = 1;

    private int resultCode;

    private ErrorData errorData;

    private String resultMsg;

    private boolean httpStatusError;


    /**
     * Records no cause and leaves the HTTP-status flag false.
     */
    public ServiceException(int resultCode, String resultMsg) {
        this(resultCode, resultMsg, null, false);
    }

    public ServiceException(int resultCode, String resultMsg, boolean httpStatusError) {
        this(resultCode, resultMsg, null, httpStatusError);
    }

    /**
     * The message text is fixed here. Code 404 with description "x" gives "[errorCode:404,
     * errorDescription: x]", and later setter calls do not change getMessage().
     */
    public ServiceException(int resultCode, String resultMsg, Throwable cause, boolean httpStatusError) {
        super(String.format(ERROR_FORMAT, resultCode, resultMsg), cause);
        this.resultCode = resultCode;
        this.resultMsg = resultMsg;
        this.httpStatusError = httpStatusError;
    }


    /**
     * 获取详细异常信息
     *
     *@return ErrorData
     */
    public ErrorData getErrorData() {
        // Null unless setErrorData was called, because no constructor sets it.
        return errorData;
    }

    /**
     * 异常代码
     */
    public int getResultCode() {
        return resultCode;
    }

    /** 获取异常描述信息 */
    public String getResultMsg() {
        return resultMsg;
    }

    /**
     * 状态吗是否异常
     */
    public boolean isHttpStatusError() {
        return httpStatusError;
    }

    /**
     * 详细异常信息
     *
     *@param errorData 详细异常信息
     */
    public void setErrorData(ErrorData errorData) {
        this.errorData = errorData;
    }

    /**
     * 状态吗是否异常
     */
    public void setHttpStatusError(boolean httpStatusError) {
        this.httpStatusError = httpStatusError;
    }

    /**
     * 异常代码
     */
    public void setResultCode(int resultCode) {
        // Updates only the field; the formatted exception message keeps the original code.
        this.resultCode = resultCode;
    }

    /**
     * 设置异常描述
     */
    public void setResultMsg(String resultMsg) {
        this.resultMsg = resultMsg;
    }
}
