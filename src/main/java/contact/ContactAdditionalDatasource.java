/*
 * Declares a store of external-domain settings and a warning level per account, with checks
 * whether one address, or any of several, counts as external for a given own address or account
 * id.
 */
package contact;

import com.alibaba.alimei.contact.datasource.impl.ContactAdditionalDatasourceImpl;
import com.alibaba.alimei.framework.datasource.FrameworkDatasourceCenter;
import com.alibaba.alimei.sdk.model.AddressModel;

import java.util.List;

/**
 * The external-domain settings of an account (AccountDomains of contacts2.db), implemented by
 * ContactAdditionalDatasourceImpl.
 */
public interface ContactAdditionalDatasource {

    /**
     * The implementation object comes from FrameworkDatasourceCenter, keyed by
     * ContactAdditionalDatasourceImpl's class.
     */
    static ContactAdditionalDatasource getInstance() {
        return FrameworkDatasourceCenter.getInstance().getDatasourceInstance(ContactAdditionalDatasourceImpl.class);
    }

    void addOrUpdateExternalArea(long accountKey, String myMailAddress, List<String> exernalDomains, int warningLevel);
    boolean hasExternalArea(String myAddress, List<AddressModel> addressModels);
    boolean isExernalArea(long accountId, String address);
    boolean isExernalArea(String myAddress, String address);
    int getWarningLevel(long accountId);
}
