/*
 * Wraps a list of numeric open ids. The constructor and the setter store the caller's list
 * reference, so later changes to that list show up here.
 */
package com.alibaba.alimei.restfulapi.request.data;

import java.util.ArrayList;

public class GetWukongEmailRequestData extends RestfulBaseRequestData {
    private ArrayList<Long> openIds;

    public GetWukongEmailRequestData(ArrayList<Long> openIds) {
        this.openIds = openIds;
    }

    public ArrayList<Long> getOpenIds() {
        return openIds;
    }

    public void setOpenIds(ArrayList<Long> openIds) {
        this.openIds = openIds;
    }
}
