package com.alibaba.alimei.orm;

/**
 * Source of a database cipher, handed to Configuration.setCipherGenerator when the framework is
 * started with cipher on. The app starts it with cipher off, so no member is called.
 */
public interface CipherGenerator {
}
