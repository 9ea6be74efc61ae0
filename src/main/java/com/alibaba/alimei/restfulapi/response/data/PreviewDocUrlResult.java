package com.alibaba.alimei.restfulapi.response.data;

/**
 * Answer to an attachment preview request: a status code ("000000" when the preview is ready) and
 * the preview's address.
 */
public class PreviewDocUrlResult {
    private String status;
    private Content content;

    public String getStatus() {
        return status;
    }

    public Content getContent() {
        return content;
    }

    /** The preview's address, or null when the answer has no content. */
    public String getPreviewUrl() {
        return content == null ? null : content.getSrc();
    }

    public static class Content {
        private String src;

        public String getSrc() {
            return src;
        }
    }
}
