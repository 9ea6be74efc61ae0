package com.alibaba.alimei.orm.annotation;

import com.alibaba.alimei.sqlite.SQLiteTrigger;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a TriggerEntry class as a trigger; its body statements are the fields annotated with
 * TriggerStatement, in statementOrder order.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Trigger {

    String name();

    String onTableName();

    SQLiteTrigger.TriggerType triggerType() default SQLiteTrigger.TriggerType.NONE;

    SQLiteTrigger.TriggerOperation triggerOperation();

    String ofColumnName() default "";

    String whenExpression() default "";

    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.FIELD)
    @interface TriggerStatement {

        int statementOrder() default 0;

        String statement();
    }
}
