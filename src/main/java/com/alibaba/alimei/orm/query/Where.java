/*
 * T is the concrete builder, so a chain such as where(...).and(...) keeps its type and can end
 * with that builder's own methods.
 */
package com.alibaba.alimei.orm.query;

import java.util.List;

/**
 * The WHERE building calls shared by Select, Update and Delete; each returns the query itself.
 */
public interface Where<T> {

    T where(String statement);

    T where(String statement, Object... arguments);

    T and(String statement);

    T and(String statement, Object... arguments);

    T or(String statement);

    T or(String statement, Object... arguments);

    T columnAnd(String columnName, Object columnValue);

    T columnOr(String columnName, Object columnValue);

    /**
     * The In forms take the values either as varargs or as a List.
     */
    T andIn(String columnName, Object... columnValues);

    T andInList(String columnName, List<? extends Object> columnValues);

    T orIn(String columnName, Object... columnValues);

    T orInList(String columnName, List<? extends Object> columnValues);

    T columnWhere(String columnName, Object columnValue);

    T columnLikeOr(String columnName, String keyword);

    T bracket();
}
