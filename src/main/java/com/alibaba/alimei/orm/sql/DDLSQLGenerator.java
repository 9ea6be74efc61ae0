/*
 * Builds SQLite DDL strings from table, column, index, trigger and view models, along with ALTER,
 * DROP and DELETE strings; nothing is executed here. Table, column and index names go through
 * wrapName, which trims and double-quotes them. Trigger and view names, their table names and
 * clause texts are copied as given. Where present, Validator checks on the arguments and on the
 * column or trigger-statement lists run before any text is appended.
 */
package com.alibaba.alimei.orm.sql;

import android.text.TextUtils;

import com.alibaba.alimei.orm.util.Validator;
import com.alibaba.alimei.sqlite.SQLiteColumn;
import com.alibaba.alimei.sqlite.SQLiteIndex;
import com.alibaba.alimei.sqlite.SQLiteTable;
import com.alibaba.alimei.sqlite.SQLiteTrigger;
import com.alibaba.alimei.sqlite.SQLiteView;
import com.alibaba.alimei.sqlite.SQLiteViewColumn;

import java.util.List;

public final class DDLSQLGenerator {

    /**
     * The double quote that wrapName puts around identifiers.
     */
    private static final String INDENTIFIER = "\"";

    /**
     * Some builders end their statement with it; addColumnStatement, createViewStatement,
     * deleteAllDataStatement and dropIndexStatement do not.
     */
    private static final String SEMICOLON = ";";

    // private
    private DDLSQLGenerator() {

    }

    public static String addColumnStatement(SQLiteColumn column, String tableName) {
        Validator.notNull(column, "Column can not be null");
        Validator.notNull(tableName, "Table name can not be null");

        // Gives ALTER TABLE "t" ADD COLUMN followed by makeColumnString's text for the column,
        // with no semicolon.
        return "ALTER TABLE " + wrapName(tableName) + " ADD COLUMN " + makeColumnString(column);
    }

    public static String createIndexStatement(SQLiteIndex index) {
        Validator.notNull(index, "Index can not be null");

        StringBuilder sql = new StringBuilder();
        sql.append("CREATE ");

        // A primary-key index is created UNIQUE even when it is not marked unique.
        if (index.isUnique() || index.isPrimaryKey()) {
            sql.append("UNIQUE ");
        }

        sql.append("INDEX IF NOT EXISTS ");
        sql.append(wrapName(index.getName()));
        sql.append(" ");

        sql.append("ON ");
        sql.append(wrapName(index.getTableName()));
        sql.append("(");

        // The separator is empty before the first column and ", " after it. For example, index i
        // on t over a and b gives CREATE INDEX IF NOT EXISTS "i" ON "t"("a", "b");
        String separator = "";
        String[] columnArray = index.getColumnNames();

        for (int i = 0; i < columnArray.length; i++) {
            sql.append(separator);
            sql.append(wrapName(columnArray[i]));
            separator = ", ";
        }

        sql.append(");");

        return sql.toString();
    }

    public static String createTableStatement(SQLiteTable table) {
        StringBuilder sql = new StringBuilder();

        Validator.notNull(table, "SQLiteTable can not be null");

        SQLiteColumn[] columns = table.getColumns();
        Validator.notNull(columns, "SQLiteColumns can not be null");

        Validator.isTrue(columns.length > 0, "At least one column must exist");
        // SQLHelper's count allows at most one autoincrement column per table.
        Validator.isTrue(SQLHelper.countAutoIncrementColumns(columns) <= 1,
                "Can not have more than one autoincrement key");

        sql.append("CREATE TABLE IF NOT EXISTS ");
        sql.append(wrapName(table.getTableName()));
        sql.append(" (");
        // Column definitions from makeColumnString are joined by ", "; for example, two columns
        // give CREATE TABLE IF NOT EXISTS "t" (def1, def2);
        for (int i = 0; i < columns.length; i++) {
            SQLiteColumn column = columns[i];
            if (i > 0) {
                sql.append(", ");
            }

            sql.append(makeColumnString(column));
        }
        sql.append(")").append(SEMICOLON);

        return sql.toString();
    }

