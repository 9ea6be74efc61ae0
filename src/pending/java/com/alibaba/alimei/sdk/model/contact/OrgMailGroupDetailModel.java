/*
 * Plain holder that joins a mail group's settings with its admin and approver lists. Unlike its
 * two parts, it does not extend AbsBaseModel and has no Parcel support. Both fields are public and
 * can also be reached through the getters and setters.
 */
package com.alibaba.alimei.sdk.model.contact;

public class OrgMailGroupDetailModel {
    public OrgMailGroupAdminApproverModel adminApproverModel;

    public OrgMailGroupItemModel orgMailGroupModel;

    public OrgMailGroupAdminApproverModel getAdminApproverModel() {
        return adminApproverModel;
    }

    public OrgMailGroupItemModel getOrgMailGroupModel() {
        return orgMailGroupModel;
    }

    public void setAdminApproverModel(OrgMailGroupAdminApproverModel adminApproverModel) {
        this.adminApproverModel = adminApproverModel;
    }

    public void setOrgMailGroupModel(OrgMailGroupItemModel orgMailGroupModel) {
        this.orgMailGroupModel = orgMailGroupModel;
    }

}
