/*
 * Holds a single database configuration, built once in the static initializer: version 1 of
 * recipient_lookup.db with only the RecipientLookup table. getConfigurations hands it out.
 */
package com.alibaba.alimei.sdk.db.lookup;

import com.alibaba.alimei.orm.Configuration;
import com.alibaba.alimei.sdk.db.lookup.entry.RecipientLookup;

import java.util.ArrayList;

public class LookupConfigure {

    public static final String DB_NAME = "recipient_lookup.db";
    private static final int DB_VERSION = 1;

    private static final ArrayList<Configuration> sConfigurations = new ArrayList<Configuration>(1);

    static {
        Configuration globalConfiguration = new Configuration(DB_NAME, DB_VERSION);
        globalConfiguration.addTableEntry(RecipientLookup.class);
        sConfigurations.add(globalConfiguration);
    }

    private LookupConfigure() {
    }

    /**
     * Returns the shared static list itself, so a change made by one caller is seen by every later
     * caller.
     */
    public static ArrayList<Configuration> getConfigurations() {
        return sConfigurations;
    }

}
