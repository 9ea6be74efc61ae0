package com.alibaba.alimei.sdk.api.impl;

import app.account.api.Callback2;
import com.alibaba.alimei.framework.api.AbsApiImpl;
import com.alibaba.alimei.framework.api.AccountCheckRunnable;
import com.alibaba.alimei.framework.api.ApiResult;
import com.alibaba.alimei.framework.model.UserAccountModel;
import com.alibaba.alimei.sdk.api.FolderApi;
import com.alibaba.alimei.sdk.db.mail.entry.Mailbox;
import com.alibaba.alimei.sdk.displayer.comparator.FolderComparator;
import com.alibaba.alimei.sdk.model.AccountStatusModel;
import com.alibaba.alimei.sdk.model.CalendarFolderModel;
import com.alibaba.alimei.sdk.model.FolderModel;
import com.alibaba.alimei.sdk.model.MailFilterModel;
import com.android.alibaba.ip.runtime.AndroidInstantRuntime;
import com.android.alibaba.ip.runtime.IpChange;

import app.mail.api.DatasourceManager;

import app.account.api.FrameworkFacade;
import com.alibaba.alimei.framework.ResultCallback;

import mail.datasource.MailboxDatasourceImpl;

import app.log3.CMailLogger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Folder queries and updates for the one account named at construction. Async methods wrap their
 * work in an AccountCheckRunnable built from getAccountName() at call time and pass it, with the
 * caller's callback, to executeInAnAsyncTask. The id reaches the datasource calls as
 * accountModel.getId(). Sync methods look the account up by name themselves on the calling thread.
 */
public abstract class BaseFolderApiImpl extends AbsApiImpl implements FolderApi {

    private static transient IpChange $ipChange;

    private static final String TAG = "BaseFolderApiImpl";

    public BaseFolderApiImpl(String accountName) {
        // The account name is fixed for the object's lifetime. Each call resolves the account from
        // it again, and no model is kept between calls.
        super(accountName);
    }

