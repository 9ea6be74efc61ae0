package com.alibaba.alimei.orm;

/**
 * Base of every model that rows can be loaded into: tables and views.
 */
public abstract class SelectableEntry {
}
