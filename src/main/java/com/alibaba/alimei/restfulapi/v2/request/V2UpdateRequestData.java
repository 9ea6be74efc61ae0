/*
 * Request body for a v2 update inside one space, holding the items to change as a list of any
 * ItemV2 subtype.
 */
package com.alibaba.alimei.restfulapi.v2.request;

import com.alibaba.alimei.restfulapi.request.data.RestfulBaseRequestData;
import com.alibaba.alimei.restfulapi.v2.data.ItemV2;

import java.util.List;

public class V2UpdateRequestData extends RestfulBaseRequestData {

    public String spaceId;
    
    /**
     * The wildcard lets a caller pass, for example, a List<DentryCreateItem> directly; the setter
     * stores that same list without copying it.
     */
    public List<? extends ItemV2> items;

    public String getSpaceId() {
        return spaceId;
    }

    public void setSpaceId(String spaceId) {
        this.spaceId = spaceId;
    }

    public List<? extends ItemV2> getItems() {
        return items;
    }

    public void setItems(List<? extends ItemV2> items) {
        this.items = items;
    }

    @Override
    public String toString() {
        return "V2UpdateRequestData [spaceId=" + spaceId + ", items=" + items + "]";
    }
    
}
