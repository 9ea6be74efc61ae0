/*
 * Each check throws AlimeiOrmException with the caller's message when it fails and returns
 * normally otherwise, so callers can guard an argument in one line.
 */
package com.alibaba.alimei.orm.util;

import com.alibaba.alimei.orm.AlimeiOrmException;

/**
 * Argument checks of the DDL builders.
 */
public final class Validator {

    private Validator() {
    }

    public static void notNull(Object object, String message) {
        if (object == null) {
            throw new AlimeiOrmException(message);
        }
    }

    public static void isTrue(boolean expression, String message) {
        if (!expression) {
            throw new AlimeiOrmException(message);
        }
    }
}
