/*
 * Maps cursor columns to model fields once, then copies row values into model objects by
 * reflection. buildIndexCache looks up each field's column name among the cursor's columns,
 * records the field and its SQLite type at that column's index, and can fill a first model object
 * in the same pass. bindModelValue reuses those arrays for later rows, so it assumes each later
 * cursor has the same column layout. Columns with no matching field, and fields with no matching
 * column, are skipped.
 */
package com.alibaba.alimei.orm;

import android.database.Cursor;

import com.alibaba.alimei.orm.internal.ISelectableInfo;
import com.alibaba.alimei.orm.util.OrmLogger;
import com.alibaba.alimei.sqlite.JavaToSQLiteTypeMapping;
import com.alibaba.alimei.sqlite.SQLiteDataType;

import java.lang.reflect.Field;
import java.util.HashMap;

public class OrmCursorIndexCache {

    /**
     * The three arrays are parallel and indexed by cursor column position; their entries stay null
     * for columns that no field maps to.
     */
    private String[] cursorColumns = null;

    private SQLiteDataType[] cursorDataType = null;

    private Field[] cursorFields = null;

    private OrmCursorIndexCache() {
    }

    /**
     * Reads one column with the getter that fits the field's SQLite type and assigns the value to
     * the field; unmapped columns return at once.
     */
    private void bindModelValueByColumenIndex(int columnIndex, Cursor cursor, Object modelObject){
        SQLiteDataType sqLiteDataType = cursorDataType[columnIndex];
        Field cursorField = cursorFields[columnIndex];
        if(sqLiteDataType == null
                || cursorField == null){
            return;
        }
        Object columnValue = null;
        switch (sqLiteDataType) {
            case Integer:
                columnValue = cursor.getInt(columnIndex);
                break;
            case Short:
                columnValue = cursor.getShort(columnIndex);
                break;
            case Long:
                columnValue = cursor.getLong(columnIndex);
                break;
            case Float:
                columnValue = cursor.getFloat(columnIndex);
                break;
            case Double:
                columnValue = cursor.getDouble(columnIndex);
                break;
            case Blob:
                columnValue = cursor.getBlob(columnIndex);
                break;
            case Text:
                columnValue = cursor.getString(columnIndex);
                break;
            case Boolean:
                // Any nonzero integer becomes true, so 2 maps to true and 0 maps to false.
                columnValue = cursor.getInt(columnIndex)==0?false:true;
                break;
            case Character:
                // A null or empty string leaves the value null, so the field is not written.
                String strValue = cursor.getString(columnIndex);
                if(strValue != null && strValue.length()>0){
                    columnValue = strValue.charAt(0);
                }
                break;
            case Byte:
                // Narrowing to a byte keeps the low eight bits: 300 becomes 44.
                Integer intValue = cursor.getInt(columnIndex);
                columnValue = intValue;
                try {
                    columnValue = intValue.byteValue();
                } catch (Throwable e) {
                    e.printStackTrace();
                }
                break;
            // Types without a case of their own are read as text.
            default:
                columnValue = cursor.getString(columnIndex);
                break;
        }

        // A null value is never written, so the field keeps whatever it held before.
        if(columnValue != null) {
            try {
                cursorField.set(modelObject, columnValue);
            } catch (IllegalArgumentException e) {
                // Type mismatches and access failures are logged and that column is skipped, so
                // one bad field does not stop the others.
                OrmLogger.e("loadFromCursor error--->>>", e);
            } catch (IllegalAccessException e) {
                OrmLogger.e("loadFromCursor error--->>>", e);
            }
        }
    }

    static OrmCursorIndexCache buildIndexCache(Cursor cursor, ISelectableInfo batisObjInfo, Object modelObject){
        OrmCursorIndexCache cursorIndexCache = new OrmCursorIndexCache();
        // The map turns a column name into its index; if two columns share a name, the later index
        // wins.
        HashMap<String, Integer> cursorCheckHashMap = new HashMap<String, Integer>(cursor.getColumnCount());
        cursorIndexCache.cursorColumns = cursor.getColumnNames();
        final int columnCount = cursorIndexCache.cursorColumns.length;
        for (int i = 0; i < columnCount; i++) {
            cursorCheckHashMap.put(cursorIndexCache.cursorColumns[i], i);
        }

        cursorIndexCache.cursorDataType = new SQLiteDataType[columnCount];
        cursorIndexCache.cursorFields = new Field[columnCount];
        java.util.Collection<Field> fields = batisObjInfo.getFields();
        for(Field field : fields){
            String fieldColumn = batisObjInfo.getColumnName(field);
            Integer columnIndexInteger = cursorCheckHashMap.get(fieldColumn);
            // An index of -1 marks a field whose column the cursor lacks.
            int columnIndex = columnIndexInteger==null?-1:columnIndexInteger;
            if(columnIndex >=0){
                Class beanFieldClass = field.getType();
                // Making the field accessible lets the later set calls write private fields.
                field.setAccessible(true);
                SQLiteDataType fieldSQLiteDataType = JavaToSQLiteTypeMapping.getJavaSQLiteType(beanFieldClass);
                cursorIndexCache.cursorDataType[columnIndex] = fieldSQLiteDataType;
                cursorIndexCache.cursorFields[columnIndex] = field;
                // When a model is given, each field is filled as soon as its column is matched, so
                // the first row needs no second pass.
                if(modelObject != null){
                    cursorIndexCache.bindModelValueByColumenIndex(columnIndex, cursor, modelObject);
                }
            }
        }
        return cursorIndexCache;
    }

    void bindModelValue(Cursor cursor, Object modelObject) {
        // Walks every column in order; unmapped ones are skipped inside
        // bindModelValueByColumenIndex.
        final int columnCount = cursorColumns.length;
        for (int i = 0; i < columnCount; i++) {
            bindModelValueByColumenIndex(i, cursor, modelObject);
        }
    }
}
