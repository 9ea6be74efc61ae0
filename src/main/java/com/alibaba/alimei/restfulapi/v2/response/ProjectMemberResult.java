/*
 * Holds a success flag and a list of ProjectMember values as one response. It does not extend
 * V2SyncResult, so it has no sync key or paging data.
 */
package com.alibaba.alimei.restfulapi.v2.response;

import com.alibaba.alimei.restfulapi.v2.data.ProjectMember;

import java.util.List;

public class ProjectMemberResult {

    /**
     * Public, so it can be read or set directly as well as through the accessors.
     */
    public boolean success;
    public List<ProjectMember> value;
    
    public boolean isSuccess() {
        return success;
    }
    public void setSuccess(boolean success) {
        this.success = success;
    }
    public List<ProjectMember> getValue() {
        return value;
    }
    public void setValue(List<ProjectMember> value) {
        this.value = value;
    }
    @Override
    public String toString() {
        return "ProjectMemberResult [success=" + success + ", value=" + value + "]";
    }
    
}
