package com.alibaba.alimei.util;

import com.alibaba.alimei.ui.library.AliMailSDK;

import app.util2.ToastUtils2;

/**
 * Short toasts of the older screens, shown on the app context.
 */
public class ToastUtils {

    public static void show(String text) {
        ToastUtils2.showShortToast(AliMailSDK.getContext(), text);
    }
}
