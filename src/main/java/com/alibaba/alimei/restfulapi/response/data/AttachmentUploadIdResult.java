package com.alibaba.alimei.restfulapi.response.data;

/**
 * The id under which the slices of one upload are sent.
 */
public class AttachmentUploadIdResult {

    public String uploadId;
}
