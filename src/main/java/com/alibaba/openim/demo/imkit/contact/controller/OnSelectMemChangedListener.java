/*
 * Callback that receives the new count whenever the set of selected members changes.
 */
package com.alibaba.openim.demo.imkit.contact.controller;

/**
 *  选中变化了
 */
public interface OnSelectMemChangedListener {
	void onChanged(int changed);
}
