/*
 * Builds project and project-member requests and passes them to the V2 sync service that
 * AlimeiResfulApi returns for this account and async mode. Reads put one V2SyncReqeustData into a
 * one-element list and call syncItems. Each read carries a data scope and the space, plus the
 * project as scope id for members, and either a sync key or a load-more key. Writes put one
 * InnerProject, holding an action code and only the fields that action needs, into a
 * V2UpdateRequestData for the space and call syncUpdateItems. Each call chooses the parser that
 * turns the reply into the callback's result type.
 */
package com.alibaba.alimei.restfulapi.v2.service.impl;

import com.alibaba.alimei.restfulapi.AlimeiResfulApi;
import com.alibaba.alimei.restfulapi.auth.AuthProvider;
import com.alibaba.alimei.restfulapi.service.RpcCallback;
import com.alibaba.alimei.restfulapi.service.RpcServiceTicket;
import com.alibaba.alimei.restfulapi.service.impl.BaseService;
import com.alibaba.alimei.restfulapi.v2.data.ItemV2;
import com.alibaba.alimei.restfulapi.v2.parser.ProjectMemberUpdateResponseParser;
import com.alibaba.alimei.restfulapi.v2.parser.ProjectUpdateResponseParser;
import com.alibaba.alimei.restfulapi.v2.parser.SyncProjectMembersResponseParser;
import com.alibaba.alimei.restfulapi.v2.parser.SyncProjectResponseParser;
import com.alibaba.alimei.restfulapi.v2.request.V2SyncReqeustData;
import com.alibaba.alimei.restfulapi.v2.request.V2UpdateRequestData;
import com.alibaba.alimei.restfulapi.v2.response.ProjectMemberResult;
import com.alibaba.alimei.restfulapi.v2.response.ProjectResult;
import com.alibaba.alimei.restfulapi.v2.response.SyncProjectMembersResult;
import com.alibaba.alimei.restfulapi.v2.response.SyncProjectResult;
import com.alibaba.alimei.restfulapi.v2.service.RpcProjectService;

import java.util.ArrayList;
import java.util.List;

/**
 * Rpc服务实现
 */
public class RpcProjectServiceImpl extends BaseService implements RpcProjectService {

    /**
     * Passes all three arguments unchanged to BaseService; the class adds no fields of its own.
     */
    public RpcProjectServiceImpl(AuthProvider authProvider, boolean isThreadService, String accountName) {
        super(authProvider, isThreadService, accountName);
    }

    @Override
    public RpcServiceTicket syncProjects(String spaceId, String syncKey, int windowSize, RpcCallback<SyncProjectResult> rpcCallback) {
        // Delta sync of the space's project list keyed by syncKey; loadMoreId is not assigned
        // here, so it keeps whatever value a new V2SyncReqeustData starts with.
        V2SyncReqeustData syncData = new V2SyncReqeustData();
        // data scope: projects
        syncData.dataScope = 50;
        // No scope id is sent for the project list; only the space selects which projects come
        // back.
        syncData.scopeId = null;
        syncData.spaceId = spaceId;
        syncData.syncKey = syncKey;
        syncData.windowSize = windowSize;
        
        // syncItems takes a batch, so the single request is wrapped in a list sized exactly for
        // it.
        List<V2SyncReqeustData> list = new ArrayList<V2SyncReqeustData>(1);
        list.add(syncData);
        
        // The returned ticket is handed back unchanged, and the shared project parser turns the
        // reply into a SyncProjectResult for rpcCallback.
        return AlimeiResfulApi.getV2SyncService(getAccountName(), this.isAsynchronousService())
            .syncItems(list, SyncProjectResponseParser.parser, rpcCallback);
    }

    @Override
    public RpcServiceTicket loadMoreProjects(String spaceId, String moreKey, int windowSize, RpcCallback<SyncProjectResult> rpcCallback) {
        // Same request shape as syncProjects, but the page is named by moreKey in loadMoreId
        // instead of by a sync key.
        V2SyncReqeustData syncData = new V2SyncReqeustData();
        syncData.dataScope = 50;
        syncData.scopeId = null;
        syncData.spaceId = spaceId;
        // syncKey is cleared explicitly so that only the load-more key identifies this request.
        syncData.syncKey = null;
        syncData.windowSize = windowSize;
        syncData.loadMoreId = moreKey;
        
        List<V2SyncReqeustData> list = new ArrayList<V2SyncReqeustData>(1);
        list.add(syncData);
        
        return AlimeiResfulApi.getV2SyncService(getAccountName(), this.isAsynchronousService())
            .syncItems(list, SyncProjectResponseParser.parser, rpcCallback);
    }

