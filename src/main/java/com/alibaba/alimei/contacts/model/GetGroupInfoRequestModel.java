/*
 * Paged request for one department's group data. Gson serializes these package-private fields too,
 * so offset and length reach the JSON.
 */
package com.alibaba.alimei.contacts.model;

public class GetGroupInfoRequestModel extends BaseJsonModel {
    int length;
    int offset;
    String departmentId;

    public GetGroupInfoRequestModel(String departmentId, int offset, int length) {
        this.departmentId = departmentId;
        this.offset = offset;
        this.length = length;
    }
}
