/*
 * Builds a cancelable dialog whose whole content is an inflated layout showing the given message
 * in its message text view.
 */
package com.alibaba.alimei.biz.base.ui.library.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import app.webview.IdRes;
import app.webview.LayoutIds;
import app.webview.ResIdBlockB;

public class MessageDialogs {

    /**
     * 创建一个显示指定消息、可取消的对话框
     */
    public static Dialog createMessageDialog(Context context, String message) {
        View view = LayoutInflater.from(context).inflate(LayoutIds.message_dialog, null);
        TextView msgView = (TextView) view.findViewById(IdRes.message);
        msgView.setText(message);
        // The second constructor argument is applied by Dialog as its theme resource, so the look
        // comes from that resource rather than the context's default dialog theme.
        Dialog dialog = new Dialog(context, ResIdBlockB.resourceId);
        dialog.setCancelable(true);
        dialog.setContentView(view);
        return dialog;
    }
}
