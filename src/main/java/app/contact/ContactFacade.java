/*
 * Static lookups for an account's contact services. Each method passes an account name and an
 * implementation or displayer class to a shared factory, and returns whatever that factory gives
 * back. The class keeps no state of its own. The APIs come from the API factory that
 * FrameworkFacade returns, and the displayers come from DisplayerFactory.
 */
package app.contact;

import com.alibaba.alimei.contact.api.ContactAdditionalApi;
import com.alibaba.alimei.contact.api.ContactApi;
import com.alibaba.alimei.contact.api.impl.ContactAdditionalApiImpl;
import com.alibaba.alimei.contact.api.impl.ContactApiImpl;
import com.alibaba.alimei.contact.displayer.AbsContactCategoryDisplayer;
import com.alibaba.alimei.contact.displayer.AbsContactDisplayer;
import com.alibaba.alimei.contact.displayer.ContactCategoryDisplayer;
import com.alibaba.alimei.contact.displayer.ContactDisplayer;
import com.alibaba.alimei.framework.displayer.DisplayerFactory;

import app.account.api.FrameworkFacade;

/**
 * The contact services of a mail account: its ContactApi, the account-less ContactAdditionalApi
 * and its contact displayers, one instance per account.
 */
public final class ContactFacade {

    /**
     * Only static lookups live here, so the private constructor keeps the class from being
     * instantiated.
     */
    private ContactFacade() {
    }

    public static ContactApi getContactApi(String accountName) {
        return FrameworkFacade.getApiFactory().getApiInstance(accountName, ContactApiImpl.class);
    }

    public static ContactAdditionalApi getContactAdditionalApi() {
        // Passing null as the account name keeps this lookup off any account.
        return FrameworkFacade.getApiFactory().getApiInstance(null, ContactAdditionalApiImpl.class);
    }

    /**
     * The displayer is keyed by account name and concrete displayer class, while callers only see
     * the abstract type.
     */
    public static AbsContactDisplayer getContactDisplayer(String accountName) {
        return DisplayerFactory.getInstance(accountName, ContactDisplayer.class);
    }

    public static AbsContactCategoryDisplayer getContactCategoryDisplayer(String accountName) {
        return DisplayerFactory.getInstance(accountName, ContactCategoryDisplayer.class);
    }
}
