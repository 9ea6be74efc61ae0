/*
 * Empty marker interface that tracker interfaces extend to share one common type.
 */
package com.alibaba.alimei.motu;

public interface IAppTracker {}
