/*
 * Maps rows of the data table, where each row carries a mimetype_id and a raw_contact_id alongside
 * fifteen generic string slots, data1 to data15, and four data_sync strings. This class gives the
 * slots no meaning of their own. Column names here are inline literals rather than constants from
 * a columns interface.
 */
package com.alibaba.alimei.sdk.db.contact.entry;

import com.alibaba.alimei.orm.TableEntry;
import com.alibaba.alimei.orm.annotation.Table;
import com.alibaba.alimei.orm.annotation.Table.Column;

@Table(name = "data")
public class Data extends TableEntry {
    /**
     * columnOrder runs from 0 to 24, one value per field, in the same order as the fields are
     * declared.
     */
    @Column(name = "_id", columnOrder = 0,isPrimaryKey=true, isAutoincrement = true)
    public long _id;
    @Column(name = "mimetype_id", columnOrder = 1)
    public long mimetype_id;
    @Column(name = "raw_contact_id", columnOrder = 2)
    public long raw_contact_id;
    /**
     * data_version, is_primary and is_super_primary are not-null ints with declared defaults of 1,
     * 0 and 0.
     */
    @Column(name = "data_version", columnOrder = 3, nullable = false, defaultValue = "1")
    public int data_version;
    @Column(name = "is_primary", columnOrder = 4, nullable = false, defaultValue = "0")
    public int is_primary;
    @Column(name = "is_super_primary", columnOrder = 5, nullable = false, defaultValue = "0")
    public int is_super_primary;
    /**
     * All fifteen slots are String fields, so any numeric value placed in them is held as text by
     * this class.
     */
    @Column(name = "data1", columnOrder = 6)
    public String data1;
    @Column(name = "data2", columnOrder = 7)
    public String data2;
    @Column(name = "data3", columnOrder = 8)
    public String data3;
    @Column(name = "data4", columnOrder = 9)
    public String data4;
    @Column(name = "data5", columnOrder = 10)
    public String data5;
    @Column(name = "data6", columnOrder = 11)
    public String data6;
    @Column(name = "data7", columnOrder = 12)
    public String data7;
    @Column(name = "data8", columnOrder = 13)
    public String data8;
    @Column(name = "data9", columnOrder = 14)
    public String data9;
    @Column(name = "data10", columnOrder = 15)
    public String data10;
    @Column(name = "data11", columnOrder = 16)
    public String data11;
    @Column(name = "data12", columnOrder = 17)
    public String data12;
    @Column(name = "data13", columnOrder = 18)
    public String data13;
    @Column(name = "data14", columnOrder = 19)
    public String data14;
    @Column(name = "data15", columnOrder = 20)
    public String data15;
    /**
     * data_sync1 to data_sync4 are separate columns from data1 to data15 but, like them, are plain
     * strings.
     */
    @Column(name = "data_sync1", columnOrder = 21)
    public String data_sync1;
    @Column(name = "data_sync2", columnOrder = 22)
    public String data_sync2;
    @Column(name = "data_sync3", columnOrder = 23)
    public String data_sync3;
    @Column(name = "data_sync4", columnOrder = 24)
    public String data_sync4;
}
