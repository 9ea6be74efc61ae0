package com.laiwang.protocol.media;

/**
 * Stand-in for the Laiwang protocol's media id error (the protocol library is not served).
 */
public class MediaIdEncodingException extends Exception {
    public MediaIdEncodingException(String message) {
        super(message);
    }
}
