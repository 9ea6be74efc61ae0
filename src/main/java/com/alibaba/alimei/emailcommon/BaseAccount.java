/*
 * Declares an empty interface, so implementing it requires no methods.
 */
package com.alibaba.alimei.emailcommon;

public interface BaseAccount {

}
