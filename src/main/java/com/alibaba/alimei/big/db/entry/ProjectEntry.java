/*
 * Maps project rows of the "_project" table through annotated public fields. Each field names its
 * column with a constant declared below. The key is an autoincrement "_id". accountId and
 * projectId are both non-null and indexed, so rows are looked up by account and project
 * identifier. The class has no methods of its own.
 */
package com.alibaba.alimei.big.db.entry;

import com.alibaba.alimei.orm.TableEntry;
import com.alibaba.alimei.orm.annotation.Table;
import com.alibaba.alimei.orm.annotation.Table.Column;

@Table(name = ProjectEntry.TABLE_NAME)
public class ProjectEntry extends TableEntry{

    @Column(name = ID,isAutoincrement = true,nullable = false,columnOrder = 0)
    public long id;

    @Column(name = ACCOUNT_ID,nullable = false,index = true,columnOrder = 1)
    public long accountId;

    @Column(name = PROJECTID,index = true,nullable = false,columnOrder = 2)
    public String projectId;

    @Column(name = PROJECT_NAME,columnOrder = 3)
    public String projectName;

    /**
     * The stored name for the description is the short string "pdes".
     */
    @Column(name = PROJECT_DESC,columnOrder = 4)
    public String projectDesc;

    @Column(name = CREATE_NAME,columnOrder = 6)
    public String createName;

    /**
     * The field creatorEmail is stored under CREATE_EMAIL, whose text is "createEmail".
     */
    @Column(name = CREATE_EMAIL,columnOrder = 7)
    public String creatorEmail;

    /**
     * A boolean column; a fresh instance holds false.
     */
    @Column(name = ISFOCUS, columnOrder = 8)
    public boolean isFocus;

    @Column(name = EMAIL,columnOrder = 9)
    public String email;

    @Column(name = CREATE_TIME,columnOrder = 10)
    public long createTime;

    @Column(name = MODIFIED_TIME,columnOrder = 11)
    public long modifiedTime;

    public static final String TABLE_NAME = "_project";

    public static final String ID = "_id";

    public static final String ACCOUNT_ID = "accountId";

    public static final String PROJECTID = "projectId";

    public static final String PROJECT_NAME = "projectName";

    public static final String PROJECT_DESC = "pdes";

    public static final String CREATEID = "createId";

    public static final String ISFOCUS = "isFocus";

    public static final String EMAIL = "email";

    public static final String CREATE_EMAIL = "createEmail";

    public static final String CREATE_NAME = "createName";

    public static final String CREATE_TIME = "createTime";

    public static final String MODIFIED_TIME = "modifiedTime";
}
