package com.alibaba.alimei.restfulapi.request.data.beebox;

import com.alibaba.alimei.restfulapi.request.data.RestfulBaseRequestData;

/**
 * A beebox tag as the add call sends it: name and colour.
 */
public class Tag extends RestfulBaseRequestData {

    public String name;

    public String color;
}
