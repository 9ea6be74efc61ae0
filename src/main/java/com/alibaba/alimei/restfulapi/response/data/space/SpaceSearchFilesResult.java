package com.alibaba.alimei.restfulapi.response.data.space;

import java.util.List;

/**
 * A page of a file search: the matching items and how many match in all.
 */
public class SpaceSearchFilesResult {
    public long total;
    public List<SpaceFileInfo> itemInfos;

    public long getTotal() {
        return total;
    }

    public List<SpaceFileInfo> getItemInfos() {
        return itemInfos;
    }
}
