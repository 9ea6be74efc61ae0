/*
 * Holds a list of KVItem pairs in the public field Item, with a matching getter and setter.
 */
package com.alibaba.alimei.restfulapi.response.data.h5;

import java.util.List;

public class H5Item {
    public List<KVItem> Item;
    public H5Item(){}

    public List<KVItem> getItem() {
        return Item;
    }

    public void setItem(List<KVItem> item) {
        Item = item;
    }
}
