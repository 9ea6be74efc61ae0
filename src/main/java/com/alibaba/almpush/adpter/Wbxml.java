/*
 * Declares a marker interface with no members.
 */
package com.alibaba.almpush.adpter;

public abstract interface Wbxml
{
}
