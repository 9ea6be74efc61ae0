/*
 * Field marker with SOURCE retention, so the compiler drops it and reflection at runtime cannot
 * see it.
 */
package com.alibaba.alimei.baseconfiglibrary.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.FIELD})
@Retention(RetentionPolicy.SOURCE)
public @interface Author {
}
