package com.alibaba.alimei.ui.library;

/**
 * Holds a single resource id used by the UI library.
 */
public final class ResourceIdHolder {

    /**
     * Shares its name with ResourceIds.resIdLowerA but holds a different value.
     */
    public static final int resIdLowerA = 2131361809;
}
