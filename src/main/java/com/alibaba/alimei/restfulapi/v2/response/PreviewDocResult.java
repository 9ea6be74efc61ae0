/*
 * Sync result whose items are PreviewDocItem entries, kept in its own private list field.
 */
package com.alibaba.alimei.restfulapi.v2.response;

import java.util.List;

public class PreviewDocResult extends V2SyncResult<PreviewDocItem>{

    private List<PreviewDocItem> items;
    /**
     * Being private, this constructor lets no code outside this class create an instance, except
     * by reflection.
     */
    private PreviewDocResult(){}

    @Override
    public List<PreviewDocItem> getItems() {
        return items;
    }

    @Override
    public void setItems(List<PreviewDocItem> items) {
        this.items = items;
    }

}
