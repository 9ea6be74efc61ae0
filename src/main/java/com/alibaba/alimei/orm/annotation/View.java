/*
 * Declares a SQL view as annotation data: its name, its source, and optional where, groupBy,
 * having, orderBy, limit and distinct clauses. Fields marked ViewColumn choose its columns.
 */
package com.alibaba.alimei.orm.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a ViewEntry class as a view selecting its ViewColumn fields from "from".
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface View {

    String name() default "";

    String from();

    String where() default "";

    String groupBy() default "";

    String having() default "";

    String orderBy() default "";

    String limit() default "";

    boolean distinct() default false;

    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.FIELD)
    @interface ViewColumn {

        String name();

        String alias() default "";

        String tableName() default "";

        /**
         * The default is Integer.MAX_VALUE, the largest int, so an unset order is never below a
         * set one.
         */
        int columnOrder() default Integer.MAX_VALUE;
    }
}
