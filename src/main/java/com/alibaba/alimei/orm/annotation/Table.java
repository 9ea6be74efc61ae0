package com.alibaba.alimei.orm.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a TableEntry class as a table. An empty name falls back to the class simple name.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Table {

    String name() default "";

    /**
     * Marks a field as a column. An empty name falls back to the field name; columns are created
     * in columnOrder order. index gives the column its own index (named indexName, or
     * table_column_index); columns sharing an indexGroups name form one composite index.
     */
    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.FIELD)
    @interface Column {

        String name() default "";

        int columnOrder() default Integer.MAX_VALUE;

        boolean isPrimaryKey() default false;

        boolean isAutoincrement() default false;

        boolean nullable() default true;

        boolean unique() default false;

        String defaultValue() default "";

        boolean index() default false;

        String indexName() default "";

        String[] indexGroups() default {};
    }
}
