/*
 * Holds the previous and current encryption flags that EptConvert reads. Both default to false, so
 * a new instance converts to NoEncrypt_To_NoEncrypt, the same result as a null status.
 */
package com.alibaba.alimei.sdk.task.update.encrypt;

/**
 * 加密状态
 */
public class EptStatus {
    /*
     *  当前邮件加密状态
     */
    private boolean curEpt;
    /*
     *  上次邮件加密状态（用于加密升级）；默认是false；
     */
    private boolean lastEpt;

    public boolean getCurEpt(){
        return curEpt;
    }

    public boolean getLastEpt(){
        return lastEpt;
    }

    public void setCurEpt(boolean status){
        curEpt = status;
    }

    public void setLastEpt(boolean status){
        lastEpt = status;
    }
}
