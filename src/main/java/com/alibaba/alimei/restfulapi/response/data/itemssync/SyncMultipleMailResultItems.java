package com.alibaba.alimei.restfulapi.response.data.itemssync;

import java.util.List;

/**
 * An items sync answer of several folders: one entry per folder, in the order asked.
 */
public class SyncMultipleMailResultItems {

    private List<SyncMailResultItems> folders;

    public List<SyncMailResultItems> getFolders() {
        return folders;
    }
}
