/*
 * Serializable value object carrying one integer event code, read and written through a plain
 * getter and setter.
 */
package com.alibaba.alimei.settinginterface.library.impl.gesturelock.vo;

import java.io.Serializable;

public class ResultEventVO implements Serializable {

    private int eventCode;

    public int getEventCode() {
        return eventCode;
    }

    public void setEventCode(int eventCode) {
        this.eventCode = eventCode;
    }

}
