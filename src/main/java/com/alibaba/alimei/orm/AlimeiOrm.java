/*
 * Static entry point that looks up IDatabase instances in DatabasePool by name and moves data
 * between cursors and model objects by reflection. Callers first pass a Configuration for each
 * database to initialize, and later calls find the database by that name. When the name is
 * unknown, each call logs and returns nothing, null or -1 instead of throwing. Reading walks the
 * field list that DatabaseModelInfoManager holds for a table or view class, and save walks the
 * same list the other way to build ContentValues. Both directions pick the read or write from the
 * SQLite type that JavaToSQLiteTypeMapping gives for the field's Java type, falling back to text.
 */
package com.alibaba.alimei.orm;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.alibaba.alimei.orm.internal.DatabaseModelInfoManager;
import com.alibaba.alimei.orm.internal.DatabasePool;
import com.alibaba.alimei.orm.internal.ISelectableInfo;
import com.alibaba.alimei.orm.internal.TableInfo;
import com.alibaba.alimei.orm.internal.ViewInfo;
import com.alibaba.alimei.orm.util.OrmLogger;
import com.alibaba.alimei.sqlite.JavaToSQLiteTypeMapping;
import com.alibaba.alimei.sqlite.SQLiteDataType;

import java.lang.reflect.Field;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

public class AlimeiOrm {

	public static void initialize(final Context context, final List<Configuration> configurations) {
		// Configurations go to the pool one at a time, in list order.
		for (final Configuration configuration : configurations) {
			DatabasePool.getInstance().initializeDatabase(context, configuration);
		}
	}

	public static void initialize(final Context context, final Configuration configuration) {
		DatabasePool.getInstance().initializeDatabase(context, configuration);
	}

	public static void dispose(final String databaseName) {

	}

	public static IDatabase getDatabase(final String databaseName) {
		return DatabasePool.getInstance().getDatabase(databaseName);
	}

	/**
	 * Execute single raw sql.
	 * 
	 * @param databaseName
	 * @param sql
	 */
	public static final void execRawSQL(final String databaseName, final String sql) {
		// An unknown database only logs and returns, so the statement is dropped without any error
		// reaching the caller.
		IDatabase database = getDatabase(databaseName);
		if (database == null) {
			OrmLogger.d("execRawSQL from database " + databaseName + " not exist");
			return;
		}
		database.execRawSQL(sql);
	}
	
	/**
     * Execute single raw sql.
     * 
     * @param databaseName
     * @param sql
     */
    public static final void execRawSQL(final String databaseName, final String sql, final Object[] bindArgs) {
        IDatabase database = getDatabase(databaseName);
        if (database == null) {
            OrmLogger.d("execRawSQL from database " + databaseName + " not exist");
            return;
        }
        database.execRawSQL(sql, bindArgs);
    }

	/**
	 * Execute a SELECT query.
	 * 
	 * @param databaseName
	 *            is the name of the database.
	 * @param sql
	 * @param selectionArgs
	 * @return a {@link Cursor} object, which is positioned before the first entry. Note that {@link Cursor}s are not
	 *         synchronized, see the documentation for more details.
	 */
	public static final Cursor rawQuery(final String databaseName, final String sql, final String[] selectionArgs) {
		// Stays null when the database name is unknown, so callers must check for null before
		// iterating or closing the cursor.
		Cursor cursor = null;
		IDatabase database = getDatabase(databaseName);
		if (database == null) {
			OrmLogger.d("rawQuery from database " + databaseName + " not exist");
		} else {
			cursor = database.rawQuery(sql, selectionArgs);
		}
		return cursor;
	}


    public static final int delete(final String databaseName, final String table, final String whereClause, String[] whereArgs) {
        // -1 marks an unknown database; otherwise the row count comes straight from the underlying
        // SQLiteDatabase, not from IDatabase.delete.
        int rows = -1;
        IDatabase database = getDatabase(databaseName);
        if (database == null) {
            OrmLogger.d("delete from database " + databaseName + " not exist");
        } else {
            rows = database.getSQLiteDatabase().delete(table, whereClause, whereArgs);
        }
        return rows;
    }

