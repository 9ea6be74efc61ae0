/*
 * Column name constants for the spaceInfo table, bound to the fields of SpaceInfo.
 */
package com.alibaba.alimei.space.db.columns;

public interface SpaceInfoColumns {
    String TABLE_NAME = "spaceInfo";

    /**
     * 自增id
     */
    String ID = "_id";

    String TARGET = "target";
    String USED_SIZE = "used_size";
    String DISPLAY_CAPACITY_SIZE = "display_capacity_size";
    String CAPACITY_SIZE = "capacity_size";
    String ACCOUNT_KEY = "account_key";

}
