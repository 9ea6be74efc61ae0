package com.obravex.alilang.login.login;

import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;

import com.alibaba.cloudmail.R;

/** The login screen's help panel ("can't log in?"), shown over the space below its anchor. */
public class LoginPopupWindow extends PopupWindow {

    public LoginPopupWindow(Activity activity, int width, int height) {
        super(LayoutInflater.from(activity).inflate(R.layout.alilang_login_popup, null), width, height, true);
        setOutsideTouchable(true);
        getContentView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /** Not while it is already up. */
    public boolean canShow() {
        return !isShowing();
    }

    /** Shows it at the bottom of root, filling the space below anchor. */
    public void show(View root, View anchor, int rootHeight) {
        showAtLocation(root, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }
}
