package com.alibaba.alimei.restfulapi.response.data.space;

import java.util.List;

/**
 * Answer of a copy or move of several items: the item ids that failed, and for each failed item
 * its error code.
 */
public class SpaceCopyOrMoveFileResult {
    public List<String> failedItemIdList;
    public List<FailedItemMap> failedItemId2ErrorCodeList;

    public List<String> getFailedItemIdList() {
        return failedItemIdList;
    }

    public List<FailedItemMap> getFailedItemId2ErrorCodeList() {
        return failedItemId2ErrorCodeList;
    }

    /**
     * One failed item: key is its item id, val the server's error code.
     */
    public static class FailedItemMap {
        public String key;
        public String val;

        public String getKey() {
            return key;
        }

        public String getVal() {
            return val;
        }
    }
}
