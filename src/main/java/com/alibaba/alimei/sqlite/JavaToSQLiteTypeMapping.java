/*
 * Maps Java classes to SQLiteDataType values through a fixed lookup table. Each primitive and its
 * boxed class share one type, and both byte-array forms map to Blob.
 */
package com.alibaba.alimei.sqlite;

import java.util.HashMap;

public class JavaToSQLiteTypeMapping {

	/**
	 * Filled by an instance initializer of an anonymous HashMap subclass, which is why it declares
	 * a serialVersionUID. The initial capacity matches its 19 entries.
	 */
	private static final HashMap<Class<?>, SQLiteDataType> TYPE_MAP = new HashMap<Class<?>, SQLiteDataType>(19) {

		private static final long serialVersionUID = 1L;

		{
			put(String.class, SQLiteDataType.Text);

			put(long.class, SQLiteDataType.Long);
			put(Long.class, SQLiteDataType.Long);
			put(int.class, SQLiteDataType.Integer);
			put(Integer.class, SQLiteDataType.Integer);
			put(boolean.class, SQLiteDataType.Boolean);
			put(Boolean.class, SQLiteDataType.Boolean);
			put(float.class, SQLiteDataType.Float);
			put(Float.class, SQLiteDataType.Float);
			put(double.class, SQLiteDataType.Double);
			put(Double.class, SQLiteDataType.Double);
			put(byte.class, SQLiteDataType.Byte);
			put(Byte.class, SQLiteDataType.Byte);
			put(short.class, SQLiteDataType.Short);
			put(Short.class, SQLiteDataType.Short);
			put(char.class, SQLiteDataType.Character);
			put(Character.class, SQLiteDataType.Character);

			put(Byte[].class, SQLiteDataType.Blob);
			put(byte[].class, SQLiteDataType.Blob);
		}
	};

	/**
	 * The lookup is by exact class, so any unlisted class, including other arrays and enums, falls
	 * back to Text. Only null is rejected.
	 */
	public static SQLiteDataType getJavaSQLiteType(Class<?> javaType) {
		if (javaType == null) {
			throw new IllegalArgumentException("clazz cannot be null");
		}

		SQLiteDataType sqLiteType = TYPE_MAP.get(javaType);
		if (sqLiteType == null) {
			return SQLiteDataType.Text;
		}
		return sqLiteType;
	}
}
