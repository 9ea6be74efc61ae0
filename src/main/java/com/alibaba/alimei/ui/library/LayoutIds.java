package com.alibaba.alimei.ui.library;

public final class LayoutIds {
    public static final int firstLayoutId;
    public static final int secondLayoutId;

    static {
        firstLayoutId = 2130903051;
        secondLayoutId = 2130903074;
    }
}
