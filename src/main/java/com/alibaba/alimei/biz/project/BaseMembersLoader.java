/*
 * Drives a members screen through the subclass hooks. loadMembers shows the loading state only
 * while no member rows are held, queries the local store, and passes the result to setMembers and
 * then showContent, or the failure to showError. refresh starts an incremental sync whose end
 * reaches syncListener. release sets released, which turns pending query callbacks and later
 * events into no-ops, and unregisters the listener; call it when the screen goes away.
 */
package com.alibaba.alimei.biz.project;

import android.content.Context;

import com.alibaba.alimei.big.AlimeiBig;
import com.alibaba.alimei.big.api.ProjectApi;
import com.alibaba.alimei.big.model.ProjectMemberModel;
import com.alibaba.alimei.framework.ResultCallback;
import com.alibaba.alimei.framework.exception.AlimeiSdkException;

import java.util.List;

import app.event.EventListener;
import app.event.EventMessage;

/**
 * Loads one project's members for a screen: loadMembers reads the local list, refresh asks the
 * server for changes ("big_SyncProjectMembers" for this project) and reads the local list again
 * when that sync ends. withDivider picks the list with letter dividers.
 */
public abstract class BaseMembersLoader {

    protected final Context context;
    protected final String accountName;
    protected final String projectId;
    private final boolean withDivider;
    /**
     * True from the first refresh until release, so the listener is registered at most once
     * however often refresh runs.
     */
    private boolean listening;
    /**
     * Never cleared once set; results that arrive after release are dropped instead of reaching
     * the subclass hooks.
     */
    private boolean released;

    protected BaseMembersLoader(Context context, String accountName, String projectId, boolean withDivider) {
        this.context = context;
        this.accountName = accountName;
        this.projectId = projectId;
        this.withDivider = withDivider;
    }

    private final EventListener syncListener = new EventListener() {
        @Override
        public void onEvent(EventMessage message) {
            // The listener hears every sync with this action, so the project id carried in param3
            // filters out other projects; a null projectId matches none.
            if (released || !"big_SyncProjectMembers".equals(message.action)
                    || projectId == null || !projectId.equals(message.param3)) {
                return;
            }
            // OK reloads the local list. A failed sync leaves a list that is already shown in
            // place, and its error replaces only an empty screen.
            if (message.status == EventMessage.OK) {
                loadMembers();
            } else if (message.status == EventMessage.ERROR && getMemberCount() == 0) {
                showError(message.exception);
            }
        }
    };

    public void loadMembers() {
        if (getMemberCount() == 0) {
            showLoading();
        }
        ResultCallback<List<ProjectMemberModel>> callback = new ResultCallback<List<ProjectMemberModel>>() {
            @Override
            public void onSuccess(List<ProjectMemberModel> members) {
                if (!released) {
                    setMembers(members);
                    showContent();
                }
            }

            @Override
            public void onException(AlimeiSdkException exception) {
                if (!released) {
                    showError(exception);
                }
            }
        };
        ProjectApi api = AlimeiBig.getProjectApi(accountName);
        if (withDivider) {
            api.queryLocalProjectMembersWithDivider(projectId, callback);
        } else {
            api.queryLocalProjectMembers(projectId, callback);
        }
    }

    public void refresh() {
        if (!listening) {
            listening = true;
            AlimeiBig.getEventCenter().registerEventListener(syncListener, "big_SyncProjectMembers");
        }
        // The listener is registered before the sync starts, so even a sync that ends at once
        // still reaches it.
        AlimeiBig.getProjectApi(accountName).syncProjectMemberIncrement(projectId);
    }

    public void release() {
        released = true;
        if (listening) {
            listening = false;
            AlimeiBig.getEventCenter().unregisterEventListener(syncListener);
        }
    }

    public abstract void setMembers(List<ProjectMemberModel> members);

    protected abstract int getMemberCount();

    protected abstract void showLoading();

    protected abstract void showContent();

    protected abstract void showError(AlimeiSdkException exception);
}
