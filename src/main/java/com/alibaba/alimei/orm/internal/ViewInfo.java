/*
 * Maps a ViewEntry subclass annotated with @View to a view name, the database name passed in, and
 * an ordered field-to-column mapping. newViewInfo returns null for classes without @View, so
 * callers must check the result. Otherwise the constructor fills everything once and the getters
 * only read it.
 */
package com.alibaba.alimei.orm.internal;

import android.util.Pair;

import com.alibaba.alimei.orm.ViewEntry;
import com.alibaba.alimei.orm.annotation.View;
import com.alibaba.alimei.orm.util.OrmReflectionUtils;

import java.lang.reflect.Field;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Internal use only
 */
public class ViewInfo implements ISelectableInfo {

    /**
     * A LinkedHashMap keeps fields in the order the reflection helper returned them.
     */
    private final Map<Field, String> mColumnNames = new LinkedHashMap<Field, String>();
    private final String mDatabaseName;
    private final String mViewName;

    private ViewInfo(Class<? extends ViewEntry> clazz, View viewAnnotation, String databaseName) {
        this.mDatabaseName = databaseName;
        final String viewName = viewAnnotation.name();
        // A null, empty or whitespace-only view name falls back to the simple class name.
        if (viewName == null || viewName.trim().length() == 0) {
            this.mViewName = clazz.getSimpleName();
        } else {
            this.mViewName = viewName;
        }
        Pair<Field, View.ViewColumn>[] fields = OrmReflectionUtils.getOrderDeclareViewColumnFields(clazz);
        for (Pair<Field, View.ViewColumn> field : fields) {
            View.ViewColumn columnAnnotation = field.second;
            // Pairs with no ViewColumn annotation are skipped, so such fields never appear in
            // getFields.
            if (columnAnnotation != null) {
                String columnName = columnAnnotation.alias();
                // The alias wins when it has non-blank text; with alias empty and name cnt, the
                // column is cnt.
                if (columnName == null || columnName.trim().length() == 0) {
                    columnName = columnAnnotation.name();
                }
                this.mColumnNames.put(field.first, columnName);
            }
        }
    }

    public static ViewInfo newViewInfo(Class<? extends ViewEntry> clazz, String databaseName) {
        View viewAnnotation = clazz.getAnnotation(View.class);
        if (viewAnnotation == null) {
            return null;
        } else {
            return new ViewInfo(clazz, viewAnnotation, databaseName);
        }
    }

    public String getViewName() {
        return this.mViewName;
    }

    public String getDatabaseName() {
        return this.mDatabaseName;
    }

    @Override
    public Collection<Field> getFields() {
        return this.mColumnNames.keySet();
    }

    @Override
    public String getColumnName(Field field) {
        return this.mColumnNames.get(field);
    }

}
