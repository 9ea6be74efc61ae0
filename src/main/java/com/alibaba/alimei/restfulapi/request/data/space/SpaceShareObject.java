/*
 * Wraps an item id for share requests: the constructor fills only netDiskShareObject, leaving
 * folderShareObject null until a caller assigns it.
 */
package com.alibaba.alimei.restfulapi.request.data.space;

public class SpaceShareObject {

    public ItemIDInfo netDiskShareObject;

    public ItemIDInfo folderShareObject;

    public SpaceShareObject(String itemId) {
        super();
        this.netDiskShareObject = new ItemIDInfo(itemId);
    }

    public static class ItemIDInfo {
        public String itemId;

        public ItemIDInfo(String itemId) {
            super();
            this.itemId = itemId;
        }
    }
}
