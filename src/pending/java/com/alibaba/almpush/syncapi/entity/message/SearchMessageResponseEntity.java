package com.alibaba.almpush.syncapi.entity.message;

import com.alibaba.alimei.model.ShortMessage;
import com.alibaba.almpush.syncapi.entity.SearchBaseResponseEntity;

import java.util.ArrayList;

/**
 * Collects mail search results. addSearchItem creates the list on its first call but keeps only
 * ShortMessage items, silently dropping any others. So getSearchMailItems returns null until
 * addSearchItem has run once, and after that it may return an empty list.
 */
public class SearchMessageResponseEntity extends SearchBaseResponseEntity {

    private ArrayList<ShortMessage> searchMailItems;

    /** 搜索mail数据 */
    public ArrayList<ShortMessage> getSearchMailItems() {
        return this.searchMailItems;
    }

    @Override
    public void addSearchItem(Object item) {
        if (this.searchMailItems == null) {
            this.searchMailItems = new ArrayList<>();
        }
        if (item instanceof ShortMessage) {
            this.searchMailItems.add((ShortMessage) item);
        }
    }

}
