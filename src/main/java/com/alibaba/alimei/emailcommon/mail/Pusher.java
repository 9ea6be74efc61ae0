/*
 * Declares an empty interface, so implementers need provide no methods.
 */
package com.alibaba.alimei.emailcommon.mail;

public interface Pusher {
}
