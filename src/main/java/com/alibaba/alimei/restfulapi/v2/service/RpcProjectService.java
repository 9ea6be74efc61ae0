/*
 * Declares the asynchronous project calls, each returning an RpcServiceTicket and reporting
 * through a callback typed to its result. Projects and their members each have a sync call keyed
 * by syncKey and a load-more call keyed by moreKey, and both are paged by windowSize. The
 * remaining calls create, edit, focus or leave a project, or add and remove its members, and they
 * answer with ProjectResult or ProjectMemberResult.
 */
package com.alibaba.alimei.restfulapi.v2.service;

import com.alibaba.alimei.restfulapi.service.RpcCallback;
import com.alibaba.alimei.restfulapi.service.RpcServiceTicket;
import com.alibaba.alimei.restfulapi.v2.response.ProjectMemberResult;
import com.alibaba.alimei.restfulapi.v2.response.ProjectResult;
import com.alibaba.alimei.restfulapi.v2.response.SyncProjectMembersResult;
import com.alibaba.alimei.restfulapi.v2.response.SyncProjectResult;
import java.util.List;

/**
 * The calls of the ProjectService REST service, as its implementation and callers use them.
 */
public interface RpcProjectService {

    RpcServiceTicket syncProjects(String spaceId, String syncKey, int windowSize, RpcCallback<SyncProjectResult> rpcCallback);

    /**
     * Takes a moreKey where syncProjects takes a syncKey; both answer with SyncProjectResult.
     */
    RpcServiceTicket loadMoreProjects(String spaceId, String moreKey, int windowSize, RpcCallback<SyncProjectResult> rpcCallback);

    RpcServiceTicket syncProjectMembers(String spaceId, String syncKey, String projectId, int windowSize, RpcCallback<SyncProjectMembersResult> rpcCallback);

    /**
     * Like syncProjectMembers, it is scoped to one projectId, but it pages with a moreKey.
     */
    RpcServiceTicket loadMoreProjectMembers(String spaceId, String moreKey, String projectId, int windowSize, RpcCallback<SyncProjectMembersResult> rpcCallback);

    /**
     * Unlike updateProject, this call takes the initial member ids along with the title and
     * detail.
     */
    RpcServiceTicket addProject(String spaceId, String title, String detail, List<String> memberIdList, RpcCallback<ProjectResult> rpcCallback);

    RpcServiceTicket updateProject(String spaceId, String projectId, String title, String detail, RpcCallback<ProjectResult> rpcCallback);

    RpcServiceTicket focusProject(String spaceId, String projectId, boolean focus, RpcCallback<ProjectResult> rpcCallback);

    RpcServiceTicket addProjectMembers(String spaceId, String projectId, List<String> memberIdList, RpcCallback<ProjectMemberResult> rpcCallback);

    RpcServiceTicket deleteProjectMembers(String spaceId, String projectId, List<String> memberIdList, RpcCallback<ProjectMemberResult> rpcCallback);

    RpcServiceTicket quitProject(String spaceId, String projectId, RpcCallback<ProjectResult> rpcCallback);
}
