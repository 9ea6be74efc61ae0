package app.display

import com.alibaba.alimei.sdk.displayer.AbsPermissionDisplayer

/**
 * Passes null to the base constructor and keeps every inherited behaviour.
 */
class PermissionDisplayer2 protected constructor() : AbsPermissionDisplayer(null)
