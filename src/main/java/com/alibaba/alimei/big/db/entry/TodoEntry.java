package com.alibaba.alimei.big.db.entry;

import com.alibaba.alimei.orm.TableEntry;
import com.alibaba.alimei.orm.annotation.Table;
import com.alibaba.alimei.orm.annotation.Table.Column;

@Table(name = TodoEntry.TABLE_NAME)
public class TodoEntry extends TableEntry {

    @Column(name = ID, isAutoincrement = true, nullable = false,
            columnOrder = 0)
    public long id;

    @Column(name = TODO_ID, columnOrder = 1)
    public String todoId;

    @Column(name = CATEGORY_ID, index = true, columnOrder = 2)
    public String categoryId;

    @Column(name = LINK_ID, columnOrder = 3)
    public String linkId;

    @Column(name = ACCOUNT_ID, index = true, columnOrder = 4)
    public long accountId;

    @Column(name = SYNCKEY, columnOrder = 5)
    public String syncKey;

    @Column(name = SUBJECT, columnOrder = 6)
    public String subject;

    @Column(name = CREATEOR, columnOrder = 7)
    public String creator;

    @Column(name = MODIFIER, columnOrder = 8)
    public String modifier;

    /**
     * createTime is the one time column marked for indexing; modifiedTime is not.
     */
    @Column(name = CREATE_TIME, index = true, columnOrder = 9)
    public long createTime;

    @Column(name = MODIFIED_TIME, columnOrder = 10)
    public long modifiedTime;

    /**
     * status is numbered 12 and localStatus 11, so the column numbering swaps the declaration
     * order of these two fields.
     */
    @Column(name = STATUS, index = true, columnOrder = 12)
    public int status;

    @Column(name = LOCAL_STATUS, index = true, columnOrder = 11)
    public int localStatus;

    /**
     * Initialized to "", so a new instance holds an empty string rather than null unless it is
     * reassigned. The same applies to assinger below.
     */
    @Column(name =  ASSIGNEE, columnOrder = 13)
    public String assingee = "";

    @Column(name = ASSIGNER, columnOrder = 14)
    public String assinger ="";

    /**
     * deadLine is kept as a String, not a long like the time columns, and is stored under the name
     * "deatLine".
     */
    @Column(name = DEAD_LINE, columnOrder = 15)
    public String deadLine;

    @Column(name = SPACE_ID, index = true, columnOrder = 16)
    public String spaceId;

    @Column(name = DATA_SCOPE, columnOrder = 17)
    public String dataScope;

    @Column(name = NOTIFY, columnOrder = 18)
    public int notify;

    /**
     * These constants give the stored names that the annotations above and any raw queries must
     * match.
     */
    public static final String TABLE_NAME = "_todo";

    public static final String ID = "_id";

    public static final String TODO_ID = "todoId";

    public static final String CATEGORY_ID = "categoryId";

    public static final String LINK_ID = "linkId";

    public static final String ACCOUNT_ID = "accountId";

    public static final String SYNCKEY = "synckey";

    public static final String SUBJECT = "subject";

    public static final String CREATEOR = "creator";

    public static final String MODIFIER = "modifier";

    public static final String CREATE_TIME = "createTime";

    public static final String MODIFIED_TIME = "modifiedTime";

    public static final String STATUS = "status";

    public static final String LOCAL_STATUS = "localStatus";

    public static final String ASSIGNEE = "assignee";

    public static final String ASSIGNER = "assigner";

    public static final String DEAD_LINE = "deatLine";

    public static final String SPACE_ID = "spaceId";

    public static final String DATA_SCOPE = "dataScope";

    public static final String NOTIFY = "notify";
}
