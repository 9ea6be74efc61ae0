package com.alibaba.alimei.orm;

/**
 * Base of models declared with @View.
 */
public abstract class ViewEntry extends SelectableEntry {
}
