/*
 * Exposes a single View through getContentView.
 */
package com.alipay.mobile.nebula.view;

import android.view.View;

public interface H5FooterView {
    public View getContentView();
}
