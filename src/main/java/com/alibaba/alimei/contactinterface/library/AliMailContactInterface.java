/*
 * Abstract entry point for contact screens: getInterfaceImpl asks the InterfaceFactory singleton
 * for the implementation registered for this class, and callers then invoke navigation methods on
 * that object. Every method here has an empty body, so any call that a subclass does not override
 * does nothing.
 */
package com.alibaba.alimei.contactinterface.library;

import android.content.Context;

import com.alibaba.alimei.base.interfaces.BaseInterface;
import com.alibaba.alimei.base.interfaces.InterfaceFactory;
import com.alibaba.alimei.sdk.model.AddressModel;

import java.util.List;

public abstract class AliMailContactInterface extends BaseInterface {

    /**
     * Returns whatever the factory holds for this class, so behaviour depends on which subclass is
     * registered there.
     */
    public static AliMailContactInterface getInterfaceImpl() {
        return InterfaceFactory.getInstance().createImpl(AliMailContactInterface.class);
    }

    public void navContactDetail(Context context, String accountName, String nick, String emailAddress,
                                 int accountType) {
    }

    public void nav2ContactMyInfoPage(Context c, String accountName) {
    }

    public void nav2SystemContactPage(Context c) {
    }

    public void nav2BlackContactPage(Context c) {
    }

    public void shareForContacts(Context c, boolean showLocalContacts) {
    }

    /**
     * 选择联系人地址
     */
    public void nav2PickContact(Context context, int requestCode) {
    }

    /**
     * 选择联系人地址
     */
    public void nav2PickContact(Context context, String accountName, int requestCode) {
    }

    /**
     * 选择联系人地址
     */
    public void nav2PickContact(Context context, String accountName, int requestCode, boolean singleSelect, List<AddressModel> selectedAddresses) {
    }

    /**
     * 选择联系人地址
     */
    public void nav2PickContact(Context context, String accountName, int requestCode, String contactGroupName, boolean singleSelect) {
    }
}
