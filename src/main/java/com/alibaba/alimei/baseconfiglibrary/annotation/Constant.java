/*
 * Field marker kept at runtime, which lets ConfigKey.isConstant find it by reflection on enum
 * constants.
 */
package com.alibaba.alimei.baseconfiglibrary.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.FIELD})
@Retention(RetentionPolicy.RUNTIME)
public @interface Constant {
}
