package app.display

import com.alibaba.alimei.sdk.displayer.AbsPermissionDisplayer

/**
 * Keeps every inherited behaviour for its account.
 */
class PermissionDisplayer2 protected constructor(accountName: String?) : AbsPermissionDisplayer(accountName)
