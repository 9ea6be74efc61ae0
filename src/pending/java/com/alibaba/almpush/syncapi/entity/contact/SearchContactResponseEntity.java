/*
 * Collects contact search results, receiving each one through the addSearchItem hook declared by
 * the base response type.
 */
package com.alibaba.almpush.syncapi.entity.contact;

import com.alibaba.almpush.syncapi.entity.SearchBaseResponseEntity;

import java.util.ArrayList;

public class SearchContactResponseEntity extends SearchBaseResponseEntity {
    private ArrayList<SearchContactItem> searchContactItems;

    public ArrayList<SearchContactItem> getSearchContactItems() {
        return searchContactItems;
    }

    @Override
    public void addSearchItem(Object item) {
        if (searchContactItems == null) {
            searchContactItems = new ArrayList<SearchContactItem>();
        }
        searchContactItems.add((SearchContactItem) item);
    }
}
