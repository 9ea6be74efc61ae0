/*
 * Exposes project operations for one account: background syncs of projects and members, reads of
 * the locally stored projects and members, and server calls that create or update a project and
 * add or remove members. Each implemented public method wraps its work in an AccountCheckRunnable
 * handed to executeInAnAsyncTask, along with the caller's callback or null for the sync starters;
 * the runnable gets the matching account and reports through apiResult.result or
 * apiResult.exception. The four server-side writes share one path: look up the user's "PROJECT"
 * space, fetching it from the server if it is not cached, then call the project service with that
 * space's id. On success they merge the server reply into ProjectDatasource and read the local
 * rows back as the result, while service and network failures become AlimeiSdkException on the
 * same apiResult.
 */
package com.alibaba.alimei.big.api.impl;

import com.alibaba.alimei.big.api.ProjectApi;
import com.alibaba.alimei.big.db.datasource.DatasourceCenter;
import com.alibaba.alimei.big.db.datasource.ProjectDatasource;
import com.alibaba.alimei.big.model.ProjectMemberModel;
import com.alibaba.alimei.big.model.ProjectModel;
import com.alibaba.alimei.big.model.SpaceModel;
import com.alibaba.alimei.big.task.cmmd.SyncProjectCommand;
import com.alibaba.alimei.big.task.cmmd.SyncProjectMembersCommand;
import com.alibaba.alimei.framework.SDKError;
import com.alibaba.alimei.framework.api.AbsApiImpl;
import com.alibaba.alimei.framework.api.AccountCheckRunnable;
import com.alibaba.alimei.framework.api.ApiResult;
import com.alibaba.alimei.framework.exception.AlimeiSdkException;
import com.alibaba.alimei.framework.ResultCallback;
import com.alibaba.alimei.framework.model.UserAccountModel;
import com.alibaba.alimei.restfulapi.AlimeiResfulApi;
import com.alibaba.alimei.restfulapi.exception.NetworkException;
import com.alibaba.alimei.restfulapi.exception.ServiceException;
import com.alibaba.alimei.restfulapi.service.RpcCallback;
import com.alibaba.alimei.restfulapi.v2.data.Project;
import com.alibaba.alimei.restfulapi.v2.response.ProjectMemberResult;
import com.alibaba.alimei.restfulapi.v2.response.ProjectResult;

import java.util.ArrayList;
import java.util.List;

import com.alibaba.alimei.big.AlimeiBig;

/**
 * Holds only the account name passed to the superclass; each runnable is built from
 * getAccountName() and receives the matching UserAccountModel in handleExecuteResult.
 */
public class ProjectApiImpl extends AbsApiImpl implements ProjectApi {

    public ProjectApiImpl(String accountName) {
        super(accountName);
    }

    @Override
    public void startSyncProjects() {
        // No callback is passed here, so the OperationStatus set below has no caller-supplied
        // receiver.
        executeInAnAsyncTask(new AccountCheckRunnable<ResultCallback.OperationStatus>(getAccountName()) {
            @Override
            public void handleExecuteResult(ApiResult apiResult, UserAccountModel account) {
                // The command needs both the account name and its local id; success is reported
                // once executeCommand returns, since no outcome is read from the command.
                SyncProjectCommand syncProjectCommand = new SyncProjectCommand(account.accountName, account.getId());
                syncProjectCommand.executeCommand();
                apiResult.result = ResultCallback.OperationStatus.success();
            }
        }, null);
    }

    @Override
    public void syncProjectMemberIncrement(final String projectId) {
        executeInAnAsyncTask(new AccountCheckRunnable<ResultCallback.OperationStatus>(getAccountName()) {
            @Override
            public void handleExecuteResult(ApiResult apiResult, UserAccountModel account) {
                // Member sync is scoped to one project id and, like startSyncProjects, reports
                // success once executeCommand returns.
                SyncProjectMembersCommand syncProjectMembersCommand =
                        new SyncProjectMembersCommand(account.accountName, account.getId(), projectId);
                syncProjectMembersCommand.executeCommand();
                apiResult.result = ResultCallback.OperationStatus.success();
            }
        }, null);
    }

    @Override
    public void queryAllLocalProjects(ResultCallback<List<ProjectModel>> callback) {
        executeInAnAsyncTask(new AccountCheckRunnable<List<ProjectModel>>(getAccountName()) {

            @Override
            public void handleExecuteResult(ApiResult apiResult, UserAccountModel account) {
                // Reads only the local store for this account id with no server call, so the list
                // shows whatever the last sync stored.
                apiResult.result = DatasourceCenter.getProjectDatasource().queryAllProjects(account.getId());
            }
        }, callback);
    }

