/*
 * Two-value enum, Mail or QuickIM, naming where a sender originates.
 */
package com.alibaba.alimei.sdk;

public enum OriginSender {

	Mail,

	QuickIM;
}
