/*
 * Builds, once at class load, the single ORM database configuration that registers the
 * MailSearchHistory table, and exposes it as a list.
 */
package com.alibaba.alimei.ui.library.search.db;

import com.alibaba.alimei.orm.Configuration;

import java.util.ArrayList;
import java.util.List;

public class MailSearchHistoryConfigure {

    public static final String DATABASE_NAME = "mailsearchhistory.db";

    /**
     * Schema version passed to the Configuration alongside the database file name.
     */
    public static final int DATABASE_VERSION = 1;

    /**
     * 数据库配置
     */
    private static final ArrayList<Configuration> sConfigurations = new ArrayList<Configuration>();

    static {
        Configuration configuration = new Configuration(DATABASE_NAME, DATABASE_VERSION);
        configuration.addTableEntry(MailSearchHistory.class);

        sConfigurations.add(configuration);
    }

    /**
     * Get database config information
     */
    public static List<Configuration> getDatabaseConfigs() {
        return sConfigurations;
    }
}
