/*
 * Builds a loading dialog: it inflates the a.h.alm_loading_dialog layout, puts the tip text into
 * its tipTextView, and wraps it in a Dialog styled a.j.alm_loading_style that the back key can
 * cancel. The dialog is returned without being shown.
 */
package com.alibaba.alimei.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.alibaba.alimei.l.a.a;

/**
 * dialog creator
 *
 */
public class TaskDialog {

    public static Dialog createDialog(Context context, String tipStr) {

        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated without a parent, so the layout_* attributes on the layout's root are not
        // applied.
        View v = inflater.inflate(a.h.alm_loading_dialog, null);// 得到加载view
        TextView ts = (TextView) v.findViewById(a.g.tipTextView);
        ts.setText(tipStr); // 设置提示文字
        Dialog loadingDialog = new Dialog(context, a.j.alm_loading_style);// 创建自定义样式dialog
        loadingDialog.setCancelable(true); // 可以用“返回键”取消
        loadingDialog.setContentView(v);
        return loadingDialog;
    }
}
