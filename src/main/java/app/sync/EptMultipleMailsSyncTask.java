/*
 * Extends multi-folder mail sync so each batch of results, after the base class has handled it, is
 * also passed to EptMailUtils with the account's id; without an account the batch is logged and
 * skipped.
 */
package app.sync;

import com.alibaba.alimei.framework.datasource.FrameworkDatasourceCenter;
import com.alibaba.alimei.restfulapi.response.data.itemssync.SyncMailResult;

import app.log3.CMailLogger;
import app.mail.ept.EptMailUtils;

/**
 * Passes the synced mail results on to EptMailUtils after the base handling.
 */
public class EptMultipleMailsSyncTask extends SyncMultipleMailsTask {
    
    public EptMultipleMailsSyncTask(String accountName, int syncType, long[] folderIds, boolean asc) {
        super(accountName, syncType, folderIds, asc);
    }
    
    @Override
    protected void onResultsReceived(SyncMailResult[]  syncMailResults) { 
        super.onResultsReceived(syncMailResults); 
        if (account == null) {
            account = FrameworkDatasourceCenter.getAccountDatasource().getAccountByName(accountName);
        }
        
        if(account == null){
            CMailLogger.logErrorTagged("SyncEptMultipleMailsTask", "handleSyncResultBeforeSave fail for mAccount is null");
            return;
        }

        // The array is passed on unchecked here, so a null or empty batch reaches
        // handleMailSyncResults as it is.
        EptMailUtils.handleMailSyncResults(account.mId, accountName, syncMailResults);
    }    
    
}
