package com.alibaba.alimei.restfulapi.response.data;

import java.util.List;

/**
 * The user's followed folders and tags, in the order the server keeps them; an item is a folder,
 * a tag or the unread view, named by objectId.
 */
public class CareOrderResult {

    private List<CareOrderItem> careOrderList;

    public List<CareOrderItem> getCareOrderList() {
        return careOrderList;
    }

    public void setCareOrderList(List<CareOrderItem> careOrderList) {
        this.careOrderList = careOrderList;
    }

    public boolean isEmpty() {
        return careOrderList == null || careOrderList.isEmpty();
    }

    @Override
    public String toString() {
        return "CareOrderResult [careOrderList=" + careOrderList + "]";
    }

    public static class CareOrderItem {

        public static final String TYPE_FOLDER = "folder";
        public static final String TYPE_TAG = "tag";
        public static final String TYPE_UNREAD = "unread";

        public String objectId;

        public String type;

        public boolean isFolder() {
            return TYPE_FOLDER.equals(type);
        }

        public boolean isTag() {
            return TYPE_TAG.equals(type);
        }

        public boolean isUnread() {
            return TYPE_UNREAD.equals(type);
        }

        @Override
        public String toString() {
            return "CareOrderItem [objectId=" + objectId + ", type=" + type + "]";
        }
    }
}
