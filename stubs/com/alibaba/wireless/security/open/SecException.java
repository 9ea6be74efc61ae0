/*
 * Stand-in for the Security Guard SDK (a vendor SDK with no public artifact): its error.
 */
package com.alibaba.wireless.security.open;

public class SecException extends Exception {
    public SecException(String message, int errorCode) {
        super(message);
    }
}
