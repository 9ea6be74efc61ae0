/*
 * Result of one note update: a success flag plus a NoteResultValue payload.
 */
package com.alibaba.alimei.restfulapi.v2.response;

public class NoteUpdateResult {

    /**
     * Reads as false until setSuccess is called.
     */
    private boolean success;
    
    private NoteResultValue value;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public NoteResultValue getValue() {
        return value;
    }

    public void setValue(NoteResultValue value) {
        this.value = value;
    }

    @Override
    public String toString() {
        // Prints the value through its own toString, or null when unset.
        return "NoteUpdateResult [success=" + success + ", value=" + value + "]";
    }
    
}
