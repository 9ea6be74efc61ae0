package com.alibaba.alimei.restfulapi.request.data;

import java.util.ArrayList;
import java.util.List;

/**
 * Data of an items sync: one entry per folder, each with its own sync key and window,
 * sent as {"folders":[...]}; the answer holds one result per folder in the same order.
 */
public class SyncItemsRequestData extends RestfulBaseRequestData {

    private final List<SyncItemBaseRequestData> folders = new ArrayList<SyncItemBaseRequestData>();

    public void addFolder(SyncItemBaseRequestData folder) {
        folders.add(folder);
    }
}
