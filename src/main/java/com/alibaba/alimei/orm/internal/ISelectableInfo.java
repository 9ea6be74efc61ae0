package com.alibaba.alimei.orm.internal;

import java.lang.reflect.Field;
import java.util.Collection;

/**
 * Column mapping of a table or view model: its column fields and each field's column name.
 */
public interface ISelectableInfo {

    Collection<Field> getFields();

    String getColumnName(Field field);
}
