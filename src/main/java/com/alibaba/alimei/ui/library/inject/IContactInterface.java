/*
 * Hooks the host supplies for contacts: picking addresses, which are returned through a callback,
 * and opening one contact's detail by id.
 */
package com.alibaba.alimei.ui.library.inject;

import android.content.Context;

import com.alibaba.alimei.sdk.model.AddressModel;
import com.alibaba.alimei.ui.library.Callback;

import java.util.List;

public interface IContactInterface {

    void pickContacts(Context context, Callback<List<AddressModel>> contactCallback);

    void nav2ContactDetail(Context context,String contactId);
}
