/*
 * Routes contact navigation requests from the AliMailContactInterface contract to ContactRouter
 * screens: contact pickers, blacklist, personal info, system contacts, contact detail and
 * corporate contact sharing. Where an account is needed and none is supplied, the current account
 * from MailUtils.getCurrentAccountName2 is used. The system contact page instead takes its account
 * from AlimeiSdkProxy's account API. Each method first offers the call to the static $ipChange
 * hook and runs its own body only when the hook does not support that method's id. init does
 * nothing beyond that check.
 */
package com.alibaba.alimei.contact.interfaceimpl;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import app.account.util.MailUtils;

import com.alibaba.alimei.contactinterface.library.AliMailContactInterface;
import com.alibaba.alimei.sdk.model.AddressModel;
import com.android.alibaba.ip.runtime.AndroidInstantRuntime;
import com.android.alibaba.ip.runtime.IpChange;

import app.contact.res.ContactRouter;

import java.util.List;

import app.account4.AlimeiSdkProxy;

public class ContactInterfaceImpl extends AliMailContactInterface {
    /**
     * Static hook. When AndroidInstantRuntime.support accepts it for a method's id, that method
     * passes itself and its boxed arguments to ipc$dispatch instead of routing.
     */
    private static transient IpChange $ipChange;

    @Override

    public void nav2PickContact(Context context, String accountName, int reqCode, String title, boolean pickContact) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-1100551253")) {
            ipChange.ipc$dispatch("-1100551253", new Object[]{this, context, accountName, Integer.valueOf(reqCode), title, Boolean.valueOf(pickContact)});
        } else {
            // Opens the picker for result under the current account from MailUtils, passing
            // reqCode through and fixing the final flag to true.
            ContactRouter.openContactsForResult(context, MailUtils.getCurrentAccountName2(), reqCode, true);
        }
    }

    @Override

    public void nav2PickContact(Context context, int reqCode) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-1659859383")) {
            ipChange.ipc$dispatch("-1659859383", new Object[]{this, context, Integer.valueOf(reqCode)});
        } else {
            // Delegates to the three-argument overload, so both entry points end in the same
            // router call.
            nav2PickContact(context, MailUtils.getCurrentAccountName2(), reqCode);
        }
    }

    @Override
    public void nav2PickContact(Context context, String accountName, int reqCode) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-2083088321")) {
            ipChange.ipc$dispatch("-2083088321", new Object[]{this, context, accountName, Integer.valueOf(reqCode)});
        } else {
            // The accountName given here goes to the router unchanged, even when it is empty.
            ContactRouter.openContactsForResult(context, accountName, reqCode, true);
        }
    }

    @Override

    public void nav2PickContact(Context context, String accountName, int reqCode, boolean fresh, List<AddressModel> addressModels) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "1963599206")) {
            ipChange.ipc$dispatch("1963599206", new Object[]{this, context, accountName, Integer.valueOf(reqCode), Boolean.valueOf(fresh), addressModels});
            return;
        }
        // A null or empty accountName falls back to the current account, so "" becomes
        // getCurrentAccountName2(). A non-empty name is kept as given.
        if (TextUtils.isEmpty(accountName)) {
            accountName = MailUtils.getCurrentAccountName2();
        }
        // Unlike the other pickers, this calls openContacts rather than openContactsForResult and
        // hands addressModels to the router along with reqCode.
        ContactRouter.openContacts(context, accountName, reqCode, true, addressModels);
    }

    @Override

    public void init(Application application) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "1802476099")) {
            ipChange.ipc$dispatch("1802476099", new Object[]{this, application});
        }
    }

    @Override
    public void nav2BlackContactPage(Context context) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "1794792059")) {
            ipChange.ipc$dispatch("1794792059", new Object[]{this, context});
        } else {
            // The blacklist page is always opened for the current account from MailUtils.
            ContactRouter.openBlacklist(context, MailUtils.getCurrentAccountName2());
        }
    }

    @Override
    public void nav2ContactMyInfoPage(Context context, String accountName) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "1796112750")) {
            ipChange.ipc$dispatch("1796112750", new Object[]{this, context, accountName});
        } else {
            ContactRouter.openMyInfo(context, accountName);
        }
    }

    @Override
    public void nav2SystemContactPage(Context context) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "723761883")) {
            ipChange.ipc$dispatch("723761883", new Object[]{this, context});
        } else {
            // The account name here comes from AlimeiSdkProxy's account API rather than MailUtils.
            // The false flag and the null argument are passed to the router as fixed values.
            ContactRouter.openSystemContactList(context, AlimeiSdkProxy.getAccountApi().getCurrentAccountName(), false, null);
        }
    }

    @Override
    public void navContactDetail(Context context, String enName, String myemail, String email, int pickFrom) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "430321115")) {
            ipChange.ipc$dispatch("430321115", new Object[]{this, context, enName, myemail, email, Integer.valueOf(pickFrom)});
        } else {
            // Only enName, email and myemail are handed to the router, in that order.
            ContactRouter.openContactDetail(context, enName, email, myemail);
        }
    }

    @Override
    public void shareForContacts(Context context, boolean fresh) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "1451443195")) {
            ipChange.ipc$dispatch("1451443195", new Object[]{this, context, Boolean.valueOf(fresh)});
        } else {
            // Opens the corporate contact screen for result under the current account, with true,
            // null and request code 1 as fixed arguments.
            ContactRouter.openCorporateForResult(context, MailUtils.getCurrentAccountName2(), true, null, 1);
        }
    }
}
