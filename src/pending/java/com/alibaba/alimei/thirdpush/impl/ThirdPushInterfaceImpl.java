/*
 * Reports third-party push as disabled, does nothing on init, and gets the token by passing the
 * context to a.a.
 */
package com.alibaba.alimei.thirdpush.impl;

import android.app.Application;
import android.content.Context;

import com.alibaba.alimei.thirdpush.impl.a.a;
import com.alibaba.alimei.thirdpushinterface.AliMailThirdPushInterface;

/**
 * 三方推送接口实现
 *
 */

public class ThirdPushInterfaceImpl extends AliMailThirdPushInterface {


    @Override
    public void init(Application application) {

    }

    @Override
    public boolean isThirdPushEnabled() {
        return false;
    }


    @Override
    public String getToken(Context context) {
        return a.a(context);
    }

}
