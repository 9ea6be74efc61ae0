package com.alibaba.alimei.big.db;

import com.alibaba.alimei.big.db.entry.FileEntry;
import com.alibaba.alimei.big.db.entry.FolderEntry;
import com.alibaba.alimei.big.db.entry.NoteEntry;
import com.alibaba.alimei.big.db.entry.ProjectEntry;
import com.alibaba.alimei.big.db.entry.ProjectMemberEntry;
import com.alibaba.alimei.big.db.entry.SpaceEntry;
import com.alibaba.alimei.big.db.entry.TodoCategoryEntry;
import com.alibaba.alimei.big.db.entry.TodoEntry;
import com.alibaba.alimei.big.db.todo.entry.Plan;
import com.alibaba.alimei.big.db.todo.entry.Task;
import com.alibaba.alimei.orm.Configuration;

/**
 * 数据库配置文件
 *
 */
public class BigConfigure {

    /**
     * 数据库名称
     */
    public static final String DATABASE_NAME = "almbig.db";

    /**
     * 数据库版本
     */
    public static final int DATABASE_VERSION = 3;

    /**
     * Created during class initialization, before the static block below adds the table entries to
     * it; the field is public, so callers can reach it directly as well as through the getter.
     */
    public static final Configuration sConfiguration = new Configuration(
            DATABASE_NAME, DATABASE_VERSION);

    static {
        sConfiguration.addTableEntry(ProjectEntry.class);
        sConfiguration.addTableEntry(ProjectMemberEntry.class);
        sConfiguration.addTableEntry(FolderEntry.class);
        sConfiguration.addTableEntry(SpaceEntry.class);
        sConfiguration.addTableEntry(FileEntry.class);
        sConfiguration.addTableEntry(Task.class);
        sConfiguration.addTableEntry(Plan.class);
        sConfiguration.addTableEntry(NoteEntry.class);
        sConfiguration.addTableEntry(TodoCategoryEntry.class);
        sConfiguration.addTableEntry(TodoEntry.class);
    }

    /**
     * Class initialization has finished before any caller can run this method, so the returned
     * instance already holds all ten table entries.
     */
    public static Configuration getDatabaseConfigs() {
        return sConfiguration;
    }
}
