package com.alibaba.alimei.restfulapi.exception;

/**
 * A request that did not get a usable answer from the server: no network, an I/O failure,
 * too many retries, or a signature/clock problem raised before the answer was parsed.
 */
public class NetworkException extends Exception {

    private static final long serialVersionUID = 1;

    /** Code of the failure; 0 when the failure carries none. */
    private int code;

    public NetworkException(String message) {
        super(message);
    }

    public NetworkException(Throwable cause) {
        super(cause);
    }

    public NetworkException(String message, int code) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
