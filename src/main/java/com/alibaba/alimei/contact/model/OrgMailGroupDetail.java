/*
 * Holds one mail group's item model together with its admin-approver model; the fields are public
 * and also exposed through plain getters and setters, with no copying or checks.
 */
package com.alibaba.alimei.contact.model;

public class OrgMailGroupDetail {

    public OrgMailGroupItemModel item;
    public OrgMailGroupAdminApproverModel adminApprover;

    public OrgMailGroupAdminApproverModel getAdminApprover() {
        return adminApprover;
    }

    public OrgMailGroupItemModel getItem() {
        return item;
    }

    public void setAdminApprover(OrgMailGroupAdminApproverModel adminApprover) {
        this.adminApprover = adminApprover;
    }

    public void setItem(OrgMailGroupItemModel item) {
        this.item = item;
    }
}
