package com.alibaba.alimei.orm;

import com.alibaba.alimei.orm.internal.DatabaseModelInfoManager;

/**
 *  <code>TableEntry<code> is the super clazz for all ORM model needed to be persistent.
 *  
 */
public abstract class TableEntry extends SelectableEntry{
    /**
     * Save the current ORM model to the indicate database.
     * 
     * @return the row ID for newly inserted row, or -1 if an error occurred
     */
    public long save() {
     
    	// The runtime subclass is used, so the database and table are the ones registered for the
    	// concrete model through Configuration.addTableEntry.
    	Class<? extends TableEntry> clazz = this.getClass();
      String databaseName = DatabaseModelInfoManager.getDatabaseNameByModel(clazz);
      String tableName = DatabaseModelInfoManager.getTableNameByDatabaseAndModel(databaseName, clazz);
      
      return AlimeiOrm.save(databaseName, tableName, this);
    }
}