    @Override
    public void querySystemMailFolders(final Callback2<List<FolderModel>> callback) {
        // The static field is read into a local once, so the support check and the dispatch use
        // the same reference. When the runtime reports support for this method key, the whole call
        // goes to ipc$dispatch and the body below does not run. The arguments are passed with this
        // first, then the parameters in order. Every method in this class opens with this pattern.
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-1055344951")) {
            ipChange.ipc$dispatch("-1055344951", new Object[]{this, callback});
            return;
        }
        executeInAnAsyncTask(new AccountCheckRunnable<List<FolderModel>>(getAccountName()) {

            // Each anonymous runnable has its own $ipChange, so its handleExecuteResult is
            // dispatched under its own key, separately from the outer method.
            private static transient IpChange $ipChange;

            @Override
            public void handleExecuteResult(ApiResult result, UserAccountModel accountModel) {
                IpChange ipChange = $ipChange;
                if (AndroidInstantRuntime.support(ipChange, "-56362952")) {
                    ipChange.ipc$dispatch("-56362952", new Object[]{this, result, accountModel});
                    return;
                }
                long accountId = accountModel.getId();
                List<FolderModel> folders = DatasourceManager.getFolderDatasource().queryVisibleFolders(accountId);
                // A list of zero or one folder is already in order, so sorting is skipped, and
                // null passes through as the result. The sort is stable, so folders the comparator
                // ranks equal keep their datasource order. It works in place, so the datasource
                // has to return a modifiable list, or Collections.sort throws
                // UnsupportedOperationException.
                if (folders != null && folders.size() > 1) {
                    Collections.sort(folders, FolderComparator.instance);
                }
                // Whatever is left in result.result is the value this task produces for the
                // callback. A null list is passed on unchanged.
                result.result = folders;
            }
        }, callback);
    }

    @Override
    public List<FolderModel> queryAllPushFolders() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-675761566")) {
            return (List<FolderModel>) ipChange.ipc$dispatch("-675761566", new Object[]{this});
        }
        // Runs on the calling thread. An unknown account name gives null, not an empty list. The
        // list comes back unsorted, unlike the callback variant.
        UserAccountModel accountModel = FrameworkFacade.getDataStore().getAccountByName(getAccountName());
        if (accountModel != null) {
            return DatasourceManager.getFolderDatasource().queryFolderSummaries(accountModel.getId());
        }
        return null;
    }

    @Override
    public void queryAllPushFolders(final Callback2<List<FolderModel>> callback) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-1949860526")) {
            ipChange.ipc$dispatch("-1949860526", new Object[]{this, callback});
            return;
        }
        executeInAnAsyncTask(new AccountCheckRunnable<List<FolderModel>>(getAccountName()) {

            private static transient IpChange $ipChange;

            @Override
            public void handleExecuteResult(ApiResult result, UserAccountModel accountModel) {
                IpChange ipChange = $ipChange;
                if (AndroidInstantRuntime.support(ipChange, "-444661952")) {
                    ipChange.ipc$dispatch("-444661952", new Object[]{this, result, accountModel});
                    return;
                }
                List<FolderModel> folders = DatasourceManager.getFolderDatasource().queryFolderSummaries(accountModel.getId());
                // This sort runs whenever the list is non-null, including empty and single-item
                // lists.
                if (folders != null) {
                    Collections.sort(folders, FolderComparator.instance);
                }
                result.result = folders;
            }
        }, callback);
    }

    @Override
    public void queryFolderById(final long folderId, final Callback2<FolderModel> callback) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-2013941086")) {
            // The id is boxed with Long.valueOf because dispatch arguments travel in an Object
            // array.
            ipChange.ipc$dispatch("-2013941086", new Object[]{this, Long.valueOf(folderId), callback});
            return;
        }
        executeInAnAsyncTask(new AccountCheckRunnable<FolderModel>(getAccountName()) {

            private static transient IpChange $ipChange;

            @Override
            public void handleExecuteResult(ApiResult result, UserAccountModel accountModel) {
                IpChange ipChange = $ipChange;
                if (AndroidInstantRuntime.support(ipChange, "467069391")) {
                    ipChange.ipc$dispatch("467069391", new Object[]{this, result, accountModel});
                    return;
                }
                result.result = DatasourceManager.getFolderDatasource().queryFolderByParent(accountModel.getId(), folderId);
            }
        }, callback);
    }

    @Override
    public FolderModel queryFolderByIdSync(long id) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "305873936")) {
            return (FolderModel) ipChange.ipc$dispatch("305873936", new Object[]{this, Long.valueOf(id)});
        }
        UserAccountModel accountModel = FrameworkFacade.getDataStore().getAccountByName(getAccountName());
        if (accountModel != null) {
            return DatasourceManager.getFolderDatasource().queryFolderByParent(accountModel.getId(), id);
        }
        return null;
    }

    @Override
    public void queryFolderByMailServerId(final String mailServerId, final Callback2<FolderModel> callback) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "1582634540")) {
            ipChange.ipc$dispatch("1582634540", new Object[]{this, mailServerId, callback});
            return;
        }
        executeInAnAsyncTask(new AccountCheckRunnable<FolderModel>(getAccountName()) {

            private static transient IpChange $ipChange;

            @Override
            public void handleExecuteResult(ApiResult result, UserAccountModel accountModel) {
                IpChange ipChange = $ipChange;
                if (AndroidInstantRuntime.support(ipChange, "-1566941151")) {
                    ipChange.ipc$dispatch("-1566941151", new Object[]{this, result, accountModel});
                    return;
                }
                result.result = DatasourceManager.getFolderDatasource().queryFolderByMailServerId(accountModel.getId(), mailServerId);
            }
        }, callback);
    }

    @Override
    public FolderModel queryFolderByServerId(final String serverId) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-176920566")) {
            return (FolderModel) ipChange.ipc$dispatch("-176920566", new Object[]{this, serverId});
        }
        // Any Throwable is logged and turned into null, including the one from getId when no
        // account has this name. Callers cannot tell a missing folder from a failed lookup.
        try {
            UserAccountModel accountModel = FrameworkFacade.getDataStore().getAccountByName(getAccountName());
            return DatasourceManager.getFolderDatasource().queryFolderByName(accountModel.getId(), serverId);
        } catch (Throwable e) {
            CMailLogger.logErrorTaggedThrowable(TAG, "queryFolderByServerId fail", e);
            return null;
        }
    }

    @Override
    public void queryFolderByServerId(final String serverId, final Callback2<FolderModel> callback) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-80541085")) {
            ipChange.ipc$dispatch("-80541085", new Object[]{this, serverId, callback});
            return;
        }
        executeInAnAsyncTask(new AccountCheckRunnable<FolderModel>(getAccountName()) {

            private static transient IpChange $ipChange;

            @Override
            public void handleExecuteResult(ApiResult result, UserAccountModel accountModel) {
                IpChange ipChange = $ipChange;
                if (AndroidInstantRuntime.support(ipChange, "1589348590")) {
                    ipChange.ipc$dispatch("1589348590", new Object[]{this, result, accountModel});
                    return;
                }
                result.result = DatasourceManager.getFolderDatasource().queryFolderByName(accountModel.getId(), serverId);
            }
        }, callback);
    }

    @Override
    public void queryFolderByType(final int type, final Callback2<FolderModel> callback) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-1958089408")) {
            ipChange.ipc$dispatch("-1958089408", new Object[]{this, Integer.valueOf(type), callback});
            return;
        }
        executeInAnAsyncTask(new AccountCheckRunnable<FolderModel>(getAccountName()) {

            private static transient IpChange $ipChange;

            @Override
            public void handleExecuteResult(ApiResult result, UserAccountModel accountModel) {
                IpChange ipChange = $ipChange;
                if (AndroidInstantRuntime.support(ipChange, "-1583339507")) {
                    ipChange.ipc$dispatch("-1583339507", new Object[]{this, result, accountModel});
                    return;
                }
                result.result = DatasourceManager.getFolderDatasource().queryFolderByType(accountModel.getId(), type);
            }
        }, callback);
    }

    @Override
    public void updateLastVisitTime(final String serverId, final Callback2<ResultCallback.Singleton> callback) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-700520491")) {
            ipChange.ipc$dispatch("-700520491", new Object[]{this, serverId, callback});
            return;
        }
        executeInAnAsyncTask(new AccountCheckRunnable<ResultCallback.Singleton>(getAccountName()) {

            private static transient IpChange $ipChange;

            @Override
            public void handleExecuteResult(ApiResult result, UserAccountModel accountModel) {
                IpChange ipChange = $ipChange;
                if (AndroidInstantRuntime.support(ipChange, "1302683548")) {
                    ipChange.ipc$dispatch("1302683548", new Object[]{this, result, accountModel});
                    return;
                }
                DatasourceManager.getFolderDatasource().renameFolder(accountModel.getId(), accountModel.accountName, serverId);
                // The result is always the shared ResultCallback.Singleton instance, so the callback
                // learns only that the work finished.
                result.result = ResultCallback.Singleton.getInstance();
            }
        }, callback);
    }

    @Override
    public void updateMailPushFolders(final List<FolderModel> fdList, final Callback2<Boolean> callback) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-2033625622")) {
            ipChange.ipc$dispatch("-2033625622", new Object[]{this, fdList, callback});
            return;
        }
        // A null or empty list finishes at once on the calling thread with success. No account
        // check runs and no task starts, so callback must be non-null on this path.
        if (fdList == null || fdList.size() == 0) {
            callback.onSuccess(Boolean.TRUE);
            return;
        }
        // The name is read once, so the account the runnable checks and the name passed to
        // saveFolders are the same even if the source changes meanwhile.
        final String accountName = getAccountName();
        executeInAnAsyncTask(new AccountCheckRunnable<Boolean>(accountName) {

            private static transient IpChange $ipChange;

            @Override
            public void handleExecuteResult(ApiResult result, UserAccountModel accountModel) {
                IpChange ipChange = $ipChange;
                if (AndroidInstantRuntime.support(ipChange, "-250512452")) {
                    ipChange.ipc$dispatch("-250512452", new Object[]{this, result, accountModel});
                    return;
                }
                // fdList is the caller's own list, captured by reference, so changes the caller
                // makes before the task runs reach saveFolders.
                DatasourceManager.getFolderDatasource().saveFolders(accountModel.getId(), accountName, fdList);
                result.result = Boolean.TRUE;
            }
        }, callback);
    }

    @Override
    public void updateAllPushFoldersLastVisitTime(final Callback2<ResultCallback.Singleton> callback) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "1757428565")) {
            ipChange.ipc$dispatch("1757428565", new Object[]{this, callback});
            return;
        }
        executeInAnAsyncTask(new AccountCheckRunnable<ResultCallback.Singleton>(getAccountName()) {

            private static transient IpChange $ipChange;

            @Override
            public void handleExecuteResult(ApiResult result, UserAccountModel accountModel) {
                IpChange ipChange = $ipChange;
                if (AndroidInstantRuntime.support(ipChange, "-1870004549")) {
                    ipChange.ipc$dispatch("-1870004549", new Object[]{this, result, accountModel});
                    return;
                }
                DatasourceManager.getFolderDatasource().deleteFolder(accountModel.getId(), accountModel.accountName);
                // As with the other update methods, the result is the shared Singleton instance
                // and carries no query data.
                result.result = ResultCallback.Singleton.getInstance();
            }
        }, callback);
    }

    @Override
    public List<FolderModel> queryAllMailPushableFoldersSync() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-657843764")) {
            return (List<FolderModel>) ipChange.ipc$dispatch("-657843764", new Object[]{this});
        }
        // Sorted the same way as the callback variant. An unknown account name gives null.
        UserAccountModel accountModel = FrameworkFacade.getDataStore().getAccountByName(getAccountName());
        if (accountModel != null) {
            List<FolderModel> folders = DatasourceManager.getFolderDatasource().queryFolderModelsByAccount(accountModel.getId());
            if (folders != null) {
                Collections.sort(folders, FolderComparator.instance);
            }
            return folders;
        }
        return null;
    }

    @Override
    public void queryAllMailPushableFolders(final Callback2<List<FolderModel>> callback) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-870791421")) {
            ipChange.ipc$dispatch("-870791421", new Object[]{this, callback});
            return;
        }
        executeInAnAsyncTask(new AccountCheckRunnable<List<FolderModel>>(getAccountName()) {

            private static transient IpChange $ipChange;

            @Override
            public void handleExecuteResult(ApiResult result, UserAccountModel accountModel) {
                IpChange ipChange = $ipChange;
                if (AndroidInstantRuntime.support(ipChange, "1799896446")) {
                    ipChange.ipc$dispatch("1799896446", new Object[]{this, result, accountModel});
                    return;
                }
                long accountId = accountModel.getId();
                List<FolderModel> folders = DatasourceManager.getFolderDatasource().queryFolderModelsByAccount(accountId);
                if (folders != null) {
                    Collections.sort(folders, FolderComparator.instance);
                }
                result.result = folders;
            }
        }, callback);
    }

    @Override
    public void queryDefaultMailPushableFolders(final Callback2<List<FolderModel>> callback) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-21932381")) {
            ipChange.ipc$dispatch("-21932381", new Object[]{this, callback});
            return;
        }
        executeInAnAsyncTask(new AccountCheckRunnable<List<FolderModel>>(getAccountName()) {

            private static transient IpChange $ipChange;

            @Override
            public void handleExecuteResult(ApiResult result, UserAccountModel accountModel) {
                IpChange ipChange = $ipChange;
                if (AndroidInstantRuntime.support(ipChange, "-1372791651")) {
                    ipChange.ipc$dispatch("-1372791651", new Object[]{this, result, accountModel});
                    return;
                }
                // The list is returned in datasource order. Unlike queryAllMailPushableFolders, no
                // sort is applied.
                result.result = DatasourceManager.getFolderDatasource().queryFolderModelsByAccount(accountModel.getId());
            }
        }, callback);
    }

    @Override
    public List<FolderModel> queryDefaultMailPushableFoldersSync() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-143483348")) {
            return (List<FolderModel>) ipChange.ipc$dispatch("-143483348", new Object[]{this});
        }
        // On failure this returns an empty list, never null. An unknown account name also lands
        // here, because getId throws. This differs from queryFolderByServerId, which returns null
        // on the same failure.
        try {
            UserAccountModel accountModel = FrameworkFacade.getDataStore().getAccountByName(getAccountName());
            return DatasourceManager.getFolderDatasource().queryAllFolders(accountModel.getId());
        } catch (Throwable throwable) {
            CMailLogger.logErrorThrowable(TAG, throwable);
            return new ArrayList<FolderModel>(0);
        }
    }

    @Override
    public void queryInboxFolder(final Callback2<FolderModel> callback) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "1539641652")) {
            ipChange.ipc$dispatch("1539641652", new Object[]{this, callback});
            return;
        }
        executeInAnAsyncTask(new AccountCheckRunnable<FolderModel>(getAccountName()) {

            private static transient IpChange $ipChange;

            @Override
            public void handleExecuteResult(ApiResult result, UserAccountModel accountModel) {
                IpChange ipChange = $ipChange;
                if (AndroidInstantRuntime.support(ipChange, "871766747")) {
                    ipChange.ipc$dispatch("871766747", new Object[]{this, result, accountModel});
                    return;
                }
                long accountId = accountModel.getId();
                // folder type 0 is the inbox
                Mailbox folder = DatasourceManager.getFolderDatasource().queryMailboxByRole(accountId, 0);
                // toFolderModel is only called with a found Mailbox. A missing inbox makes the
                // result null.
                result.result = folder != null ? MailboxDatasourceImpl.toFolderModel(folder) : null;
            }
        }, callback);
    }

    @Override
    public void queryVisibleFolderChildren(String folderServerId, Callback2<List<FolderModel>> callback, String... filterServerIdList) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-967088276")) {
            // The varargs array is passed as a single element of the dispatch arguments, not
            // spread into separate entries.
            ipChange.ipc$dispatch("-967088276", new Object[]{this, folderServerId, callback, filterServerIdList});
            return;
        }
        executeInAnAsyncTask(new AccountCheckRunnable<List<FolderModel>>(getAccountName()) {

            private static transient IpChange $ipChange;

            @Override
            public void handleExecuteResult(ApiResult result, UserAccountModel accountModel) {
                IpChange ipChange = $ipChange;
                if (AndroidInstantRuntime.support(ipChange, "-1777489007")) {
                    ipChange.ipc$dispatch("-1777489007", new Object[]{this, result, accountModel});
                    return;
                }
                // folderServerId and the filter array are passed through as given. With no filters
                // the array is empty rather than null, unless a caller passes null explicitly.
                result.result = DatasourceManager.getFolderDatasource().queryFoldersByNames(accountModel.getId(), folderServerId, filterServerIdList);
            }
        }, callback);
    }

    @Override
    public void queryHasNewMail(final Callback2<Boolean> callback) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-694657377")) {
            ipChange.ipc$dispatch("-694657377", new Object[]{this, callback});
            return;
        }
        executeInAnAsyncTask(new AccountCheckRunnable<Boolean>(getAccountName()) {

            private static transient IpChange $ipChange;

            @Override
            public void handleExecuteResult(ApiResult result, UserAccountModel accountModel) {
                IpChange ipChange = $ipChange;
                if (AndroidInstantRuntime.support(ipChange, "180404349")) {
                    ipChange.ipc$dispatch("180404349", new Object[]{this, result, accountModel});
                    return;
                }
                result.result = DatasourceManager.getFolderDatasource().hasFolders(accountModel.getId());
            }
        }, callback);
    }

    @Override
    public void queryServerUnreadCount(final Callback2<Integer> callback) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-295648629")) {
            ipChange.ipc$dispatch("-295648629", new Object[]{this, callback});
            return;
        }
        executeInAnAsyncTask(new AccountCheckRunnable<Integer>(getAccountName()) {

            private static transient IpChange $ipChange;

            @Override
            public void handleExecuteResult(ApiResult result, UserAccountModel accountModel) {
                IpChange ipChange = $ipChange;
                if (AndroidInstantRuntime.support(ipChange, "374553849")) {
                    ipChange.ipc$dispatch("374553849", new Object[]{this, result, accountModel});
                    return;
                }
                result.result = DatasourceManager.getFolderDatasource().countFolders(accountModel.getId());
            }
        }, callback);
    }

    @Override
    public boolean hasInvalidInboxFolder() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "195830308")) {
            // The dispatched value is unboxed to boolean, so a null from the dispatch would throw
            // NullPointerException.
            return (Boolean) ipChange.ipc$dispatch("195830308", new Object[]{this});
        }
        // Runs on the calling thread. An unknown account name makes getId throw
        // NullPointerException, which propagates to the caller rather than yielding false.
        UserAccountModel accountModel = FrameworkFacade.getDataStore().getAccountByName(getAccountName());
        // folder type 0 is the inbox
        Mailbox inbox = DatasourceManager.getFolderDatasource().queryMailboxByRole(accountModel.getId(), 0);
        return (inbox == null);
    }

    @Override
    public void querySessionFolder(final Callback2<List<FolderModel>> callback) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "1484291492")) {
            ipChange.ipc$dispatch("1484291492", new Object[]{this, callback});
            return;
        }
        executeInAnAsyncTask(new AccountCheckRunnable<List<FolderModel>>(getAccountName()) {

            private static transient IpChange $ipChange;

            @Override
            public void handleExecuteResult(ApiResult result, UserAccountModel accountModel) {
                IpChange ipChange = $ipChange;
                if (AndroidInstantRuntime.support(ipChange, "1395199090")) {
                    ipChange.ipc$dispatch("1395199090", new Object[]{this, result, accountModel});
                    return;
                }
                result.result = DatasourceManager.getFolderDatasource().queryFolderModels(accountModel.getId());
            }
        }, callback);
    }

    @Override
    public void queryFolderMsgUnreadCountStatus(final long folderId, final MailFilterModel mailFilterModel, final Callback2<Integer> callback) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "1339062828")) {
            ipChange.ipc$dispatch("1339062828", new Object[]{this, Long.valueOf(folderId), mailFilterModel, callback});
            return;
        }
        executeInAnAsyncTask(new AccountCheckRunnable<Integer>(getAccountName()) {

            private static transient IpChange $ipChange;

            @Override
            public void handleExecuteResult(ApiResult result, UserAccountModel accountModel) {
                IpChange ipChange = $ipChange;
                if (AndroidInstantRuntime.support(ipChange, "-1178642151")) {
                    ipChange.ipc$dispatch("-1178642151", new Object[]{this, result, accountModel});
                    return;
                }
                // This count comes from the conversation datasource, not the folder datasource.
                // mailFilterModel is passed through unchanged, null included.
                result.result = DatasourceManager.getConversationDatasource().queryFolderUnreadCount(accountModel.getId(), folderId, mailFilterModel);
            }
        }, callback);
    }

    @Override
    public void queryNewMailCounts(final Callback2<Map<Long, Long>> callback) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "217942541")) {
            ipChange.ipc$dispatch("217942541", new Object[]{this, callback});
            return;
        }
        executeInAnAsyncTask(new AccountCheckRunnable<Map<Long, Long>>(getAccountName()) {

            private static transient IpChange $ipChange;

            @Override
            public void handleExecuteResult(ApiResult result, UserAccountModel accountModel) {
                IpChange ipChange = $ipChange;
                if (AndroidInstantRuntime.support(ipChange, "-747725350")) {
                    ipChange.ipc$dispatch("-747725350", new Object[]{this, result, accountModel});
                    return;
                }
                result.result = DatasourceManager.getConversationDatasource().queryNewMailCounts(accountModel.getId());
            }
        }, callback);
    }

    @Override
    public void queryAllFolderMsgCountStatus(final Callback2<HashMap<String, String>> callback) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-2013806663")) {
            ipChange.ipc$dispatch("-2013806663", new Object[]{this, callback});
            return;
        }
        executeInAnAsyncTask(new AccountCheckRunnable<HashMap<String, String>>(getAccountName()) {

            private static transient IpChange $ipChange;

            @Override
            public void handleExecuteResult(ApiResult result, UserAccountModel accountModel) {
                IpChange ipChange = $ipChange;
                if (AndroidInstantRuntime.support(ipChange, "1994045946")) {
                    ipChange.ipc$dispatch("1994045946", new Object[]{this, result, accountModel});
                    return;
                }
                // This datasource call takes no account id. The resolved account serves only the
                // account check done by the runnable.
                result.result = DatasourceManager.getConversationDatasource().queryAllFolderMsgCountStatus();
            }
        }, callback);
    }

    @Override
    public void queryAllUnReadCount(final Callback2<Long> callback) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "555906621")) {
            ipChange.ipc$dispatch("555906621", new Object[]{this, callback});
            return;
        }
        executeInAnAsyncTask(new AccountCheckRunnable<Long>(getAccountName()) {

            private static transient IpChange $ipChange;

            @Override
            public void handleExecuteResult(ApiResult result, UserAccountModel accountModel) {
                IpChange ipChange = $ipChange;
                if (AndroidInstantRuntime.support(ipChange, "-13745151")) {
                    ipChange.ipc$dispatch("-13745151", new Object[]{this, result, accountModel});
                    return;
                }
                result.result = DatasourceManager.getFolderDatasource().getLastSyncTime(accountModel.getId());
            }
        }, callback);
    }

    @Override
    public void queryCollectionFolders(final Callback2<List<FolderModel>> callback) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "1040960737")) {
            ipChange.ipc$dispatch("1040960737", new Object[]{this, callback});
            return;
        }
        executeInAnAsyncTask(new AccountCheckRunnable<List<FolderModel>>(getAccountName()) {

            private static transient IpChange $ipChange;

            @Override
            public void handleExecuteResult(ApiResult result, UserAccountModel accountModel) {
                IpChange ipChange = $ipChange;
                if (AndroidInstantRuntime.support(ipChange, "-2064154049")) {
                    ipChange.ipc$dispatch("-2064154049", new Object[]{this, result, accountModel});
                    return;
                }
                // Sorting applies only to lists of two or more. Null and single-item lists pass
                // through as returned.
                List<FolderModel> folders = DatasourceManager.getFolderDatasource().queryFolderList(accountModel.getId());
                if (folders != null && folders.size() > 1) {
                    Collections.sort(folders, FolderComparator.instance);
                }
                result.result = folders;
            }
        }, callback);
    }

    @Override
    public void queryCustomMailFolders(final boolean contain, final Callback2<List<FolderModel>> callback) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-1401263069")) {
            ipChange.ipc$dispatch("-1401263069", new Object[]{this, Boolean.valueOf(contain), callback});
            return;
        }
        executeInAnAsyncTask(new AccountCheckRunnable<List<FolderModel>>(getAccountName()) {

            private static transient IpChange $ipChange;

            @Override
            public void handleExecuteResult(ApiResult result, UserAccountModel account) {
                IpChange ipChange = $ipChange;
                if (AndroidInstantRuntime.support(ipChange, "-1136024350")) {
                    ipChange.ipc$dispatch("-1136024350", new Object[]{this, result, account});
                    return;
                }
                // contain goes straight to the datasource. Like the other list queries here, only
                // lists of two or more are sorted.
                List<FolderModel> folders = DatasourceManager.getFolderDatasource().queryFoldersWithSubfolders(account.getId(), contain);
                if (folders != null && folders.size() > 1) {
                    Collections.sort(folders, FolderComparator.instance);
                }
                result.result = folders;
            }
        }, callback);
    }

    @Override
    public void syncCareFolderOrders(Callback2<ResultCallback.Singleton> callback2) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "1862615649")) {
            ipChange.ipc$dispatch("1862615649", new Object[]{this, callback2});
        }
        if (callback2 != null) {
            callback2.onSuccess(ResultCallback.Singleton.getInstance());
        }
    }

    @Override
    public void queryMovableFolders(final Callback2<List<FolderModel>> callback, final String... excludeServerIds) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "204034330")) {
            ipChange.ipc$dispatch("204034330", new Object[]{this, callback, excludeServerIds});
            return;
        }
        executeInAnAsyncTask(new AccountCheckRunnable<List<FolderModel>>(getAccountName()) {

            private static transient IpChange $ipChange;

            @Override
            public void handleExecuteResult(ApiResult result, UserAccountModel accountModel) {
                IpChange ipChange = $ipChange;
                if (AndroidInstantRuntime.support(ipChange, "-655209808")) {
                    ipChange.ipc$dispatch("-655209808", new Object[]{this, result, accountModel});
                    return;
                }
                // The varargs array is passed through as given. With no exclusions it is an empty
                // array, not null, unless a caller passes null explicitly.
                result.result = DatasourceManager.getFolderDatasource().queryFoldersByIds(accountModel.getId(), excludeServerIds);
            }
        }, callback);
    }

    @Override
    public void queryVisibleFolders(final boolean hasChild, final Callback2<List<FolderModel>> callback, final String... filterServerIdList) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "1320642298")) {
            ipChange.ipc$dispatch("1320642298",
                    new Object[]{this, Boolean.valueOf(hasChild), callback, filterServerIdList});
            return;
        }
        executeInAnAsyncTask(new AccountCheckRunnable<List<FolderModel>>(getAccountName()) {

            private static transient IpChange $ipChange;

            @Override
            public void handleExecuteResult(ApiResult result, UserAccountModel accountModel) {
                IpChange ipChange = $ipChange;
                if (AndroidInstantRuntime.support(ipChange, "-1971638507")) {
                    ipChange.ipc$dispatch("-1971638507", new Object[]{this, result, accountModel});
                    return;
                }
                long accountId = accountModel.getId();
                // The third argument is false. queryVisibleFoldersIncludeVirtual makes the same
                // call with true, and nothing else differs. The result is not sorted here.
                result.result = DatasourceManager.getFolderDatasource().queryFoldersWithFilter(accountId, hasChild, false, filterServerIdList);
            }
        }, callback);
    }

    @Override
    public void queryVisibleFoldersIncludeVirtual(final boolean hasChild, final Callback2<List<FolderModel>> callback, final String... filterServerIdList) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-1568380489")) {
            ipChange.ipc$dispatch("-1568380489",
                    new Object[]{this, Boolean.valueOf(hasChild), callback, filterServerIdList});
            return;
        }
        executeInAnAsyncTask(new AccountCheckRunnable<List<FolderModel>>(getAccountName()) {

            private static transient IpChange $ipChange;

            @Override
            public void handleExecuteResult(ApiResult result, UserAccountModel accountModel) {
                IpChange ipChange = $ipChange;
                if (AndroidInstantRuntime.support(ipChange, "272919891")) {
                    ipChange.ipc$dispatch("272919891", new Object[]{this, result, accountModel});
                    return;
                }
                // Only the third argument, true, differs from queryVisibleFolders.
                result.result = DatasourceManager.getFolderDatasource().queryFoldersWithFilter(accountModel.getId(), hasChild, true, filterServerIdList);
            }
        }, callback);
    }

    @Override
    public List<FolderModel> queryMailPushFolders() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "733387584")) {
            return (List<FolderModel>) ipChange.ipc$dispatch("733387584", new Object[]{this});
        }
        UserAccountModel accountModel = FrameworkFacade.getDataStore().getAccountByName(getAccountName());
        if (accountModel != null) {
            return DatasourceManager.getFolderDatasource().queryFolderTree(accountModel.getId());
        }
        return null;
    }

    @Override
    public void queryMailPushFolders(Callback2<List<FolderModel>> callback) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-442697292")) {
            ipChange.ipc$dispatch("-442697292", new Object[]{this, callback});
            return;
        }
        executeInAnAsyncTask(new AccountCheckRunnable<List<FolderModel>>(getAccountName()) {

            private static transient IpChange $ipChange;

            @Override
            public void handleExecuteResult(ApiResult result, UserAccountModel accountModel) {
                IpChange ipChange = $ipChange;
                if (AndroidInstantRuntime.support(ipChange, "677617247")) {
                    ipChange.ipc$dispatch("677617247", new Object[]{this, result, accountModel});
                    return;
                }
                long accountId = accountModel.getId();
                List<FolderModel> folders = DatasourceManager.getFolderDatasource().queryFolderTree(accountId);
                // The list is sorted whenever it is non-null, unlike the sync
                // queryMailPushFolders.
                if (folders != null) {
                    Collections.sort(folders, FolderComparator.instance);
                }
                result.result = folders;
            }
        }, callback);
    }

    @Override
    public void changeFolderHashNewMail(final String folderServerId, final boolean hasNewMail, final Callback2<ResultCallback.Singleton> callback) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-1729021557")) {
            ipChange.ipc$dispatch("-1729021557", new Object[]{this, folderServerId, Boolean.valueOf(hasNewMail), callback});
            return;
        }
        executeInAnAsyncTask(new AccountCheckRunnable<ResultCallback.Singleton>(getAccountName()) {

            private static transient IpChange $ipChange;

            @Override
            public void handleExecuteResult(ApiResult result, UserAccountModel accountModel) {
                IpChange ipChange = $ipChange;
                if (AndroidInstantRuntime.support(ipChange, "-941874850")) {
                    ipChange.ipc$dispatch("-941874850", new Object[]{this, result, accountModel});
                    return;
                }
                DatasourceManager.getFolderDatasource().updateFolder(accountModel.getId(), accountModel.accountName, folderServerId, hasNewMail);
                result.result = ResultCallback.Singleton.getInstance();
            }
        }, callback);
    }

    @Override
    public void queryAccountStatus(final Callback2<AccountStatusModel> callback) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "72112041")) {
            ipChange.ipc$dispatch("72112041", new Object[]{this, callback});
            return;
        }
        executeInAnAsyncTask(new AccountCheckRunnable<AccountStatusModel>(getAccountName()) {

            private static transient IpChange $ipChange;

            @Override
            public void handleExecuteResult(ApiResult result, UserAccountModel account) {
                IpChange ipChange = $ipChange;
                if (AndroidInstantRuntime.support(ipChange, "1108534048")) {
                    ipChange.ipc$dispatch("1108534048", new Object[]{this, result, account});
                    return;
                }
                AccountStatusModel accountStatus = DatasourceManager.getFolderDatasource().queryAccountStatus(account.getId());
                result.result = accountStatus;
            }
        }, callback);
    }

    @Override
    public void queryVisibleFoldersForDingTalk(final boolean hasChild, final Callback2<List<FolderModel>> callback, final String... filterServerIdList) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "774446745")) {
            ipChange.ipc$dispatch("774446745", new Object[]{this, Boolean.valueOf(hasChild), callback, filterServerIdList});
            return;
        }
        executeInAnAsyncTask(new AccountCheckRunnable<List<FolderModel>>(getAccountName()) {

            private static transient IpChange $ipChange;

            @Override
            public void handleExecuteResult(ApiResult result, UserAccountModel accountModel) {
                IpChange ipChange = $ipChange;
                if (AndroidInstantRuntime.support(ipChange, "-849359308")) {
                    ipChange.ipc$dispatch("-849359308", new Object[]{this, result, accountModel});
                    return;
                }
                long accountId = accountModel.getId();
                // This takes the same arguments as queryVisibleFolders, but goes through
                // queryFoldersByFilter instead of queryFoldersWithFilter.
                result.result = DatasourceManager.getFolderDatasource().queryFoldersByFilter(accountId, hasChild, false, filterServerIdList);
            }
        }, callback);
    }

    @Override
    public void queryCalendarFolders(Callback2<List<CalendarFolderModel>> callback) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "1565664001")) {
            ipChange.ipc$dispatch("1565664001", new Object[]{this, callback});
        }
    }
}
