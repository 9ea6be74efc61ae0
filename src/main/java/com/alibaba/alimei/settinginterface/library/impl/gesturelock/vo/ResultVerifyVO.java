package com.alibaba.alimei.settinginterface.library.impl.gesturelock.vo;

import java.io.Serializable;

/**
 * Outcome of a gesture check: finished when the pattern (or the fingerprint) was accepted.
 */
public class ResultVerifyVO implements Serializable {

    private boolean isFinished;

    public boolean isFinished() {
        return isFinished;
    }

    public void setIsFinished(boolean isFinished) {
        this.isFinished = isFinished;
    }
}
