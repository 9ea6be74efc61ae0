/*
 * Holds a tag sync result: setting the full tag list also sorts its items by action code into
 * added, changed and deleted lists, which the getters then return.
 */
package com.alibaba.alimei.restfulapi.response.data.itemssync;

import com.alibaba.alimei.restfulapi.data.TagItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 标签增量实体类
 */

public class SyncTagResult extends SyncResult {

    private List<TagItem> tagList;

    private List<TagItem> addTagList;

    private List<TagItem> changedTagList;

    private List<TagItem> deleteTagList;

    /**
     * The three split lists are rebuilt only for a non-empty list; passing null or an empty list
     * keeps any earlier split lists, or leaves them null if none were built.
     */
    public void setTagList(List<TagItem> tagList) {
        this.tagList = tagList;
        if (tagList != null && tagList.size() > 0) {
            addTagList = new ArrayList<TagItem>();
            changedTagList = new ArrayList<TagItem>();
            deleteTagList = new ArrayList<TagItem>();
            for (TagItem item : this.tagList) {
                // An item whose action is anything other than 1, 2 or 3 lands in no split list but
                // still counts in getCount.
                int change = item.getAction();
                // 1: added, 2: changed, 3: deleted
                switch (change) {
                case 1:
                    addTagList.add(item);
                    break;
                case 2:
                    changedTagList.add(item);
                    break;
                case 3:
                    deleteTagList.add(item);
                    break;
                }
            }
        }
    }

    public List<TagItem> getAddTagList() {
        return addTagList;
    }

    public List<TagItem> getChangedTagList() {
        return changedTagList;
    }

    public int getCount() {
        return tagList == null ? 0 : tagList.size();
    }

    public List<TagItem> getDeleteTagList() {
        return deleteTagList;
    }

    public List<TagItem> getTagList() {
        return tagList;
    }
}
