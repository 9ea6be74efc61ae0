/*
 * Turns one raw stack entry into a StackTraceElement for hashing.
 */
package com.alibaba.android.dingtalk.anrcanary.base.aggre;

/**
 * 堆栈元素转换逻辑
 *
 */
interface StackElementConverter {
    StackTraceElement toStackTraceElement(Object element);
}
