package com.alibaba.alimei.restfulapi.response.data;

import java.util.List;

/**
 * Answer of the folder-can-modify call: for each item asked, in order, whether the user may
 * change it.
 */
public class FolderCanModifyResult {

    private List<Boolean> canModifyList;

    public List<Boolean> getCanModifyList() {
        return canModifyList;
    }
}
