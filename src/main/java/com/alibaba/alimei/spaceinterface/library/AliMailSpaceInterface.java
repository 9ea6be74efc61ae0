/*
 * Base entry point for the cloud space feature: getInterfaceImpl asks the InterfaceFactory
 * singleton to create the implementation for this class, while init and navSpaceHome here have
 * empty bodies, so any behaviour comes from the object the factory returns.
 */
package com.alibaba.alimei.spaceinterface.library;

import android.app.Application;
import android.content.Context;

import com.alibaba.alimei.base.interfaces.BaseInterface;
import com.alibaba.alimei.base.interfaces.InterfaceFactory;

public class AliMailSpaceInterface extends BaseInterface {

    /**
     * 获取业务impl对象
     */
    public static AliMailSpaceInterface getInterfaceImpl() {
        return InterfaceFactory.getInstance().createImpl(AliMailSpaceInterface.class);
    }

    /**
     * 初始化业务空间业务配置
     *
     * @param application 上下文对象
     */
    @Override
    public void init(Application application) {
    }

    /**
     * 跳转云盘首页
     *
     * @param context 上下文对象
     */
    public void navSpaceHome(Context context, String spaceSourceFrom) {
    }
}
