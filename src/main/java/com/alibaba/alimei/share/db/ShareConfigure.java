/*
 * Builds the share store's ORM database configuration once, at class load. It holds one database
 * of fixed name and version with a single ShareUrl table, and getDatabaseConfigs hands it out.
 */
package com.alibaba.alimei.share.db;

import com.alibaba.alimei.orm.Configuration;
import com.alibaba.alimei.share.db.entry.ShareUrl;

import java.util.ArrayList;
import java.util.List;

public class ShareConfigure {

    public static final String DATABASE_NAME = "ShareProvider.db";

    public static final int DATABASE_VERSION = 1;

    private static final ArrayList<Configuration> sConfigurations = new ArrayList<Configuration>();

    static {
        Configuration database = new Configuration(DATABASE_NAME,
                DATABASE_VERSION);

        database.addTableEntry(ShareUrl.class);

        sConfigurations.add(database);
    }

    /**
     * Returns the static list itself rather than a copy, so any change a caller makes is seen by
     * every later caller.
     */
    public static List<Configuration> getDatabaseConfigs() {
        return sConfigurations;
    }
}