    /**
     * Differs from queryLocalProjectMembers only in calling
     * queryAllLocalProjectMembersWithDividers on the datasource.
     */
    @Override
    public void queryLocalProjectMembersWithDivider(final String projectId,
                                                ResultCallback<List<ProjectMemberModel>> callback) {
        executeInAnAsyncTask(new AccountCheckRunnable<List<ProjectMemberModel>>(getAccountName()) {
            @Override
            public void handleExecuteResult(ApiResult apiResult, UserAccountModel account) {
                apiResult.result = DatasourceCenter.getProjectDatasource()
                        .queryAllLocalProjectMembersWithDividers(account.getId(), projectId);
            }
        }, callback);
    }

    @Override
    public void queryLocalProjectMembers(final String projectId,
                                                ResultCallback<List<ProjectMemberModel>> callback) {
        executeInAnAsyncTask(new AccountCheckRunnable<List<ProjectMemberModel>>(getAccountName()) {
            @Override
            public void handleExecuteResult(ApiResult apiResult, UserAccountModel account) {
                apiResult.result = DatasourceCenter.getProjectDatasource()
                        .queryAllLocalProjectMembers(account.getId(), projectId);
            }
        }, callback);
    }

    /**
     * A local lookup by project id for this account; nothing is fetched from the server.
     */
    @Override
    public void queryProject(final String projectId, ResultCallback<ProjectModel> callback) {
        executeInAnAsyncTask(new AccountCheckRunnable<ProjectModel>(getAccountName()) {

            @Override
            public void handleExecuteResult(ApiResult apiResult, UserAccountModel account) {
                apiResult.result = DatasourceCenter.getProjectDatasource().queryProjectByProjectId(account.getId(), projectId);
            }
        }, callback);
    }

    /**
     * memberEmails is sent to the server as given; resultWithDivider only chooses which local
     * member query becomes the result after the server accepts the request.
     */
    @Override
    public void addProjectMembers(final String projectId, final boolean resultWithDivider,
                                  final List<String> memberEmails,
                                  ResultCallback<List<ProjectMemberModel>> callback) {
        executeInAnAsyncTask(new AccountCheckRunnable<List<ProjectMemberModel>>(getAccountName()) {
            @Override
            public void handleExecuteResult(final ApiResult apiResult,
                                            final UserAccountModel account) {
                SpaceModel projectSpace = null;
                try {
                    // Passing true lets the space API sync user spaces from the server when no
                    // "PROJECT" space is cached, so this step can wait on the network before the
                    // project call is made.
                    projectSpace = AlimeiBig.getSpaceApi(account.accountName).queryUserSpaceByBizType("PROJECT", true);
                } catch (AlimeiSdkException e) {
                    apiResult.exception = e;
                }

                // Stops when the space lookup threw; apiResult.exception already holds that
                // exception.
                if (apiResult.exception != null) {
                    return;
                }

                // A null space with no exception means no "PROJECT" space was found even after the
                // lookup; without its spaceId the request cannot be addressed, so SpaceNotFound is
                // reported instead.
                if (projectSpace == null) {
                    apiResult.exception = AlimeiSdkException.buildSdkException(SDKError.SpaceNotFound);
                    return;
                }

                final long accountId = account.getId();
                RpcCallback<ProjectMemberResult> rpc = new RpcCallback<ProjectMemberResult>() {
                    @Override
                    public void onSuccess(ProjectMemberResult result) {
                        ProjectDatasource projectDatasource = DatasourceCenter.getProjectDatasource();
                        // The reply is merged only when present; the local re-query below runs
                        // even for a null reply, so the caller still gets the currently stored
                        // members.
                        if (result != null) {
                            projectDatasource.handleProjectMemberResult(accountId, projectId, result.value);
                        }
                        // Example: with resultWithDivider true the result is the list from
                        // queryAllLocalProjectMembersWithDividers, with false the plain list from
                        // queryAllLocalProjectMembers; both are read after the merge above.
                        if (resultWithDivider) {
                            apiResult.result = projectDatasource.queryAllLocalProjectMembersWithDividers(accountId, projectId);
                        } else {
                            apiResult.result = projectDatasource.queryAllLocalProjectMembers(accountId, projectId);
                        }
                    }

                    @Override
                    public void onServiceException(ServiceException serviceException) {
                        apiResult.exception = AlimeiSdkException.buildSdkException(serviceException);
                    }

                    @Override
                    public void onNetworkException(NetworkException networkException) {
                        apiResult.exception = AlimeiSdkException.buildSdkException(networkException);
                    }

                    @Override
                    public void onPostExecute(ProjectMemberResult result) {

                    }
                };

                // The request is addressed by the PROJECT space id plus the project id, and its
                // outcome arrives through rpc, which writes into the same apiResult the runnable
                // reports.
                AlimeiResfulApi.getProjectService(account.accountName, false).addProjectMembers(
                        projectSpace.spaceId, projectId,
                        memberEmails,
                        rpc);
            }
        }, callback);
    }

