/*
 * Holds one organisation card as plain fields, each with a getter and a setter. Nothing is checked
 * or derived, so each getter returns what was last set. String fields never set stay null, and
 * type stays 0. Unlike BlackContact and ContactItem, it does not extend Item.
 */
package com.alibaba.alimei.restfulapi.data.contact;

/**
 * The organisation card of an account: company, department and the person's own entry.
 */
public class CompanyContact {

    private String uid;

    private String email;

    private String name;

    private String nickName;

    /**
     * displayAlias is kept apart from name and nickName; the class stores all three side by side
     * and does not choose one for display.
     */
    private String displayAlias;

    private String mobile;

    private String indirectPhone;

    private String jobTitle;

    private String workNo;

    /**
     * companyId and companyName are set separately, as are departmentId and departmentName;
     * nothing here checks that an id and its name belong together.
     */
    private String companyId;

    private String companyName;

    private String departmentId;

    private String departmentName;

    /**
     * type is a bare int with no named values in this class; a card built without setType reads 0.
     */
    private int type;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getDisplayAlias() {
        return displayAlias;
    }

    public void setDisplayAlias(String displayAlias) {
        this.displayAlias = displayAlias;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getIndirectPhone() {
        return indirectPhone;
    }

    public void setIndirectPhone(String indirectPhone) {
        this.indirectPhone = indirectPhone;
    }

    public String getJobTitle() {
        return jobTitle;
    }

    public void setJobTitle(String jobTitle) {
        this.jobTitle = jobTitle;
    }

    public String getWorkNo() {
        return workNo;
    }

    public void setWorkNo(String workNo) {
        this.workNo = workNo;
    }

    public String getCompanyId() {
        return companyId;
    }

    public void setCompanyId(String companyId) {
        this.companyId = companyId;
    }

    public String getCompanyName() {
        return companyName;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public String getDepartmentId() {
        return departmentId;
    }

    public void setDepartmentId(String departmentId) {
        this.departmentId = departmentId;
    }

    public String getDepartmentName() {
        return departmentName;
    }

    public void setDepartmentName(String departmentName) {
        this.departmentName = departmentName;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
