/*
 * A response holder that adds a contact's company information to the common base response fields;
 * companyInfo stays null until setCompanyInfo runs.
 */
package com.alibaba.almpush.syncapi.entity.contact;

import com.alibaba.almpush.syncapi.entity.CommonBaseResponseEntity;

public class ContactDetailResponseEntity extends CommonBaseResponseEntity {

    private ContactCompanyInfo companyInfo;

    public ContactCompanyInfo getCompanyInfo() {
        return companyInfo;
    }

    public void setCompanyInfo(ContactCompanyInfo companyInfo) {
        this.companyInfo = companyInfo;
    }
}
