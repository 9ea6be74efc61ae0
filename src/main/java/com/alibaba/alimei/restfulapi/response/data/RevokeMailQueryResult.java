package com.alibaba.alimei.restfulapi.response.data;

import java.util.List;

/**
 * The state of one mail's recall on the server: its status, how many recipients it covers, how
 * many are processed, and the recipients it failed for.
 */
public class RevokeMailQueryResult {

    public String mailId;

    public int status;

    public int totalItems;

    public int processedItems;

    public long elapsedTime;

    public List<Item> failedItemList;

    public String getMailId() {
        return mailId;
    }

    public int getStatus() {
        return status;
    }

    public int getTotalItems() {
        return totalItems;
    }

    public int getProcessedItems() {
        return processedItems;
    }

    public List<Item> getFailedItemList() {
        return failedItemList;
    }

    /**
     * A recipient the recall failed for, with the server's error code.
     */
    public static class Item {

        public int errCode;

        public String email;
    }
}