    /**
     * Removes one member, identified only by member.aliasEmail, then returns the project's local
     * members in the form chosen by resultWithDivider.
     */
    @Override
    public void removeProjectMember(final String projectId, final boolean resultWithDivider, final ProjectMemberModel member,
                                    ResultCallback<List<ProjectMemberModel>> callback) {
        executeInAnAsyncTask(new AccountCheckRunnable<List<ProjectMemberModel>>(getAccountName()) {
            @Override
            public void handleExecuteResult(final ApiResult apiResult,
                                            final UserAccountModel account) {
                SpaceModel projectSpace = null;
                try {
                    projectSpace = AlimeiBig.getSpaceApi(account.accountName).queryUserSpaceByBizType("PROJECT", true);
                } catch (AlimeiSdkException e) {
                    apiResult.exception = e;
                }

                if (apiResult.exception != null) {
                    return;
                }

                if (projectSpace == null) {
                    apiResult.exception = AlimeiSdkException.buildSdkException(SDKError.SpaceNotFound);
                    return;
                }

                // The service takes a list, so the single alias email is wrapped in a one-element
                // list; the same list drives the local delete on success.
                final List<String> memberEmails = new ArrayList<String>(1);
                memberEmails.add(member.aliasEmail);

                final long accountId = account.getId();
                RpcCallback<ProjectMemberResult> rpc = new RpcCallback<ProjectMemberResult>() {
                    @Override
                    public void onSuccess(ProjectMemberResult result) {
                        ProjectDatasource projectDatasource = DatasourceCenter.getProjectDatasource();
                        //先移除成员
                        projectDatasource.deleteProjectMembers(account.getId(), projectId, memberEmails);

                        // Running the local delete first makes the removed member disappear
                        // locally even when the reply does not mention it; any members in the
                        // reply are then merged back in.
                        if (result != null) {
                            projectDatasource.handleProjectMemberResult(accountId, projectId, result.value);
                        }
                        if (resultWithDivider) {
                            apiResult.result = projectDatasource.queryAllLocalProjectMembersWithDividers(accountId, projectId);
                        } else {
                            apiResult.result = projectDatasource.queryAllLocalProjectMembers(accountId, projectId);
                        }
                    }

                    @Override
                    public void onServiceException(ServiceException serviceException) {
                        apiResult.exception = AlimeiSdkException.buildSdkException(serviceException);
                    }

                    @Override
                    public void onNetworkException(NetworkException networkException) {
                        apiResult.exception = AlimeiSdkException.buildSdkException(networkException);
                    }

                    @Override
                    public void onPostExecute(ProjectMemberResult result) {

                    }
                };

                AlimeiResfulApi.getProjectService(account.accountName, false).deleteProjectMembers(
                        projectSpace.spaceId, projectId,
                        memberEmails,
                        rpc);
            }
        }, callback);
    }