	@SuppressWarnings("unchecked")
	public static final <T extends SelectableEntry> T loadFromCursor(final Class<? extends TableEntry> clazz,
			final Cursor cursor) {
		TableInfo tableInfo = DatabaseModelInfoManager.getTableInfoByModel(clazz);
		// With no column map, newSelectableEntry builds a name-to-index map from this cursor for
		// this one row only.
		return (T) newSelectableEntry(clazz, cursor, tableInfo, null);
	}

	@SuppressWarnings("unchecked")
	public static final <T extends SelectableEntry> T loadViewEntryFromCursor(final Class<? extends ViewEntry> clazz,
			final Cursor cursor) {
		ViewInfo viewInfo = DatabaseModelInfoManager.getViewInfo(clazz);
		return (T) newSelectableEntry(clazz, cursor, viewInfo, null);
	}

	/**
	 * Passing the same map for every row of a cursor lets the name-to-index lookup be built once:
	 * an empty map is filled on the first call and reused on later calls.
	 */
	@SuppressWarnings("unchecked")
	public static final <T extends SelectableEntry> T loadFromCursor(final Class<? extends TableEntry> clazz,
			final Cursor cursor, final HashMap<String, Integer> columnsOrderMap) {
		TableInfo tableInfo = DatabaseModelInfoManager.getTableInfoByModel(clazz);
		return (T) newSelectableEntry(clazz, cursor, tableInfo, columnsOrderMap);
	}

	@SuppressWarnings("unchecked")
	public static final <T extends SelectableEntry> T loadViewEntryFromCursor(final Class<? extends ViewEntry> clazz,
			final Cursor cursor, final HashMap<String, Integer> columnsOrderMap) {
		ViewInfo viewInfo = DatabaseModelInfoManager.getViewInfo(clazz);
		return (T) newSelectableEntry(clazz, cursor, viewInfo, columnsOrderMap);
	}

	/**
	 * Creates the model through its public no-argument constructor and copies each mapped column
	 * into the matching field, returning null when construction fails. A field keeps the value the
	 * constructor gave it if its column is absent from the cursor, if the value is SQL NULL, or if
	 * a Character column holds an empty string.
	 */
	private static final <T extends SelectableEntry> T newSelectableEntry(
			final Class<? extends SelectableEntry> clazz, final Cursor cursor,
			final ISelectableInfo selectableInfo, HashMap<String, Integer> columnsOrderMap) {
		SelectableEntry resultModel = null;
		Object resultObject = null;
		try {
			resultObject = clazz.getConstructor().newInstance();
		} catch (Throwable tr) {
			OrmLogger.e("newSelectableEntry error --->>>", tr);
		}

		if (resultObject == null) {
			return null;
		}

		resultModel = clazz.cast(resultObject);

		Collection<Field> fields = selectableInfo.getFields();
		for (Field field : fields) {
			// The map is created only when the caller passed none; because the check sits inside
			// the loop, a class with no fields never reads the cursor's column names.
			if (columnsOrderMap == null) {
				columnsOrderMap = new HashMap<String, Integer>(cursor.getColumnCount());
			}
			// Filled only while empty, so a pre-filled map is used as given and a reused map is
			// not rebuilt. Example: columns [_id, name] give {_id=0, name=1}; with duplicate
			// names, as from a join, the later index wins.
			if (columnsOrderMap != null && columnsOrderMap.size() <= 0) {
				final String[] cols = cursor.getColumnNames();
				for (int pos = 0, cnt = cols.length; pos < cnt; pos++) {
					columnsOrderMap.put(cols[pos], pos);
				}
			}
			String columnName = selectableInfo.getColumnName(field);			
			Integer columnIndex =  columnsOrderMap.get(columnName);
			// A column the cursor lacks maps to -1 and its field is skipped, so a query may select
			// only some of the columns.
			if (columnIndex == null) {
			    columnIndex = -1;
			}
			
			if (columnIndex < 0) {
				continue;
			}

			// Lets private model fields be written; without it field.set throws
			// IllegalAccessException for them.
			field.setAccessible(true);

			Object dataVal = null;
			boolean isNull = cursor.isNull(columnIndex);
			Class<?> fieldType = field.getType();
			if (!isNull) {
				SQLiteDataType sqliteTypeInJava = JavaToSQLiteTypeMapping.getJavaSQLiteType(fieldType);
				// Field types the mapping does not know are read as text.
				if (sqliteTypeInJava == null) {
					sqliteTypeInJava = SQLiteDataType.Text;
				}
				switch (sqliteTypeInJava) {
				case Boolean:
					// Any non-zero integer reads as true, so 0 gives false and both 1 and -1 give
					// true.
					dataVal = Boolean.valueOf(cursor.getInt(columnIndex) != 0);
					break;
				case Double:
					dataVal = Double.valueOf(cursor.getDouble(columnIndex));
					break;
				case Float:
					dataVal = Float.valueOf(cursor.getFloat(columnIndex));
					break;
				case Integer:
				case Byte:
					dataVal = Integer.valueOf(cursor.getInt(columnIndex));
					break;
				case Short:
					dataVal = Short.valueOf(cursor.getShort(columnIndex));
					break;
				case Long:
					dataVal = Long.valueOf(cursor.getLong(columnIndex));
					break;
				case Text:
					dataVal = cursor.getString(columnIndex);
					break;
				case Blob:
					dataVal = cursor.getBlob(columnIndex);
					break;
				case Character:
					String temp = cursor.getString(columnIndex);
					// Only the first character is kept; an empty string leaves the field
					// untouched.
					if (temp.length() > 0) {
						dataVal = temp.charAt(0);
					}
					break;
				default:
					dataVal = cursor.getString(columnIndex);
					break;
				}
			}

			// NULL columns never overwrite the field, so a primitive keeps its default and a value
			// set by the constructor survives.
			if (dataVal != null) {
				try {
					field.set(resultModel, dataVal);
				} catch (IllegalArgumentException e) {
					OrmLogger.e("loadFromCursor error--->>>", e);
				} catch (IllegalAccessException e) {
					OrmLogger.e("loadFromCursor error--->>>", e);
				}
			}
		}
		return (T) resultModel;
	}
	
