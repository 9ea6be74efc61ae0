/*
 * Extends per-folder mail sync so each non-null result, after the base class has handled it, is
 * also passed to EptMailUtils with the account's id; the account is looked up by name only if the
 * inherited field is still unset.
 */
package app.sync;

import com.alibaba.alimei.framework.datasource.FrameworkDatasourceCenter;
import com.alibaba.alimei.restfulapi.response.data.itemssync.SyncMailResult;

import app.log3.CMailLogger;
import app.mail.ept.EptMailUtils;

/**
 * Passes each synced mail result on to EptMailUtils after the base handling.
 */
public class EptMailsSyncTask extends SyncMailsTask {
    
    public EptMailsSyncTask(String accountName, int syncWay, long folderId, boolean asc) {
        super(accountName, syncWay, folderId, asc);
    }
    
    @Override
    protected void onSyncResult(SyncMailResult syncMailResult) {
        super.onSyncResult(syncMailResult);
        if (syncMailResult == null) {
            return;
        }
        
        // The lookup result is kept in the inherited field, so later results skip the lookup.
        if (account == null) {
            account = FrameworkDatasourceCenter.getAccountDatasource().getAccountByName(accountName);
        }
        
        if(account == null){
            CMailLogger.logErrorTagged("SyncEptMailsTask", "onSyncCompleteBeforeSave fail for mAccount is null");
            return;
        }
        EptMailUtils.handleMailSyncResult(account.mId, accountName, syncMailResult);
    }   
    
}
