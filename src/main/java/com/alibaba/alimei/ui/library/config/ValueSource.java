/*
 * Declares a single-method contract for anything that supplies an int value.
 */
package com.alibaba.alimei.ui.library.config;

public interface ValueSource {

    int getValue();
}
