package com.laiwang.protocol.android;

/**
 * Stand-in for the Laiwang transport's connection extension (the transport can't be had): the
 * type that an app without the transport's own service hands to the auth service's init.
 */
public interface Extension {
}
