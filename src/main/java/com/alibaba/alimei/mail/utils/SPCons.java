/*
 * Declares an empty interface with no constants or methods.
 */
package com.alibaba.alimei.mail.utils;

public interface SPCons {
}
