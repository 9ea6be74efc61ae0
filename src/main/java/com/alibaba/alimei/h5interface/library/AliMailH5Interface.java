/*
 * Default H5 interface whose methods do nothing, with requestUpdateApp returning null.
 * getInterfaceImpl asks InterfaceFactory to create the implementation for this class.
 */
package com.alibaba.alimei.h5interface.library;

import android.app.Application;
import android.content.Context;

import com.alibaba.alimei.base.interfaces.BaseInterface;
import com.alibaba.alimei.base.interfaces.InterfaceFactory;
import com.alibaba.alimei.h5interface.library.model.H5Item;

import java.util.List;

public class AliMailH5Interface extends BaseInterface {

    public static AliMailH5Interface getInterfaceImpl() {
        // Goes through InterfaceFactory, so the object returned depends on the factory rather than
        // on this class.
        return InterfaceFactory.getInstance().createImpl(AliMailH5Interface.class);
    }

    @Override
    public void init(Application application) {
    }

    /**
     * Returns null here; H5IntefaceImpl overrides it to query the Nebula app center.
     */
    public String requestUpdateApp(List<String> names) {
        return null;
    }

    public void nav2H5Page(Context context, String url) {
    }

    public void nav2H5Page(Context context, H5Item h5Item) {
    }

    public void nav2FeedbackPage(Context context, String feedback_url) {
    }

    public void nav2PolicyPage(Context context, String policyUrl) {
    }
}
