/*
 * Holds one value, the temporary location of an uploaded attachment, with plain accessors and a
 * toString that prints it.
 */
package com.alibaba.alimei.restfulapi.response.data;

public class AttachmentUploadResult {

    private String tempLocation;

    public String getTempLocation() {
        return tempLocation;
    }

    public void setTempLocation(String tempLocation) {
        this.tempLocation = tempLocation;
    }

    @Override
    public String toString() {
        return "AttachmentUploadResult [tempLocation=" + tempLocation + "]";
    }

}
