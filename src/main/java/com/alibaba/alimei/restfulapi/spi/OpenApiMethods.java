package com.alibaba.alimei.restfulapi.spi;

/**
 * Each constant pairs a domain type with a default path and an lwp path.
 * HttpClientFactory.isUserLWPMethodName takes a single constant, so the choice between the two
 * paths can differ per method.
 */
public enum OpenApiMethods {

    METHOD_SYSTEM_APPVER(OpenApiDomainType.API, "/v3/system/appver","/core/v3/system/appver"),
    METHOD_SYNC_FOLDERS(OpenApiDomainType.API, "/v3/folders/sync", "/core/v3/folders/sync"),
    METHOD_SYNC_ITEMS(OpenApiDomainType.API, "/v3/items/sync", "/core/v3/items/sync"),
    METHOD_UPDATE_ITEMS(OpenApiDomainType.API, "/v3/items/update","/core/v3/items/update"), //老版本邮件更新api
    /**
     * Constants given one path use it for both fields, so these routes have no separate lwp form.
     */
    METHOD_SYNC_ITEMS_V2(OpenApiDomainType.API, "/v3.1/items/sync"),
    METHOD_UPDATE_ITEMS_V2(OpenApiDomainType.API, "/v3.1/items/update"),  //新版本邮件更新api

    METHOD_ATTACHMENT(OpenApiDomainType.FILE, "/v1/attachment"),
    METHOD_THUMBNAIL_SMALL(OpenApiDomainType.FILE, "/v1/thumbnail/small"),

    METHOD_FETCH_EMAIL(OpenApiDomainType.API, "/v3/mail/detail", "/core/v3/mail/detail"),
    /**
     * Both paths are identical here, the same result the two-argument constructor gives.
     */
    METHOD_MAIL_READSTATUS(OpenApiDomainType.API, "/v3/mail/toreadstatus" , "/v3/mail/toreadstatus"),
    METHOD_SEARCH(OpenApiDomainType.API, "/v3/items/search","/core/v3/items/search"),
    METHOD_CONTACT_DETAIL(OpenApiDomainType.API, "/v3/contact/companycontact","/core/v3/contact/companycontact"),
    METHOD_VOIP_STATUS(OpenApiDomainType.API, "/v3/voip/targetstatus", "/core/v3/voip/targetstatus"),

    METHOD_PHOTO_UPLOAD(OpenApiDomainType.FILE, "/v1/avatar"),
    METHOD_PHOTO_DOWNLOAD_BY_MAIL(OpenApiDomainType.FILE, "/v1/avatar4other"),

    METHOD_DENTRY_ATTACHMENT_DOWNLOAD(OpenApiDomainType.DENTRY, "/attachment/mdown"),
    METHOD_DENTRY_UPLOAD_ID(OpenApiDomainType.DENTRY, "/attachment/mcreatefile"),
    METHOD_DENTRY_ATTACHMENT_UPLOAD(OpenApiDomainType.DENTRY, "/attachment/mupload"),

    METHOD_FOLDER_CAN_MODIFY(OpenApiDomainType.API, "/v3/calendar/foldercanmodify"),

    METHOD_PREVIEW_SINGLE_IMAGE(OpenApiDomainType.PREVIEW, "/preview/img/single"), //非缩略图

    METHOD_LOGIN(OpenApiDomainType.AUTH, "/v3/system/login", "/auth/v3/system/login"),
    METHOD_GET_TIMESTAMP(OpenApiDomainType.AUTH, "/v3/system/timeproofread"),
    METHOD_REFRESH_TOKEN(OpenApiDomainType.AUTH, "/v3/system/refreshtoken", "/auth/v3/system/refreshtoken"),
    METHOD_IMAGECHECKCODE(OpenApiDomainType.AUTH, "/v3/edusystem/imagecheckcode", "/v3/edusystem/imagecheckcode"), //验证码

    METHOD_FEEDBACK(OpenApiDomainType.API, "/v3/system/feedback","/core/v3/system/feedback"), //反馈

    METHOD_DEPARTMENT(OpenApiDomainType.API, "/v3/department/children", "/core/v3/department/children");

    /**
     * Uses methodName for both paths, e.g. METHOD_ATTACHMENT gets "/v1/attachment" as both default
     * and lwp name.
     */
    OpenApiMethods(OpenApiDomainType domainType, String methodName) {
        this(domainType, methodName, methodName);
    }

    OpenApiMethods(OpenApiDomainType domainType, String methodName, String lwpMethodName) {
        this.domainType = domainType;
        this.defaultMethodName = methodName;
        this.lwpMethodName = lwpMethodName;
    }

    /**
     * These fields are public and non-final, so the setter below is not the only way they can
     * change.
     */
    public OpenApiDomainType domainType;
    public String defaultMethodName;
    public String lwpMethodName;
    
    /**
     * Enum constants are single shared instances, so this changes the lwp path for every caller in
     * the process until it is set again. defaultMethodName is not touched.
     */
    public void setLwpMethodName(final String lwpMethodName) {
    	this.lwpMethodName = lwpMethodName;
    }
}
