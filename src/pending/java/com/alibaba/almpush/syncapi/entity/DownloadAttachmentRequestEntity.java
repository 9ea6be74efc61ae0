/*
 * Request body for an attachment download. Gson writes its four public fields, and getBaseUri
 * takes the endpoint from ApiEndpoints.
 */
package com.alibaba.almpush.syncapi.entity;

import com.alibaba.almpush.config.api.ApiEndpoints;

public class DownloadAttachmentRequestEntity extends BaseRequestJsonEntity {

    public String mailId;

    public String fileId;

   public String fileType;

   public String originalFileName;

   public DownloadAttachmentRequestEntity() {

   }

   /**
    * fileType is not set here, so it stays null and is left out of the JSON unless assigned later.
    */
   public DownloadAttachmentRequestEntity(String mailId, String fileId, String fileName) {
       this.mailId = mailId;
       this.fileId = fileId;
       this.originalFileName = fileName;
   }

    @Override
    public String getBaseUri() {
        return ApiEndpoints.getDownloadAttachmentUri();
    }
}
