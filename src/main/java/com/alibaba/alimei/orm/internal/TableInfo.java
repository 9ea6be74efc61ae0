/*
 * Builds, by reflection, the column layout of one TableEntry subclass: its table name, a
 * field-to-column mapping, its autoincrement columns and a flat array of column names. The private
 * constructor does all the work once, through newTableInfo, and fails if two fields resolve to the
 * same column name; the getters afterwards only read what it filled.
 */
package com.alibaba.alimei.orm.internal;

import android.text.TextUtils;
import android.util.Pair;

import com.alibaba.alimei.orm.AlimeiOrmException;
import com.alibaba.alimei.orm.TableEntry;
import com.alibaba.alimei.orm.annotation.Table;
import com.alibaba.alimei.orm.util.OrmReflectionUtils;

import java.lang.reflect.Field;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;

/**
 * Internal use only
 */
public final class TableInfo implements ISelectableInfo {

    /**
     * Used as a set of column names flagged isAutoincrement, since only key presence is checked.
     */
    private final HashMap<String, Boolean> mAutoIncrementCols = new HashMap<String, Boolean>(2);
    private final Class<? extends TableEntry> mType;
    private final String mDefaultTableName;
    /**
     * A LinkedHashMap, so getFields returns fields in the order the reflection helper supplied
     * them.
     */
    private final HashMap<Field, String> mColumnNames;
    private final HashMap<String, Boolean> mAllColumnsNames;
    private final String[] allColumnNamesArray;

    private TableInfo(final Class<? extends TableEntry> type) {
        this.mType = type;
        final Table tableAnnotation = type.getAnnotation(Table.class);
        // An empty annotation name is kept as is; only a missing @Table falls back to the simple
        // class name.
        if (tableAnnotation != null) {
            this.mDefaultTableName = tableAnnotation.name();
        } else {
            this.mDefaultTableName = type.getSimpleName();
        }
        final Pair<Field, Table.Column>[] fields = OrmReflectionUtils.getOrderDeclareColumnFields(type);
        mColumnNames = new LinkedHashMap<Field, String>(fields.length);
        this.mAllColumnsNames = new HashMap<String, Boolean>(fields.length);
        for (final Pair<Field, Table.Column> field : fields) {
            final Table.Column columnAnnotation = field.second;
            String columnName = columnAnnotation.name();
            // An empty column name takes the Java field's name, so a field mCount annotated with
            // no name becomes column mCount.
            if (TextUtils.isEmpty(columnName)) {
                columnName = field.first.getName();
            }

            if (columnAnnotation.isAutoincrement()) {
                mAutoIncrementCols.put(columnName, Boolean.TRUE);
            }
            // Two fields resolving to the same name, such as a field named id and another
            // annotated name id, abort construction with AlimeiOrmException.
            if (mAllColumnsNames.containsKey(columnName)) {
                throw new AlimeiOrmException(type.getName()+" configurate the same name column ["+columnName+"], please check it");
            }
            this.mAllColumnsNames.put(columnName, Boolean.TRUE);
            mColumnNames.put(field.first, columnName);
        }

        // The array follows HashMap key order, not field order, so it can differ from the order of
        // getFields.
        final int size = mAllColumnsNames.size();
        allColumnNamesArray = new String[size];
        int i = 0;
        for (final Iterator<String> it = mAllColumnsNames.keySet().iterator(); it.hasNext();) {
            final String columnName = it.next();
            allColumnNamesArray[i] = columnName;
            ++i;
        }
    }

    public static TableInfo newTableInfo(final Class<? extends TableEntry> type) {
        return new TableInfo(type);
    }

    public Class<? extends TableEntry> getType() {
        return mType;
    }

    public boolean isAutoIncrementColumn(final String columnName) {
        return mAutoIncrementCols.containsKey(columnName);
    }

    public String getDefaultTableName() {
        return mDefaultTableName;
    }

    @Override
    public Collection<Field> getFields() {
        return mColumnNames.keySet();
    }

    @Override
    public String getColumnName(final Field field) {
        return mColumnNames.get(field);
    }

    /**
     * Returns the same array instance on every call.
     */
    public String[] getAllColumnNameAsArray() {
        return allColumnNamesArray;
    }
}