    /**
     * Creates a project in the user's PROJECT space with the given name, description and initial
     * member emails, and yields the ProjectModel stored locally from the server's reply.
     */
    @Override
    public void addProject(final String projectName, final String projectDesc,
                           final List<String> memberEmails, ResultCallback<ProjectModel> callback) {
        executeInAnAsyncTask(new AccountCheckRunnable<ProjectModel>(getAccountName()) {
            @Override
            public void handleExecuteResult(final ApiResult apiResult,
                                            final UserAccountModel account) {
                SpaceModel projectSpace = null;
                try {
                    projectSpace = AlimeiBig.getSpaceApi(account.accountName).queryUserSpaceByBizType("PROJECT", true);
                } catch (AlimeiSdkException e) {
                    apiResult.exception = e;
                }

                if (apiResult.exception != null) {
                    return;
                }

                if (projectSpace == null) {
                    apiResult.exception = AlimeiSdkException.buildSdkException(SDKError.SpaceNotFound);
                    return;
                }

                final RpcCallback<ProjectResult> rpc = new RpcCallback<ProjectResult>() {
                    @Override
                    public void onSuccess(ProjectResult result) {
                        ProjectDatasource projectDatasource = DatasourceCenter.getProjectDatasource();
                        // A reply without a project becomes a ServiceException with code -1,
                        // wrapped like any server error, since there is nothing to store or
                        // return.
                        if (result.getValue() == null) {
                            ServiceException serviceException = new ServiceException(-1, "服务器端未返回添加成功的项目信息");
                            apiResult.exception = AlimeiSdkException.buildSdkException(serviceException);
                        } else {
                            // addOrUpdateProject both stores the server's project and supplies the
                            // ProjectModel handed back to the caller.
                            apiResult.result = projectDatasource.addOrUpdateProject(account.getId(), result.getValue());
                            // Then starts a space sync for the new project's server id;
                            // startProjectSpacesIncrement runs in its own async task and skips the
                            // sync when that project already has stored spaces.
                            AlimeiBig.getSpaceApi(account.accountName)
                                    .startProjectSpacesIncrement(result.getValue().getId());
                        }
                    }

                    @Override
                    public void onServiceException(ServiceException serviceException) {
                        apiResult.exception = AlimeiSdkException.buildSdkException(serviceException);
                    }

                    @Override
                    public void onNetworkException(NetworkException networkException) {
                        apiResult.exception = AlimeiSdkException.buildSdkException(networkException);
                    }

                    @Override
                    public void onPostExecute(ProjectResult result) {

                    }
                };

                AlimeiResfulApi.getProjectService(account.accountName, false).addProject(
                        projectSpace.spaceId,
                        projectName,
                        projectDesc,
                        memberEmails,
                        rpc);
            }
        }, callback);
    }

    /**
     * Changes an existing project's name and description on the server, then returns the project
     * as re-read from the local store.
     */
    @Override
    public void updateProject(final String projectId, final String newProjectName,
                              final String newProjectDesc,
                              ResultCallback<ProjectModel> callback) {
        executeInAnAsyncTask(new AccountCheckRunnable<ProjectModel>(getAccountName()) {
            @Override
            public void handleExecuteResult(final ApiResult apiResult,
                                            final UserAccountModel account) {
                SpaceModel projectSpace = null;
                try {
                    projectSpace = AlimeiBig.getSpaceApi(account.accountName).queryUserSpaceByBizType("PROJECT", true);
                } catch (AlimeiSdkException e) {
                    apiResult.exception = e;
                }

                if (apiResult.exception != null) {
                    return;
                }

                if (projectSpace == null) {
                    apiResult.exception = AlimeiSdkException.buildSdkException(SDKError.SpaceNotFound);
                    return;
                }

                RpcCallback<ProjectResult> rpc = new RpcCallback<ProjectResult>() {
                    @Override
                    public void onSuccess(ProjectResult result) {
                        ProjectDatasource projectDatasource = DatasourceCenter.getProjectDatasource();
                        Project project = result.value;
                        // Server returned no project: store the requested values locally
                        if (project == null) {
                            project = new Project();
                            project.setAction(1);
                            project.setId(projectId);
                            project.setName(newProjectName);
                            project.setDescription(newProjectDesc);
                        }

                        // Either the server's project or the locally built one is written; unlike
                        // addProject, the result is re-read by projectId instead of taken from
                        // addOrUpdateProject.
                        projectDatasource.addOrUpdateProject(account.getId(), project);
                        apiResult.result = projectDatasource.queryProjectByProjectId(account.getId(), projectId);
                    }

                    @Override
                    public void onServiceException(ServiceException serviceException) {
                        apiResult.exception = AlimeiSdkException.buildSdkException(serviceException);
                    }

                    @Override
                    public void onNetworkException(NetworkException networkException) {
                        apiResult.exception = AlimeiSdkException.buildSdkException(networkException);
                    }

                    @Override
                    public void onPostExecute(ProjectResult result) {

                    }
                };

                // Addressed like the other writes: PROJECT space id and project id, followed by
                // the new name and description.
                AlimeiResfulApi.getProjectService(account.accountName, false).updateProject(
                        projectSpace.spaceId,
                        projectId,
                        newProjectName,
                        newProjectDesc,
                        rpc);
            }
        }, callback);
    }

    @Override
    public void focusProject(String projectId, boolean isFocus,
                             ResultCallback<ResultCallback.OperationStatus> callback) {

    }

}
