package com.alibaba.alimei.big;

import com.alibaba.alimei.big.api.FileApi;
import com.alibaba.alimei.big.api.FolderApi;
import com.alibaba.alimei.big.api.NoteApi;
import com.alibaba.alimei.big.api.ProjectApi;
import com.alibaba.alimei.big.api.SpaceApi;
import com.alibaba.alimei.big.api.TodoApi;
import com.alibaba.alimei.big.api.TodoCategoryApi;
import com.alibaba.alimei.big.api.impl.FileApiImpl;
import com.alibaba.alimei.big.api.impl.FolderApiImpl;
import com.alibaba.alimei.big.api.impl.NoteApiImpl;
import com.alibaba.alimei.big.api.impl.ProjectApiImpl;
import com.alibaba.alimei.big.api.impl.SpaceApiImpl;
import com.alibaba.alimei.big.api.impl.TodoApiImpl;
import com.alibaba.alimei.big.api.impl.TodoCategoryApiImpl;
import com.alibaba.alimei.framework.AlimeiContentObserver;
import app.account.api.FrameworkFacade;
import com.alibaba.alimei.framework.account.AccountApi;
import com.alibaba.alimei.framework.datasource.DataGroupModel;
import app.event.EventBus;

public class AlimeiBig {

    /**
     * 接收框架事件
     */
    public static void registerContentObserver(Class<? extends DataGroupModel> type, AlimeiContentObserver observer) {
        // Observers are keyed by the model class, so the same type and observer pair is what
        // unregisterContentObserver later removes.
        FrameworkFacade.addContentObserver(type, observer);
    }

    /**
     * 不用了再取消
     */
    public static void unregisterContentObserver(Class<? extends DataGroupModel> type, AlimeiContentObserver observer) {
        FrameworkFacade.removeContentObserver(type, observer);
    }

    public static EventBus getEventCenter() {
        // The returned bus is the same object the tasks in this module post their EventMessages
        // to, so subscribers added here receive their DeleteFile and DownloadFile progress.
        return FrameworkFacade.getSyncPolicy();
    }

    public static AccountApi getAccountApi() {
        return FrameworkFacade.getAccountApi();
    }

    /**
     * The default account is looked up at call time, so if the default account changes, later
     * calls with null resolve to the new one.
     */
    public static FileApi getFileApi(String accountName) {
        if (accountName == null) {
            accountName = FrameworkFacade.getAccountApi().getDefaultAccountName();
        }
       // The factory is asked by account name plus implementation class; the same pattern repeats
       // in every getter below.
       return FrameworkFacade.getApiFactory().getApiInstance(accountName, FileApiImpl.class);
    }

    public static FolderApi getFolderApi(String accountName) {
        if (accountName == null) {
            accountName = FrameworkFacade.getAccountApi().getDefaultAccountName();
        }
        return FrameworkFacade.getApiFactory().getApiInstance(accountName, FolderApiImpl.class);
    }

    public static ProjectApi getProjectApi(String accountName) {
        if (accountName == null) {
            accountName = FrameworkFacade.getAccountApi().getDefaultAccountName();
        }

        return FrameworkFacade.getApiFactory().getApiInstance(accountName, ProjectApiImpl.class);
    }

    public static TodoApi getTodoApi(String accountName) {
        if (accountName == null) {
            accountName = FrameworkFacade.getAccountApi().getDefaultAccountName();
        }

        return FrameworkFacade.getApiFactory().getApiInstance(accountName, TodoApiImpl.class);
    }

    public static TodoCategoryApi getTodoCategoryApi(String accountName) {
        if (accountName == null) {
            accountName = FrameworkFacade.getAccountApi().getDefaultAccountName();
        }

        return FrameworkFacade.getApiFactory().getApiInstance(accountName, TodoCategoryApiImpl.class);
    }

    public static NoteApi getNoteApi(String accountName) {
        if (accountName == null) {
            accountName = FrameworkFacade.getAccountApi().getDefaultAccountName();
        }

        return FrameworkFacade.getApiFactory().getApiInstance(accountName, NoteApiImpl.class);
    }

    /**
     * Also used on account login by BigBundles and by DownLoadTask to resolve the space id of a
     * download.
     */
    public static SpaceApi getSpaceApi(String accountName) {
        if (accountName == null) {
            accountName = FrameworkFacade.getAccountApi().getDefaultAccountName();
        }

        return FrameworkFacade.getApiFactory().getApiInstance(accountName, SpaceApiImpl.class);
    }
}
