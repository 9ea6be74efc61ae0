/*
 * Maps member rows of the "project_member" table, one per person within a project. accountId and
 * projectId are non-null and indexed, and projectId uses the same column name as in ProjectEntry.
 */
package com.alibaba.alimei.big.db.entry;

import com.alibaba.alimei.orm.TableEntry;
import com.alibaba.alimei.orm.annotation.Table;
import com.alibaba.alimei.orm.annotation.Table.Column;

@Table(name = ProjectMemberEntry.TABLE_NAME)
public class ProjectMemberEntry extends TableEntry {
    @Column(name = ID, nullable = false, isAutoincrement = true, columnOrder = 0)
    public long id;

    @Column(name = ACCOUNT_ID, nullable = false, index = true, columnOrder = 1)
    public long accountId;

    @Column(name = PROJECTID, nullable = false, index = true, columnOrder = 2)
    public String projectId;

    @Column(name = DISPLAY_NAME,columnOrder = 3)
    public String displayName;

    @Column(name = ALIAS_EMAIL,columnOrder = 4)
    public String aliasEmail;

    /**
     * A Java char column, named "firstchar" in storage, sitting next to the pinyin string.
     */
    @Column(name = FIRSTCHAR,columnOrder = 5)
    public char firstCharValue;

    @Column(name = PINYIN,columnOrder = 6)
    public String pinyin;

    /**
     * A boolean; a fresh instance holds false until it is set.
     */
    @Column(name = VALID,columnOrder = 7)
    public boolean valid;


    /**
     * Unlike the other tables here, this name has no leading underscore.
     */
    public static final String TABLE_NAME = "project_member";

    public static final String ID = "_id";

    public static final String ACCOUNT_ID = "accountId";

    public static final String PROJECTID = "projectId";

    public static final String DISPLAY_NAME = "displayName";

    public static final String ALIAS_EMAIL = "aliasEmail";

    public static final String FIRSTCHAR = "firstchar";

    public static final String PINYIN = "pinyin";

    public static final String VALID = "valid";

}
