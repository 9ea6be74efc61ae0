/*
 * Field marker with SOURCE retention, so it is absent from class files and invisible to
 * reflection.
 */
package com.alibaba.alimei.baseconfiglibrary.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.FIELD})
@Retention(RetentionPolicy.SOURCE)
public @interface Date {
}
