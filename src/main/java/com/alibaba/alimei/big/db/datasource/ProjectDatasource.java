package com.alibaba.alimei.big.db.datasource;

import com.alibaba.alimei.big.model.ProjectMemberModel;
import com.alibaba.alimei.big.model.ProjectModel;
import com.alibaba.alimei.restfulapi.v2.data.Project;
import com.alibaba.alimei.restfulapi.v2.data.ProjectMember;
import com.alibaba.alimei.restfulapi.v2.response.SyncProjectMembersResult;
import com.alibaba.alimei.restfulapi.v2.response.SyncProjectResult;

import java.util.List;

/**
 * 项目数据库操作代理
 *
 */
public interface ProjectDatasource {

    /**
     * 处理同步项目返回结果
     *
     * @param id 用户id
     * @param result 项目同步的结果
     */
    void handleSyncProjectResult(long id, SyncProjectResult result);

    /**
     * 处理增量同步项目成员返回结果
     *
     * @param id 账号id
     * @param projectId 项目id
     * @param result 项目成员增量同步的结果
     */
    void handleSyncProjectMembersResult(long id, String projectId, SyncProjectMembersResult result);

    /**
     * 处理项目成员url返回结果
     *
     * @param id 用户id
     * @param projectId 项目id
     * @param projectMembers ProjectMember列表
     */
    void handleProjectMemberResult(long id, String projectId, List<ProjectMember> projectMembers);

    /**
     * 查询所有的项目列表
     *
     * @param id 用户id
     * @return 所有的项目列表
     */
    List<ProjectModel> queryAllProjects(long id);

    /**
     * 更新项目焦点
     *
     * @param id 用户id
     * @param projectId 项目id
     * @param focus 是否獲取焦點
     */
    void updateProjectFocus(long id, String projectId, boolean focus);

    /**
     * 根据项目id查询项目
     *
     * @param id 用户id
     * @return 项目模型
     */
    ProjectModel queryProjectByProjectId(long id, String projectId);

    /**
     * 查询某项目的成员列表，包括项目首字母
     *
     * @param id 用户id
     * @param projectId 项目id
     * @return 项目成员列表
     */
    List<ProjectMemberModel> queryAllLocalProjectMembersWithDividers(long id, String projectId);

    /**
     * 查询某项目的所有本地成员
     *
     * @param id 用户id
     * @param projectId 项目id
     * @return 所有项目成员
     */
    List<ProjectMemberModel> queryAllLocalProjectMembers(long id, String projectId);

    /**
     * 删除项目成员
     *
     * @param id 用户id
     * @param projectId 项目id
     * @param members 项目成员列表
     */
    void deleteProjectMembers(long id, String projectId, List<String> members);

    /**
     * 添加或更新项目
     *
     * @param id 用户id
     * @return 添加或更新项目
     */
    ProjectModel addOrUpdateProject(long id, Project project);
}
