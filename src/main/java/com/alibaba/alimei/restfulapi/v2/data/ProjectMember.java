package com.alibaba.alimei.restfulapi.v2.data;

/**
 * A member of a project as the v2 member sync and the member update answers return it; valid is
 * false once the member has left.
 */
public class ProjectMember extends ItemV2 {
    private String aliasEmail;
    private String displayName;
    private boolean valid;

    public String getAliasEmail() {
        return aliasEmail;
    }

    public String getDisplayName() {
        return displayName;
    }

    public boolean isValid() {
        return valid;
    }

    @Override
    public String toString() {
        return "ProjectMember [action=" + action + ", aliasEmail=" + aliasEmail + ", valid=" + valid + "]";
    }
}
