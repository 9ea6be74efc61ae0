/*
 * Keeps one lazily created, process-wide map from local folder id to the folder's server id. Each
 * entry is read from the folder data source the first time it is asked for, and later requests are
 * answered from memory.
 */
package app.sync2;

import com.alibaba.alimei.sdk.model.FolderModel;
import com.android.alibaba.ip.runtime.AndroidInstantRuntime;
import com.android.alibaba.ip.runtime.IpChange;

import app.mail.api.DatasourceManager;

import java.util.HashMap;

public class FolderServerIdCache {
    private static transient IpChange $ipChange;

    private HashMap<Long,String> serverIds = new HashMap<Long, String>();

    /**
     * volatile lets the double-checked creation in getInstance hand a fully built object to other
     * threads.
     */
    private static volatile FolderServerIdCache instance;

    public static FolderServerIdCache getInstance() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "403613747")) {
            return (FolderServerIdCache) ipChange.ipc$dispatch("403613747", new Object[0]);
        }
        if (instance == null) {
            synchronized (FolderServerIdCache.class) {
                if (instance == null) {
                    instance = new FolderServerIdCache();
                }
            }
        }
        return instance;
    }

    /**
     * The map is keyed by folder id alone; the account id only feeds the query on a miss. If no
     * folder is found, nothing is stored, so the call returns null and the next call queries
     * again.
     */
    public synchronized String getServerId(long accountId, long folderId) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-1186437568")) {
            return (String) ipChange.ipc$dispatch("-1186437568", new Object[]{this, Long.valueOf(accountId), Long.valueOf(folderId)});
        }
        if (!serverIds.containsKey(Long.valueOf(folderId))) {
            FolderModel folderModel = DatasourceManager.getFolderDatasource().queryFolderModelById(accountId, folderId);
            if (folderModel != null) {
                serverIds.put(folderId, folderModel.serverId);
            }
        }
        return serverIds.get(folderId);
    }
}
