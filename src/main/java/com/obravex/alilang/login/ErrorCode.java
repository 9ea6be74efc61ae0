/*
 * Source-retention annotation marking int values as error codes, as in onError.
 */
package com.obravex.alilang.login;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface ErrorCode {
}
