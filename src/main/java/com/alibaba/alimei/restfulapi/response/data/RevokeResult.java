package com.alibaba.alimei.restfulapi.response.data;

/**
 * Answer to a recall request: the id of the server task that recalls the mail.
 */
public class RevokeResult {
    private String taskId;

    public String getTaskId() {
        return taskId;
    }
}
