/*
 * Marker annotation with no elements, kept at runtime and allowed on fields, local variables,
 * parameters and types.
 */
package com.obravex.alilang.login.logger;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD, ElementType.LOCAL_VARIABLE, ElementType.PARAMETER, ElementType.TYPE})
public @interface LoginLogLevel {
}
