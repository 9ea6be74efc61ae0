package com.alibaba.alimei.spaceinterface.impl;

import android.app.Application;
import android.content.Context;

import com.alibaba.alimei.space.AliSpaceSDK;
import com.alibaba.alimei.space.SpaceBundle;
import com.alibaba.alimei.spaceinterface.library.AliMailSpaceInterface;
import com.alibaba.space.activity.HomePageActivity;

import app.account.api.FrameworkFacade;

/**
 * The cloud space module behind AliMailSpaceInterface (found by ImplRegistry from the manifest's
 * meta-data). init starts the space SDK and hands its space.db configuration to the framework, as
 * the older application did for the space bundle; navSpaceHome opens the space home for the
 * account the drawer passes.
 */
public class SpaceInterfaceImpl extends AliMailSpaceInterface {

    @Override
    public void init(Application application) {
        AliSpaceSDK.initialize(application);
        FrameworkFacade.addConfigSource(SpaceBundle.getInstance());
    }

    @Override
    public void navSpaceHome(Context context, String spaceSourceFrom) {
        HomePageActivity.launch(context, spaceSourceFrom);
    }
}
