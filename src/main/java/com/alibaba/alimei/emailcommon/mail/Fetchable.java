/*
 * Empty interface that declares no members, so implementing it adds no methods.
 */
package com.alibaba.alimei.emailcommon.mail;

public interface Fetchable {
}
