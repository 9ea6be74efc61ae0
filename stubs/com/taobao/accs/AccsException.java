/*
 * Stand-in for the ACCS push SDK (a vendor SDK with no public artifact): the error its client
 * calls throw.
 */
package com.taobao.accs;

public class AccsException extends Exception {
    public AccsException(String message) {
        super(message);
    }
}
