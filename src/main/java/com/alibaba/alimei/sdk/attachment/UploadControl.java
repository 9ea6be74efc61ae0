package com.alibaba.alimei.sdk.attachment;

/**
 * Reports whether an upload may go on; true lets it continue.
 */
public interface UploadControl {
    boolean canContinue();
}
