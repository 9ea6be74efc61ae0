/*
 * Stand-in for the Vivo push SDK's exception (no registry serves the SDK).
 */
package com.vivo.push.util;

public class VivoPushException extends Exception {

    public VivoPushException(String message) {
        super(message);
    }
}