    @Override
    public RpcServiceTicket syncProjectMembers(String spaceId, String syncKey, String projectId, int windowSize, RpcCallback<SyncProjectMembersResult> rpcCallback) {
        // Member sync for one project; it pairs with loadMoreProjectMembers in the same way that
        // syncProjects pairs with loadMoreProjects.
        V2SyncReqeustData syncData = new V2SyncReqeustData();
        // data scope: project members
        syncData.dataScope = 51;
        // The project id travels as scopeId, narrowing the member list to that project within the
        // space.
        syncData.scopeId = projectId;
        syncData.spaceId = spaceId;
        syncData.syncKey = syncKey;
        syncData.windowSize = windowSize;
        // loadMoreId is cleared so the request is a plain sync-key request.
        syncData.loadMoreId = null;
        
        List<V2SyncReqeustData> list = new ArrayList<V2SyncReqeustData>(1);
        list.add(syncData);
        
        return AlimeiResfulApi.getV2SyncService(getAccountName(), this.isAsynchronousService())
            .syncItems(list, SyncProjectMembersResponseParser.parser, rpcCallback);
    }

    @Override
    public RpcServiceTicket loadMoreProjectMembers(String spaceId, String moreKey, String projectId, int windowSize, RpcCallback<SyncProjectMembersResult> rpcCallback) {
        // Identical to syncProjectMembers except that syncKey is null and moreKey fills
        // loadMoreId.
        V2SyncReqeustData syncData = new V2SyncReqeustData();
        syncData.dataScope = 51;
        syncData.scopeId = projectId;
        syncData.spaceId = spaceId;
        syncData.syncKey = null;
        syncData.windowSize = windowSize;
        syncData.loadMoreId = moreKey;
        
        List<V2SyncReqeustData> list = new ArrayList<V2SyncReqeustData>(1);
        list.add(syncData);
        
        return AlimeiResfulApi.getV2SyncService(getAccountName(), this.isAsynchronousService())
            .syncItems(list, SyncProjectMembersResponseParser.parser, rpcCallback);
    }

    @Override
    public RpcServiceTicket addProject(String spaceId, String title, String detail, List<String> memberIdList,
            RpcCallback<ProjectResult> rpcCallback) {
        // The new project's title, detail and initial member ids travel together in one item;
        // projectId is left unset on this item.
        InnerProject item = new InnerProject();
        // action: add project
        item.setAction(100);
        item.name = title;
        item.description = detail;
        // The caller's list is stored by reference and read only when syncUpdateItems serializes
        // the items with Gson, so changes made to it before that call would appear in the body.
        item.members = memberIdList;
        
        // One update request per space; syncUpdateItems renders it as an entry with the spaceId
        // and the items serialized as JSON.
        V2UpdateRequestData syncData = new V2UpdateRequestData();
        syncData.spaceId = spaceId;
        List<InnerProject> items = new ArrayList<RpcProjectServiceImpl.InnerProject>(1);
        items.add(item);
        syncData.items = items;
        
        List<V2UpdateRequestData> requests = new ArrayList<V2UpdateRequestData>(1);
        requests.add(syncData);
        // Replies for add, update, focus and quit all go through the same project parser into a
        // ProjectResult.
        return AlimeiResfulApi.getV2SyncService(getAccountName(), this.isAsynchronousService())
            .syncUpdateItems(requests, ProjectUpdateResponseParser.parser, rpcCallback);
    }
    
    @Override
    public RpcServiceTicket updateProject(String spaceId, String projectId, String title, String detail,
            RpcCallback<ProjectResult> rpcCallback) {
        // Unlike addProject, this item names the project to change and carries no member list.
        InnerProject item = new InnerProject();
        // action: update project
        item.setAction(101);
        item.projectId = projectId;
        item.name = title;
        item.description = detail;
        
        V2UpdateRequestData syncData = new V2UpdateRequestData();
        syncData.spaceId = spaceId;
        List<InnerProject> items = new ArrayList<RpcProjectServiceImpl.InnerProject>(1);
        items.add(item);
        syncData.items = items;
        
        List<V2UpdateRequestData> requests = new ArrayList<V2UpdateRequestData>(1);
        requests.add(syncData);
        return AlimeiResfulApi.getV2SyncService(getAccountName(), this.isAsynchronousService())
            .syncUpdateItems(requests, ProjectUpdateResponseParser.parser, rpcCallback);
    }
    
