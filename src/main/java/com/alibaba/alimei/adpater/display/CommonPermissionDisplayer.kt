/*
 * Permission displayer for an account; all behavior comes from its base class.
 */
package com.alibaba.alimei.adpater.display

import com.alibaba.alimei.sdk.displayer.AbsPermissionDisplayer

class CommonPermissionDisplayer(accountName: String?) : AbsPermissionDisplayer(accountName) {

}
