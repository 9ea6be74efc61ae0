/*
 * Read-only holder for a list of open id records, with a getter and a toString that prints the
 * list or null.
 */
package com.alibaba.alimei.restfulapi.response.data;

import com.alibaba.alimei.restfulapi.data.wukong.WukongOpenIdData;

import java.util.List;

public class GetWukongOpenIdResult {

    private List<WukongOpenIdData> openIdList;

    public List<WukongOpenIdData> getOpenIdList() {
        return openIdList;
    }

    @Override
    public String toString() {
        return "GetWukongOpenIdResult [ openIdList=" + openIdList + "]";
    }
}