	  /**
	   * Writes every field except auto-increment columns and null values. This lets SQLite assign
	   * the row id and apply column defaults. Returns the result of IDatabase.insert, or -1 when the
	   * database is unknown.
	   */
	  public static final long save(final String databaseName,final String tableName, final TableEntry model) {
		  TableInfo tableInfo = DatabaseModelInfoManager.getTableInfoByModel(model.getClass());
		  IDatabase database = getDatabase(databaseName);
		  if (database == null) {
			  OrmLogger.d("save to database " + databaseName + " not exist");
			  return -1;
		  }
		  ContentValues values = new ContentValues();
		  for(Field field: tableInfo.getFields()) {
			  String columnName = tableInfo.getColumnName(field);
			  // A value already set on the model for an auto-increment column is ignored, so save
			  // cannot write a chosen id.
			  if(!tableInfo.isAutoIncrementColumn(columnName)) {
				  Class<?> fieldType = field.getType();	
				  field.setAccessible(true);
				  try {
					  Object value = field.get(model);
					  if(value == null) {
						  continue;
					  }
					  SQLiteDataType sqliteTypeInJava = JavaToSQLiteTypeMapping.getJavaSQLiteType(fieldType);
					  
					  if (sqliteTypeInJava == null) {
						  sqliteTypeInJava = SQLiteDataType.Text;
					  }
					  switch(sqliteTypeInJava) {
					  case Boolean:
						  values.put(columnName,(Boolean)value);
						  break;
					  case Integer:
						  values.put(columnName,(Integer)value);
						  break;
					  case Byte:
						  values.put(columnName,(Byte)value);
						  break;
					  case Short:
						  values.put(columnName,(Short)value);
						  break;
					  case Long:
						  values.put(columnName,(Long)value);
						  break;
					  case Float:
						  values.put(columnName,(Float)value);
						  break;
					  case Double:
						  values.put(columnName,(Double)value);
						  break;
					  case Blob:
						  values.put(columnName,(byte[])value);
						  break;
					  case Character:
						  // Characters are stored as one-character strings, which
						  // newSelectableEntry reads back with charAt(0).
						  values.put(columnName,value.toString());
						  break;
					  case Text:
						  values.put(columnName,value.toString());
						  break;
					  // Types with no case here add no value, so the column is treated like a null
					  // field.
					  default:	
					  }
					  
				  }catch (IllegalArgumentException e) {
					  OrmLogger.e("save error--->>>", e);
				  } catch (IllegalAccessException e) {
					  OrmLogger.e("save error--->>>", e);
				  }
			  }
		  }
		  return database.insert(tableName,null,values);
	  }
	 
}
