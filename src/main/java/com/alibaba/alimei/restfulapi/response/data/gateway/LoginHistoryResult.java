/*
 * Models a page of login history: a list of records, each with request details and optional mail
 * metadata, plus a flag that is stored and returned as set.
 */
package com.alibaba.alimei.restfulapi.response.data.gateway;

import java.util.List;

public class LoginHistoryResult {

    public static class LoginHistory {
        public String activity;
        public String appId;
        public String domain;
        public String domainId;
        public String errorMessage;
        public String fingerprint;
        public String ip;
        public boolean isSuccess;
        public MailMetaData mailMetaData;
        public String port;
        /**
         * Typed as Object, so callers must check its runtime type before using it.
         */
        public Object properties;
        public String summary;
        public String timestamp;
        public String user;
        public String userAgent;
        public String userId;
        public String version;
    }

    public static class MailMetaData {
        public String envelopeId;
        public String folder;
        public String fromAddress;
        public String subject;
        public List<String> toAddresses;
    }

    /**
     * Read and written through getLoginLogs and setLoginLogs; the same list reference is stored
     * and returned, not copied, and it stays null until set.
     */
    private List<LoginHistory> records;
    /**
     * Defaults to false until setHasMore is called.
     */
    private boolean hasMore;

    public LoginHistoryResult() {
    }

    public List<LoginHistory> getLoginLogs() {
        return records;
    }

    public boolean hasMore() {
        return hasMore;
    }

    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
    }

    public void setLoginLogs(List<LoginHistory> records) {
        this.records = records;
    }
}
