package com.alibaba.alimei.big.db.entry;

import com.alibaba.alimei.orm.TableEntry;
import com.alibaba.alimei.orm.annotation.Table;
import com.alibaba.alimei.orm.annotation.Table.Column;

@Table(name = TodoCategoryEntry.TABLE_NAME)
public class TodoCategoryEntry extends TableEntry{

    @Column(name = ID,isAutoincrement = true,nullable = false,columnOrder = 0)
    public long id;

    @Column(name = ACCOUNT_ID,nullable = false,index = true,columnOrder = 1)
    public long accountId;

    @Column(name = SYNCKEY, index = true, columnOrder = 2)
    public String syncKey;

    @Column(name = CATEGORY_ID,columnOrder = 3)
    public String categoryId;

    @Column(name = NAME,columnOrder = 4)
    public String name;

    /**
     * The creator field is stored under CREATEOR, whose text is "creator".
     */
    @Column(name = CREATEOR,columnOrder = 5)
    public String creator;

    @Column(name = MODIFIER,columnOrder = 6)
    public String modifier;

    @Column(name = CREATE_TIME,columnOrder = 7)
    public long createTime;

    @Column(name = MODIFIED_TIME,columnOrder = 8)
    public long modifiedTime;

    /**
     * localStatus and notify are int columns, so a fresh instance holds 0 for each.
     */
    @Column(name = LOCAL_STATUS, columnOrder = 9)
    public int localStatus;

    @Column(name = SPACE_ID, columnOrder = 10)
    public String spaceId;

    @Column(name = DATA_SCOPE, columnOrder = 11)
    public String dataScope;

    @Column(name = NOTIFY, columnOrder = 12)
    public int notify;



    /**
     * The table name starts with an underscore, like most tables in this package.
     */
    public static final String TABLE_NAME = "_todoCategory";

    public static final String ID = "_id";

    public static final String ACCOUNT_ID = "accountId";

    public static final String CATEGORY_ID = "categoryId";

    public static final String NAME = "name";

    public static final String CREATEOR = "creator";

    public static final String MODIFIER = "modifier";

    public static final String CREATE_TIME = "createTime";

    public static final String MODIFIED_TIME = "modifiedTime";

    public static final String LOCAL_STATUS = "localStatus";

    public static final String SPACE_ID = "spaceId";

    public static final String SYNCKEY = "synckey";

    public static final String DATA_SCOPE = "dataScope";

    public static final String NOTIFY = "notify";
}
