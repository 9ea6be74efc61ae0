/*
 * Builds the SQLite definitions the ORM creates from annotated model classes. toSQLiteTable reads
 * a TableInfo's column fields and their Table.Column annotations into columns, single-column
 * indexes and grouped indexes. toSQLiteTrigger gathers a @Trigger class's TriggerStatement fields
 * in statementOrder. toSQLiteView maps a @View class's ViewColumn fields onto a view named by its
 * ViewInfo. The static methods share no state.
 */
package com.alibaba.alimei.orm.internal;

import android.text.TextUtils;
import android.util.Pair;

import com.alibaba.alimei.orm.TriggerEntry;
import com.alibaba.alimei.orm.ViewEntry;
import com.alibaba.alimei.orm.annotation.Table;
import com.alibaba.alimei.orm.annotation.Trigger;
import com.alibaba.alimei.orm.annotation.View;
import com.alibaba.alimei.orm.util.OrmReflectionUtils;
import com.alibaba.alimei.sqlite.JavaToSQLiteTypeMapping;
import com.alibaba.alimei.sqlite.SQLiteColumn;
import com.alibaba.alimei.sqlite.SQLiteIndex;
import com.alibaba.alimei.sqlite.SQLiteTable;
import com.alibaba.alimei.sqlite.SQLiteTrigger;
import com.alibaba.alimei.sqlite.SQLiteView;
import com.alibaba.alimei.sqlite.SQLiteViewColumn;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Internal use only. Turns annotated models into table, index, trigger and view definitions.
 */
final class ModelConvertor {

    /**
     * Pairs a table definition with the indexes to create for it. indexs lists the single-column
     * indexes first, in field order, then one index per group.
     */
    static final class TableIndexPair {
        final SQLiteTable table;
        final ArrayList<SQLiteIndex> indexs;

        TableIndexPair(SQLiteTable table, ArrayList<SQLiteIndex> indexs) {
            this.table = table;
            this.indexs = indexs;
        }
    }

    private ModelConvertor() {
    }

    /**
     * A column with index=true gets its own index, named indexName or tableName_column_index;
     * columns naming one indexGroups entry share one composite index of that name.
     */
    static TableIndexPair toSQLiteTable(String tableName, TableInfo tableInfo) {
        List<SQLiteColumn> columns = new ArrayList<SQLiteColumn>();
        ArrayList<SQLiteIndex> indexs = new ArrayList<SQLiteIndex>();
        // LinkedHashMap keeps groups in the order their names are first met, so composite indexes
        // come out in a stable order and each group's columns follow field order.
        Map<String, List<String>> groups = new LinkedHashMap<String, List<String>>();
        for (Field field : tableInfo.getFields()) {
            Table.Column annotation = field.getAnnotation(Table.Column.class);
            // The mapped column name, not the Java field name, is what the indexes below refer to.
            String columnName = tableInfo.getColumnName(field);
            SQLiteColumn column = new SQLiteColumn(columnName, JavaToSQLiteTypeMapping.getJavaSQLiteType(field.getType()));
            column.setPrimaryKey(annotation.isPrimaryKey());
            column.setAutoincrement(annotation.isAutoincrement());
            column.setNullable(annotation.nullable());
            column.setUnique(annotation.unique());
            // An empty defaultValue means no default, so none is set on the column.
            if (!TextUtils.isEmpty(annotation.defaultValue())) {
                column.setDefaultValue(annotation.defaultValue());
            }
            columns.add(column);
            if (annotation.index()) {
                // Example: table mail, column subject and an empty indexName give the index name
                // mail_subject_index.
                String indexName = TextUtils.isEmpty(annotation.indexName())
                        ? tableName + "_" + columnName + "_index" : annotation.indexName();
                indexs.add(new SQLiteIndex(indexName, tableName, new String[]{columnName}, false, false));
            }
            // A column may name several groups and so join several composite indexes. A group
            // named by only one column still becomes an index, with that single column.
            for (String group : annotation.indexGroups()) {
                List<String> groupColumns = groups.get(group);
                if (groupColumns == null) {
                    groupColumns = new ArrayList<String>();
                    groups.put(group, groupColumns);
                }
                groupColumns.add(columnName);
            }
        }
        // Composite indexes are added after all single-column ones, so a column can appear in
        // both.
        for (Map.Entry<String, List<String>> group : groups.entrySet()) {
            List<String> groupColumns = group.getValue();
            indexs.add(new SQLiteIndex(group.getKey(), tableName,
                    groupColumns.toArray(new String[groupColumns.size()]), false, false));
        }
        SQLiteTable table = new SQLiteTable(tableName, columns.toArray(new SQLiteColumn[columns.size()]));
        return new TableIndexPair(table, indexs);
    }

