/*
 * Its instance methods are all no-op defaults: both init overloads and startMailPushService do
 * nothing, push is reported disabled, and getToken returns null. Subclasses override what they
 * support; getImpl returns the instance f_2.a() resolves for this class.
 */
package com.alibaba.alimei.thirdpushinterface;

import android.app.Application;
import android.content.Context;

import com.alibaba.mail.base.c_2;
import com.alibaba.mail.base.f_2;

public class AliMailThirdPushInterface extends c_2 {

    public static AliMailThirdPushInterface getImpl() {
        return f_2.a().a(AliMailThirdPushInterface.class);
    }

    /**
     * Sdk初始化
     *
     * @param application
     */
    @Override
    public void init(Application application) {
    }

    public void init(Application application, String token) {
    }

    public boolean isThirdPushEnabled() {
        return false;
    }

    /**
     * 获取 第三方Push Token
     *
     * @param context
     */
    public String getToken(Context context) {
        return null;
    }

    public void startMailPushService(Context context, String data) {
    }
}
