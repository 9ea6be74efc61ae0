package com.alibaba.alimei.big.api;

import com.alibaba.alimei.big.model.ProjectMemberModel;
import com.alibaba.alimei.big.model.ProjectModel;
import com.alibaba.alimei.framework.ResultCallback;

import java.util.List;

/**
 * Methods with a callback report asynchronously. startSyncProjects and syncProjectMemberIncrement
 * take none, so the call itself tells the caller nothing. Members are added as plain strings, both
 * in addProject and addProjectMembers, but removed by passing a ProjectMemberModel.
 * queryLocalProjectMembersWithDivider returns the same members with divider entries arranged by
 * visibility for display. focusProject follows, or with false unfollows, and reports only an
 * OperationStatus.
 */
public interface ProjectApi {

    /**
     * Start sync remote projects
     * 同步project meta信息，查看project是否是新增，或删除；若有，则更新本地Project。
     */
    void startSyncProjects();

    /**
     * Add a new project
     *
     * @param accountName accountName
     * @param projectName project name
     * @param callback callback
     * @param projectMembers projectMembers
     */
    void addProject(String accountName, String projectName, List<String> projectMembers, ResultCallback<ProjectModel> callback);

    /**
     * 获取Project并设置
     *
     * @param projectId projectId
     * @param callback callback
     */
    void queryProject(String projectId, ResultCallback<ProjectModel> callback);

    /**
     * Query all local projects
     *
     * @param callback call back
     */
    void queryAllLocalProjects(ResultCallback<List<ProjectModel>> callback);

    /**
     * Query project members
     *
     * @param projectId Id of the target project
     * @param callback call back
     */
    void queryLocalProjectMembers(String projectId, ResultCallback<List<ProjectMemberModel>> callback);

    /**
     * 通过visible,query project members,将project member设置divider,方便在合讯中显示
     *
     * @param projectId Id of the target project
     * @param callback call back
     */
    void queryLocalProjectMembersWithDivider(String projectId, ResultCallback<List<ProjectMemberModel>> callback);


    /**
     * Delete project member
     *
     * @param projectId project id
     * @param update
     * @param rowId
     * @param callBack
     */
    void removeProjectMember(String projectId, boolean update, ProjectMemberModel rowId, ResultCallback<List<ProjectMemberModel>> callBack);

    /**
     * Sync project members increment
     *
     * @param projectId
     */
    void syncProjectMemberIncrement(String projectId);

    /**
     * Add new project member
     *
     * @param projectId
     * @param update
     * @param projectMembers
     * @param callback
     */
    void addProjectMembers(String projectId, boolean update, List<String> projectMembers, ResultCallback<List<ProjectMemberModel>> callback);

    /**
     * Update the project
     *
     * @param projectId
     * @param projectName
     * @param projectDescription
     * @param callback
     */
    void updateProject(String projectId, String projectName, String projectDescription, ResultCallback<ProjectModel> callback);


    /**
     * 关注project，如果focus true表示关注；反之取消关注
     *
     * @param projectId id of the target project
     * @param focus true to focus, false to cancel
     * @param callback status code
     */
    void focusProject(String projectId,
                             boolean focus, ResultCallback<ResultCallback.OperationStatus> callback);

}
