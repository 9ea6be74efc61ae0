package com.alibaba.alimei.restfulapi.response.data.itemsupdate;

/**
 * The server's answer for one item of an items update: which item, its result code (200 when
 * done) and the error message when not.
 */
public class BaseItemsUpdateResult {

    protected String itemId;

    protected int resultCode;

    protected String errorMsg;

    public String getItemId() {
        return itemId;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public int getResultCode() {
        return resultCode;
    }

    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }
}
