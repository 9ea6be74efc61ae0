/*
 * Wraps the list of per-item results of a file update; setter and getter pass the same list
 * reference, which is null until set.
 */
package com.alibaba.alimei.restfulapi.v2.response;

import java.util.List;

public class FileUpdateResult {

    private List<FileUpdateResultItem> items;

    public List<FileUpdateResultItem> getItems() {
        return items;
    }

    public void setItems(List<FileUpdateResultItem> items) {
        this.items = items;
    }

}