    public static String createTriggerStatement(SQLiteTrigger sqliteTrigger) {
        StringBuilder sql = new StringBuilder();

        Validator.notNull(sqliteTrigger, "SQLiteTrigger can not be null");

        List<String> triggerDMLStmts = sqliteTrigger.getTriggerStatements();
        Validator.notNull(triggerDMLStmts, "getTriggerDMLStmts can not be null");

        Validator.isTrue(triggerDMLStmts.size() > 0, "At least one TriggerStatement must exist");

        sql.append("CREATE TRIGGER IF NOT EXISTS ");
        // Trigger and table names here go in unquoted.
        sql.append(sqliteTrigger.getTriggerName());
        sql.append(" ");
        sql.append(sqliteTrigger.getTriggerType().sqlName);
        sql.append(" ");
        sql.append(sqliteTrigger.getTriggerOperation().sqlName);

        // Only UPDATE OF takes a column, written right after the operation's SQL name, so the
        // column must be set in that case.
        if (sqliteTrigger.getTriggerOperation() == SQLiteTrigger.TriggerOperation.UpdateOf) {
            Validator.notNull(sqliteTrigger.getOfColumnName(), "getOfColumnName can not be null when getTriggerType is TriggerType.UpdateOf");
            sql.append(" ");
            sql.append(sqliteTrigger.getOfColumnName());
        }

        sql.append(" ON ");
        sql.append(sqliteTrigger.getOnTableName());

        // A null or blank WHEN expression is left out.
        if (sqliteTrigger.getWhenExpression() != null && sqliteTrigger.getWhenExpression().trim().length() > 0) {
            sql.append(" WHEN ");
            sql.append(sqliteTrigger.getWhenExpression());
            sql.append(" ");
        }
        sql.append(" BEGIN ");
        for (String dmlExpression : triggerDMLStmts) {
            // Each body statement is trimmed and gets a semicolon only if it lacks one. For
            // example, "DELETE FROM x " becomes DELETE FROM x; while DELETE FROM x; stays as it
            // is.
            dmlExpression = dmlExpression.trim();
            sql.append(dmlExpression);
            if (!dmlExpression.endsWith(SEMICOLON)) {
                sql.append(SEMICOLON);
            }
        }

        sql.append(" END;");

        return sql.toString();
    }

    public static String createViewStatement(SQLiteView view) {
        StringBuilder sql = new StringBuilder();
        sql.append("CREATE ");
        // A null view type writes just CREATE VIEW.
        if (view.getViewType() != null) {
            sql.append(view.getViewType().sqlName);
            sql.append(" ");
        }
        sql.append("VIEW IF NOT EXISTS  ");
        sql.append(view.getViewName());
        sql.append(" AS ");
        sql.append("SELECT ");
        if (view.isDistinct()) {
            sql.append(" DISTINCT ");
        }
        int i = 0;
        // Each column becomes [table.]column [AS alias], comma-separated, and a blank table or
        // alias is omitted. For example, table u, column id and alias uid give u.id  AS uid.
        for (SQLiteViewColumn column : view.getColumns()) {
            if (i != 0) {
                sql.append(",");
            }
            String tableName = column.getTableName();
            String viewColumnName = column.getColumnName();
            String viewAlias = column.getColumnAlias();

            if (tableName != null && tableName.trim().length() > 0) {
                sql.append(tableName);
                sql.append(".");
            }

            sql.append(viewColumnName);
            sql.append(" ");

            if (viewAlias != null && viewAlias.trim().length() > 0) {
                sql.append(" AS ");
                sql.append(viewAlias);
            }
            i++;
        }

        sql.append(" FROM ");
        sql.append(view.getFrom());
        sql.append(" ");

        // WHERE, GROUP BY, ORDER BY and LIMIT are each added only when TextUtils.isEmpty is false,
        // in SQL's clause order.
        String viewWhereClause = view.getWhere();
        if (!TextUtils.isEmpty(viewWhereClause)) {
            sql.append("WHERE ");
            sql.append(viewWhereClause);
            sql.append(" ");
        }

        String viewGroupBy = view.getGroupBy();
        if (!TextUtils.isEmpty(viewGroupBy)) {
            sql.append("GROUP BY ");
            sql.append(viewGroupBy);
            sql.append(" ");

            // HAVING is written only when GROUP BY is, since it sits inside that check.
            if (!TextUtils.isEmpty(view.getHaving())) {
                sql.append("HAVING ");
                sql.append(view.getHaving());
                sql.append(" ");
            }
        }

        if (!TextUtils.isEmpty(view.getOrderBy())) {
            sql.append("ORDER BY ");
            sql.append(view.getOrderBy());
            sql.append(" ");
        }

        if (!TextUtils.isEmpty(view.getLimit())) {
            sql.append("LIMIT ");
            sql.append(view.getLimit());
            sql.append(" ");
        }
        // The result ends with a space and no semicolon.
        return sql.toString();
    }

