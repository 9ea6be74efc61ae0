package contact;

import com.alibaba.alimei.contact.datasource.impl.ContactSyncDatasourceImpl;
import com.alibaba.alimei.framework.datasource.FrameworkDatasourceCenter;
import com.alibaba.alimei.restfulapi.response.data.itemsupdate.ContactsUpdateResult;
import com.alibaba.alimei.sdk.db.contact.entry.ContactSync;

import java.util.List;

/**
 * The queue of local contact and blacklist changes waiting to be sent to the server
 * (ContactSync rows of contacts2.db), implemented by ContactSyncDatasourceImpl.
 */
public interface ContactSyncDatasource {

    static ContactSyncDatasource getInstance() {
        return FrameworkDatasourceCenter.getInstance().getDatasourceInstance(ContactSyncDatasourceImpl.class);
    }

    void handleContactSyncResult(boolean remove, ContactSync contactSync, boolean increaseCount);
    ContactSync queryContactSync(long accountId, long data, int type);
    void saveAddBlackContactSyncMessage(long accountId, long contactId, String itemId);
    void saveAddContactSyncMessage(long accountId, long contactId);
    void saveDeleteBlackContactSyncMessage(long accountId, long contactId, String itemId);
    void saveDeleteContactSyncMessage(long accountId, long contactId, String itemId);
    List<ContactSync> queryContactSync(long accountId, List<Integer> syncTypes);
    void handleContactSyncResult(List<ContactSync> deleteSyncs, List<ContactSync> updateSyncs, ContactsUpdateResult updateResult);
}