    /**
     * Null for a class without @Trigger.
     */
    static SQLiteTrigger toSQLiteTrigger(Class<? extends TriggerEntry> clazz) {
        Trigger trigger = clazz.getAnnotation(Trigger.class);
        if (trigger == null) {
            return null;
        }
        List<Pair<Field, Trigger.TriggerStatement>> fields = new ArrayList<Pair<Field, Trigger.TriggerStatement>>();
        // Only fields declared on this class itself are read, not those of its superclasses,
        // unlike view columns.
        for (Field field : clazz.getDeclaredFields()) {
            Trigger.TriggerStatement statement = field.getAnnotation(Trigger.TriggerStatement.class);
            if (statement != null) {
                fields.add(new Pair<Field, Trigger.TriggerStatement>(field, statement));
            }
        }
        // Collections.sort is stable, so statements with equal statementOrder keep the order
        // getDeclaredFields returned them in.
        Collections.sort(fields, new Comparator<Pair<Field, Trigger.TriggerStatement>>() {
            @Override
            public int compare(Pair<Field, Trigger.TriggerStatement> a, Pair<Field, Trigger.TriggerStatement> b) {
                return Integer.compare(a.second.statementOrder(), b.second.statementOrder());
            }
        });
        List<String> statements = new ArrayList<String>(fields.size());
        for (Pair<Field, Trigger.TriggerStatement> field : fields) {
            statements.add(field.second.statement());
        }
        // An empty ofColumnName is passed as null, so the trigger is not limited to one column.
        String ofColumn = TextUtils.isEmpty(trigger.ofColumnName()) ? null : trigger.ofColumnName();
        SQLiteTrigger sqliteTrigger = new SQLiteTrigger(trigger.name(), trigger.onTableName(), trigger.triggerType(),
                trigger.triggerOperation(), ofColumn, statements);
        // The WHEN clause is set only when an expression is given.
        if (!TextUtils.isEmpty(trigger.whenExpression())) {
            sqliteTrigger.setWhenExpression(trigger.whenExpression());
        }
        return sqliteTrigger;
    }

    /**
     * Null for a class without @View.
     */
    static SQLiteView toSQLiteView(Class<? extends ViewEntry> clazz) {
        View view = clazz.getAnnotation(View.class);
        ViewInfo viewInfo = DatabaseModelInfoManager.getViewInfo(clazz);
        // Both the annotation and the ViewInfo from DatabaseModelInfoManager are needed; the
        // view's name comes from ViewInfo, not from the annotation.
        if (view == null || viewInfo == null) {
            return null;
        }
        List<SQLiteViewColumn> columns = new ArrayList<SQLiteViewColumn>();
        // Columns come in columnOrder, with superclass fields included.
        for (Pair<Field, View.ViewColumn> field : OrmReflectionUtils.getOrderDeclareViewColumnFields(clazz)) {
            View.ViewColumn column = field.second;
            columns.add(new SQLiteViewColumn(column.tableName(), column.name(), column.alias()));
        }
        return new SQLiteView(viewInfo.getViewName(), null, view.distinct(), columns, view.from(), view.where(),
                view.groupBy(), view.having(), view.orderBy(), view.limit());
    }
}