    public static String deleteAllDataStatement(String tableName) {
        // There is no WHERE clause, so every row goes, and the table name is used raw, not quoted.
        return " delete from " + tableName;
    }

    public static String dropColumnStatement(String columnName, String tableName) {
        Validator.notNull(columnName, "Column name can not be null");
        Validator.notNull(tableName, "Table name can not be null");

        // Both names are quoted by wrapName, and the statement ends with a semicolon.
        return "ALTER TABLE " + wrapName(tableName) + " DROP " + wrapName(columnName) + SEMICOLON;
    }

    public static String dropIndexStatement(String indexName) {
        Validator.notNull(indexName, "Index name can not be null");

        StringBuilder sql = new StringBuilder();
        sql.append("DROP INDEX IF EXISTS ");
        sql.append(wrapName(indexName));

        return sql.toString();
    }


    public static String dropTableStatement(String tableName) {
        Validator.notNull(tableName, "Table name must not be null");

        return "DROP TABLE IF EXISTS " + wrapName(tableName) + SEMICOLON;
    }

    /**
     * Writes the quoted name and the type's SQLite name, then the constraints. Autoincrement
     * always brings primary key, NOT NULL is written only for a column that is neither primary key
     * nor autoincrement, and a default is quoted as text.
     */
    public static String makeColumnString(SQLiteColumn column) {
        StringBuilder sb = new StringBuilder();

        sb.append(wrapName(column.getColumnName()));
        sb.append(" ");
        sb.append(column.getColumnType().getSqliteDataName());
        sb.append(" ");

        if (column.isUnique()) {
            sb.append(" unique ");
        }

        if (column.isPrimaryKey()) {
            sb.append("primary key ");

            if (column.isAutoincrement()) {
                sb.append("autoincrement ");
            }
        } else if (column.isAutoincrement()) {
            // An autoincrement column not marked as primary key still becomes primary key
            // autoincrement.
            sb.append("primary key autoincrement ");
        } else {
            if (!column.isNullable()) {
                sb.append("not null ");
            }
        }

        // The default's string form is checked, so a value that prints as empty is skipped. Any
        // other value is quoted; for example, 0 becomes default '0'.
        if (column.getDefaultValue() != null && !TextUtils.isEmpty(column.getDefaultValue() + "")) {
            sb.append("default '");
            sb.append(column.getDefaultValue());
            sb.append("' ");
        }

        // trim drops the trailing space the last clause leaves; inner double spaces stay.
        return sb.toString().trim();
    }

    public static String renameColumnStatement(String newColumnName, String oldColumnName, String tableName) {
        Validator.notNull(newColumnName, "New column name can not be null");
        Validator.notNull(oldColumnName, "Old column name can not be null");
        Validator.notNull(tableName, "Table name can not be null");

        // ALTER TABLE <tablename> RENAME COLUMN <column_name> TO <new_name>;
        return "ALTER TABLE " + wrapName(tableName) + " RENAME COLUMN "
                + wrapName(oldColumnName) + " TO " + wrapName(newColumnName) + SEMICOLON;
    }

    /**
     * Trims the name, then surrounds it with double quotes; for example, " user " becomes "user".
     * A null name throws NullPointerException from trim.
     */
    public static String wrapName(String object) {
        String identifier = INDENTIFIER;
        StringBuilder sb = new StringBuilder();
        sb.append(identifier).append(object.trim()).append(identifier);
        return sb.toString();
    }
}