    @Override
    public RpcServiceTicket focusProject(String spaceId, String projectId, boolean focus, RpcCallback<ProjectResult> rpcCallback) {
        // The flag only chooses the action code: true gives 102 and false gives 103; nothing else
        // in the item differs.
        InnerProject item = new InnerProject();
        // actions: set focus / cancel focus
        if(focus){
            item.setAction(102);
        } else {
            item.setAction(103);
        }
   
        // Besides the action, the project id is the only field this request fills.
        item.projectId = projectId;
        
        V2UpdateRequestData syncData = new V2UpdateRequestData();
        syncData.spaceId = spaceId;
        List<InnerProject> items = new ArrayList<RpcProjectServiceImpl.InnerProject>(1);
        items.add(item);
        syncData.items = items;
        
        List<V2UpdateRequestData> requests = new ArrayList<V2UpdateRequestData>(1);
        requests.add(syncData);
        return AlimeiResfulApi.getV2SyncService(getAccountName(), this.isAsynchronousService())
            .syncUpdateItems(requests, ProjectUpdateResponseParser.parser, rpcCallback);
    }
    
    
    @Override
    public RpcServiceTicket addProjectMembers(String spaceId, String projectId, List<String> memberIdList,
            RpcCallback<ProjectMemberResult> rpcCallback) {
        // Member changes use the member-update parser, so the callback receives a
        // ProjectMemberResult rather than a ProjectResult.
        InnerProject item = new InnerProject();
        // action: add members
        item.setAction(104);
      
        item.projectId = projectId;
        item.members = memberIdList;
        
        V2UpdateRequestData syncData = new V2UpdateRequestData();
        syncData.spaceId = spaceId;
        List<InnerProject> items = new ArrayList<RpcProjectServiceImpl.InnerProject>(1);
        items.add(item);
        syncData.items = items;
        
        List<V2UpdateRequestData> requests = new ArrayList<V2UpdateRequestData>(1);
        requests.add(syncData);
        return AlimeiResfulApi.getV2SyncService(getAccountName(), this.isAsynchronousService())
            .syncUpdateItems(requests, ProjectMemberUpdateResponseParser.parser, rpcCallback);
    }

    @Override
    public RpcServiceTicket deleteProjectMembers(String spaceId, String projectId, List<String> memberIdList,
            RpcCallback<ProjectMemberResult> rpcCallback) {
        // Same item shape as addProjectMembers; only the action code differs.
        InnerProject item = new InnerProject();
        // action: delete members
        item.setAction(105);
      
        item.projectId = projectId;
        item.members = memberIdList;
        
        V2UpdateRequestData syncData = new V2UpdateRequestData();
        syncData.spaceId = spaceId;
        List<InnerProject> items = new ArrayList<RpcProjectServiceImpl.InnerProject>(1);
        items.add(item);
        syncData.items = items;
        
        List<V2UpdateRequestData> requests = new ArrayList<V2UpdateRequestData>(1);
        requests.add(syncData);
        return AlimeiResfulApi.getV2SyncService(getAccountName(), this.isAsynchronousService())
            .syncUpdateItems(requests, ProjectMemberUpdateResponseParser.parser, rpcCallback);
    }
    
    @Override
    public RpcServiceTicket quitProject(String spaceId, String projectId, RpcCallback<ProjectResult> rpcCallback) {
        // Carries only the action and project id; the reply is parsed as a ProjectResult, as for
        // the other project-level actions.
        InnerProject item = new InnerProject();
        // action: quit project
        item.setAction(106);
        item.projectId = projectId;
        
        V2UpdateRequestData syncData = new V2UpdateRequestData();
        syncData.spaceId = spaceId;
        List<InnerProject> items = new ArrayList<RpcProjectServiceImpl.InnerProject>(1);
        items.add(item);
        syncData.items = items;
        
        List<V2UpdateRequestData> requests = new ArrayList<V2UpdateRequestData>(1);
        requests.add(syncData);
        return AlimeiResfulApi.getV2SyncService(getAccountName(), this.isAsynchronousService())
            .syncUpdateItems(requests, ProjectUpdateResponseParser.parser, rpcCallback);
    }
    
    /**
     * Payload of one project action: the action code is set through ItemV2.setAction, the
     * enclosing methods write these fields directly, and Gson reads them when syncUpdateItems
     * serializes the items list, so a field's name decides its JSON key.
     */
    static class InnerProject extends ItemV2 {
        private String projectId;
        private String name;
        private String description;
        /**
         * Filled only by addProject, addProjectMembers and deleteProjectMembers; it stays null for
         * the other actions.
         */
        private List<String> members;
        
        
        public InnerProject() {
            super();
        }
        public String getProjectId() {
            return projectId;
        }
        public void setProjectId(String projectId) {
            this.projectId = projectId;
        }
        public String getName() {
            return name;
        }
        public void setName(String name) {
            this.name = name;
        }
        public String getDescription() {
            return description;
        }
        public void setDescription(String description) {
            this.description = description;
        }
        public List<String> getMembers() {
            return members;
        }
        public void setMembers(List<String> members) {
            this.members = members;
        }
        
        
    }

}
