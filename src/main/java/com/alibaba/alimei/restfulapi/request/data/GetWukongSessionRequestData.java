/*
 * Holds a private list of mail id strings, assigned only in the constructor from the caller's
 * reference.
 */
package com.alibaba.alimei.restfulapi.request.data;

import java.util.ArrayList;

/**
 * 查询悟空会话数据
 */
public class GetWukongSessionRequestData extends RestfulBaseRequestData {

    private ArrayList<String> mailIds;

    public GetWukongSessionRequestData(ArrayList<String> mailIds) {
        this.mailIds = mailIds;
    }
}
