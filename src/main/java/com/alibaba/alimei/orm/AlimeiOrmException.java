package com.alibaba.alimei.orm;

/**
 * Unchecked failure of the ORM: a bad model declaration or a failed DDL statement.
 */
public class AlimeiOrmException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public AlimeiOrmException(String message) {
        super(message);
    }

    public AlimeiOrmException(String message, Throwable cause) {
        super(message, cause);
    }
}
