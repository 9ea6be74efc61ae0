package com.alibaba.alimei.restfulapi.adapter.data.request;

import com.alibaba.alimei.restfulapi.request.data.RestfulBaseRequestData;

/**
 * The request for a temporary download URL of a mail attachment (MailAdditionalApi
 * getAttachTmpDwnUrl): the mail's server id, the attachment id, its file name and type, and the
 * secret key of a confidential mail.
 */
public class ObtainAttachDwnUrlReqData extends RestfulBaseRequestData {

    public String mailId;
    public String attachId;
    public String fileName;
    public String fileType;
    public String secretKey;

    public static class Builder {
        private final ObtainAttachDwnUrlReqData data = new ObtainAttachDwnUrlReqData();

        public Builder setServerId(String serverId) {
            data.mailId = serverId;
            return this;
        }

        public Builder setAttachId(String attachId) {
            data.attachId = attachId;
            return this;
        }

        public Builder setFileName(String fileName) {
            data.fileName = fileName;
            return this;
        }

        public Builder setFileType(String fileType) {
            data.fileType = fileType;
            return this;
        }

        public Builder setSecretKey(String secretKey) {
            data.secretKey = secretKey;
            return this;
        }

        public ObtainAttachDwnUrlReqData build() {
            return data;
        }
    }
}
