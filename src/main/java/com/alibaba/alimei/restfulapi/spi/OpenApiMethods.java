/*
 * Holds a table of shared constants, one per remote call, each pairing a domain number with a
 * default path and an lwp path. The domain number is an OpenApiDomainType typeValue or, for some
 * entries, a plain literal, and the request builders receive an instance to form the URL prefix
 * and path. The two-argument constructor copies the default path into the lwp path, so the two
 * differ only where a constant passes a third argument. Paths holding %s are templates;
 * copyOnFormatMethod returns a filled-in copy and leaves the shared constant untouched, while
 * setLwpMethodName changes the shared instance itself.
 */
package com.alibaba.alimei.restfulapi.spi;

/**
 * Declares no equals or hashCode, so two instances are equal only when they are the same object; a
 * copy from copyOnFormatMethod is never == to the constant it came from.
 */
public class OpenApiMethods {

    /**
     * Three-argument form: for these API calls the lwp path is the default path with a /core
     * prefix, e.g. /v3/system/appver becomes /core/v3/system/appver. This class does not decide
     * which of the two paths a request uses.
     */
    public static final OpenApiMethods METHOD_SYSTEM_APPVER = new OpenApiMethods(OpenApiDomainType.API.typeValue, "/v3/system/appver","/core/v3/system/appver");
    public static final OpenApiMethods METHOD_SYNC_FOLDERS = new OpenApiMethods(OpenApiDomainType.API.typeValue, "/v3/folders/sync", "/core/v3/folders/sync");
    public static final OpenApiMethods METHOD_SYNC_ITEMS = new OpenApiMethods(OpenApiDomainType.API.typeValue, "/v3/items/sync", "/core/v3/items/sync");
    public static final OpenApiMethods METHOD_UPDATE_ITEMS = new OpenApiMethods(OpenApiDomainType.API.typeValue, "/v3/items/update","/core/v3/items/update"); //老版本邮件更新api
    /**
     * The v3.1 sync and update entries use the two-argument constructor, so their lwp path is the
     * same /v3.1 path with no /core prefix.
     */
    public static final OpenApiMethods METHOD_SYNC_ITEMS_V2 = new OpenApiMethods(OpenApiDomainType.API.typeValue, "/v3.1/items/sync");
    public static final OpenApiMethods METHOD_UPDATE_ITEMS_V2 = new OpenApiMethods(OpenApiDomainType.API.typeValue, "/v3.1/items/update");  //新版本邮件更新api

    /**
     * Every FILE-domain entry in this class (typeValue 2000) uses the two-argument constructor, so
     * its default and lwp paths start equal.
     */
    public static final OpenApiMethods METHOD_ATTACHMENT = new OpenApiMethods(OpenApiDomainType.FILE.typeValue, "/v1/attachment");
    public static final OpenApiMethods METHOD_THUMBNAIL_SMALL = new OpenApiMethods(OpenApiDomainType.FILE.typeValue, "/v1/thumbnail/small");

    public static final OpenApiMethods METHOD_FETCH_EMAIL = new OpenApiMethods(OpenApiDomainType.API.typeValue, "/v3/mail/detail", "/core/v3/mail/detail");
    /**
     * Passes the same string twice, which gives the same result as the two-argument constructor:
     * no /core prefix on the lwp path, unlike its neighbours.
     */
    public static final OpenApiMethods METHOD_MAIL_READSTATUS = new OpenApiMethods(OpenApiDomainType.API.typeValue, "/v3/mail/toreadstatus" , "/v3/mail/toreadstatus");
    public static final OpenApiMethods METHOD_SEARCH = new OpenApiMethods(OpenApiDomainType.API.typeValue, "/v3/items/search","/core/v3/items/search");
    public static final OpenApiMethods METHOD_CONTACT_DETAIL = new OpenApiMethods(OpenApiDomainType.API.typeValue, "/v3/contact/companycontact","/core/v3/contact/companycontact");
    public static final OpenApiMethods METHOD_VOIP_STATUS = new OpenApiMethods(OpenApiDomainType.API.typeValue, "/v3/voip/targetstatus", "/core/v3/voip/targetstatus");

    public static final OpenApiMethods METHOD_PHOTO_UPLOAD = new OpenApiMethods(OpenApiDomainType.FILE.typeValue, "/v1/avatar");
    public static final OpenApiMethods METHOD_AVATAR_RESET = new OpenApiMethods(OpenApiDomainType.FILE.typeValue, "/v1/avatar/reset");
    public static final OpenApiMethods METHOD_PHOTO_DOWNLOAD_BY_MAIL = new OpenApiMethods(OpenApiDomainType.FILE.typeValue, "/v1/avatar4other");

    /**
     * DENTRY entries (typeValue 4000) carry paths with no version segment, and every one of them,
     * here and further down, uses the two-argument constructor.
     */
    public static final OpenApiMethods METHOD_DENTRY_ATTACHMENT_DOWNLOAD = new OpenApiMethods(OpenApiDomainType.DENTRY.typeValue, "/attachment/mdown");
    public static final OpenApiMethods METHOD_DENTRY_UPLOAD_ID = new OpenApiMethods(OpenApiDomainType.DENTRY.typeValue, "/attachment/mcreatefile");
    public static final OpenApiMethods METHOD_DENTRY_ATTACHMENT_UPLOAD = new OpenApiMethods(OpenApiDomainType.DENTRY.typeValue, "/attachment/mupload");

    /**
     * Calendar call in the API domain with one path only, so its lwp path gets no /core prefix.
     */
    public static final OpenApiMethods METHOD_FOLDER_CAN_MODIFY = new OpenApiMethods(OpenApiDomainType.API.typeValue, "/v3/calendar/foldercanmodify");

    /**
     * The PREVIEW domain (typeValue 5000) is shared with the /preview/url and /preview/doc entries
     * further down.
     */
    public static final OpenApiMethods METHOD_PREVIEW_SINGLE_IMAGE = new OpenApiMethods(OpenApiDomainType.PREVIEW.typeValue, "/preview/img/single"); //非缩略图

    /**
     * AUTH entries that pass a third path use an /auth prefix where API entries use /core, e.g.
     * /v3/system/login becomes /auth/v3/system/login.
     */
    public static final OpenApiMethods METHOD_LOGIN = new OpenApiMethods(OpenApiDomainType.AUTH.typeValue, "/v3/system/login", "/auth/v3/system/login");
    /**
     * Single path: the lwp path stays /v3/system/timeproofread, without the /auth prefix its
     * neighbours get.
     */
    public static final OpenApiMethods METHOD_GET_TIMESTAMP = new OpenApiMethods(OpenApiDomainType.AUTH.typeValue, "/v3/system/timeproofread");
    public static final OpenApiMethods METHOD_REFRESH_TOKEN = new OpenApiMethods(OpenApiDomainType.AUTH.typeValue, "/v3/system/refreshtoken", "/auth/v3/system/refreshtoken");
    /**
     * Both paths are the same /v3/edusystem string, so no /auth prefix applies even though this is
     * an AUTH entry.
     */
    public static final OpenApiMethods METHOD_IMAGECHECKCODE = new OpenApiMethods(OpenApiDomainType.AUTH.typeValue, "/v3/edusystem/imagecheckcode", "/v3/edusystem/imagecheckcode"); //验证码

    public static final OpenApiMethods METHOD_FEEDBACK = new OpenApiMethods(OpenApiDomainType.API.typeValue, "/v3/system/feedback","/core/v3/system/feedback"); //反馈

    /**
     * Last entry of the block that carries a separate /core or /auth lwp path.
     */
    public static final OpenApiMethods METHOD_DEPARTMENT = new OpenApiMethods(OpenApiDomainType.API.typeValue, "/v3/department/children", "/core/v3/department/children");

    /**
     * Calls of the services that the table above lacks. Domain 300 is the private apiLocation
     * host, 7000 the location host and 10000 the gateway, as support.Settings numbers them.
     */
    public static final OpenApiMethods METHOD_ACCOUNT_APP_LIST = new OpenApiMethods(OpenApiDomainType.API.typeValue, "/v3/h5/applist");
    /**
     * Every constant from here to the end of the table passes a single path, so default and lwp
     * paths start equal; only setLwpMethodName or a direct field write can later split them.
     */
    public static final OpenApiMethods METHOD_GET_BADGE_NUM = new OpenApiMethods(OpenApiDomainType.API.typeValue, "/v3/h5/badgenum");
    public static final OpenApiMethods METHOD_ACCS_SWITCH = new OpenApiMethods(OpenApiDomainType.API.typeValue, "/v3/system/accsswitch");
    public static final OpenApiMethods METHOD_TAG_ADD = new OpenApiMethods(OpenApiDomainType.API.typeValue, "/v3/tag/add");
    public static final OpenApiMethods METHOD_REMOVE_TAG = new OpenApiMethods(OpenApiDomainType.API.typeValue, "/v3/tag/remove");
    public static final OpenApiMethods METHOD_UPDATE_TAG = new OpenApiMethods(OpenApiDomainType.API.typeValue, "/v3/tag/update");
    public static final OpenApiMethods METHOD_SYNC_ITEMS_V2_FAV = new OpenApiMethods(OpenApiDomainType.API.typeValue, "/v3.1/items/sync/fav");
    public static final OpenApiMethods METHOD_SUBSCRIBLE_SETTING = new OpenApiMethods(OpenApiDomainType.API.typeValue, "/v3/folders/subscribesetting");
    public static final OpenApiMethods METHOD_SHARE = new OpenApiMethods(OpenApiDomainType.API.typeValue, "/v3/share/info");
    public static final OpenApiMethods METHOD_SYSTEM_AD = new OpenApiMethods(OpenApiDomainType.API.typeValue, "/v3/system/ad");
    /**
     * The seven imapaccount and imapconfig entries all sit in the API domain (typeValue 1000).
     */
    public static final OpenApiMethods METHOD_IMAP_ACCOUNT_ADD = new OpenApiMethods(OpenApiDomainType.API.typeValue, "/v3/imapaccount/add");
    public static final OpenApiMethods METHOD_IMAP_ACCOUNT_DELETE = new OpenApiMethods(OpenApiDomainType.API.typeValue, "/v3/imapaccount/delete");
    public static final OpenApiMethods METHOD_IMAP_ACCOUNT_LIST = new OpenApiMethods(OpenApiDomainType.API.typeValue, "/v3/imapaccount/list");
    public static final OpenApiMethods METHOD_IMAP_ACCOUNT_LOGIN = new OpenApiMethods(OpenApiDomainType.API.typeValue, "/v3/imapaccount/login");
    public static final OpenApiMethods METHOD_IMAP_ACCOUNT_MODIFY = new OpenApiMethods(OpenApiDomainType.API.typeValue, "/v3/imapaccount/modify");
    public static final OpenApiMethods METHOD_IMAP_CONFIG_INFO = new OpenApiMethods(OpenApiDomainType.API.typeValue, "/v3/imapconfig/get");
    public static final OpenApiMethods METHOD_IMAP_SAVE_CONFIG_INFO = new OpenApiMethods(OpenApiDomainType.API.typeValue, "/v3/imapconfig/save");
    /**
     * OAuth calls are AUTH entries but, unlike the /v3/system ones, have no version segment in
     * their path.
     */
    public static final OpenApiMethods METHOD_OAUTH_TOKEN = new OpenApiMethods(OpenApiDomainType.AUTH.typeValue, "/oauth/token");
    public static final OpenApiMethods METHOD_OAUTH_ACCOUNT_INFO = new OpenApiMethods(OpenApiDomainType.AUTH.typeValue, "/oauth/accountinfo");
    /**
     * The big-attachment calls split across domains: precreate, upload, create, download and
     * preview are FILE entries, while gen at /v3/bigattach/gen is an API entry.
     */
    public static final OpenApiMethods METHOD_BIG_ATTACH_PRECREATE = new OpenApiMethods(OpenApiDomainType.FILE.typeValue, "/v1/bigattach/precreate");
    public static final OpenApiMethods METHOD_BIG_ATTACH_UPLOAD = new OpenApiMethods(OpenApiDomainType.FILE.typeValue, "/v1/bigattach/upload");
    public static final OpenApiMethods METHOD_BIG_ATTACH_CREATE = new OpenApiMethods(OpenApiDomainType.FILE.typeValue, "/v1/bigattach/create");
    public static final OpenApiMethods METHOD_BIG_ATTACH_DOWNLOAD = new OpenApiMethods(OpenApiDomainType.FILE.typeValue, "/v1/bigattach/download");
    public static final OpenApiMethods METHOD_BIG_ATTACH_PREVIEW = new OpenApiMethods(OpenApiDomainType.FILE.typeValue, "/v1/bigattach/preview");
    public static final OpenApiMethods METHOD_BIG_ATTACH_GEN = new OpenApiMethods(OpenApiDomainType.API.typeValue, "/v3/bigattach/gen");
    /**
     * Domain given as the literal 10000 rather than an OpenApiDomainType value; no enum constant
     * carries this number, since the enum runs from 1000 to 5000.
     */
    public static final OpenApiMethods METHOD_OSS_CREATE_TOKEN = new OpenApiMethods(10000, "/api/oss/token/create");
    public static final OpenApiMethods METHOD_OSS_REFRESH_TOKEN = new OpenApiMethods(10000, "/api/oss/token/refresh");
    public static final OpenApiMethods METHOD_OSS_CREATE_FILE = new OpenApiMethods(10000, "/api/oss/file/create");
    public static final OpenApiMethods METHOD_CALENDAR_STATUS = new OpenApiMethods(OpenApiDomainType.API.typeValue, "/v3/calendar/status");
    public static final OpenApiMethods METHOD_CONTACT_SEARCH = new OpenApiMethods(OpenApiDomainType.API.typeValue, "/v3/contact/search");
    /**
     * Upload and upload-id for ordinary attachments are FILE entries, separate from the
     * /attachment/mupload DENTRY entry above.
     */
    public static final OpenApiMethods METHOD_ATTACHMENT_UPLOAD = new OpenApiMethods(OpenApiDomainType.FILE.typeValue, "/v1/attachment/upload");
    public static final OpenApiMethods METHOD_ATTACHMENT_UPLOAD_ID = new OpenApiMethods(OpenApiDomainType.FILE.typeValue, "/v1/attachment/uploadid");
    /**
     * Two logout entries coexist, /v3/system/logout and /v3/system/logoutdevice; this class holds
     * both and the caller picks one.
     */
    public static final OpenApiMethods METHOD_LOGOUT = new OpenApiMethods(OpenApiDomainType.AUTH.typeValue, "/v3/system/logout");
    public static final OpenApiMethods METHOD_NEW_LOGOUT = new OpenApiMethods(OpenApiDomainType.AUTH.typeValue, "/v3/system/logoutdevice");
    public static final OpenApiMethods METHOD_SMS_DYNAMIC_CODE = new OpenApiMethods(OpenApiDomainType.AUTH.typeValue, "/v3/system/smsdynamiccode");
    public static final OpenApiMethods METHOD_SECURITY_PHONE_CODE = new OpenApiMethods(OpenApiDomainType.AUTH.typeValue, "/v3/system/securityphonecode");
    public static final OpenApiMethods METHOD_BIND_SECURITY_PHONE = new OpenApiMethods(OpenApiDomainType.AUTH.typeValue, "/v3/system/bindsecurityphone");
    public static final OpenApiMethods METHOD_SHOULD_MODIFY_PASSWORD = new OpenApiMethods(OpenApiDomainType.AUTH.typeValue, "/v3/system/shouldmodifypassword");
    public static final OpenApiMethods METHOD_WEBTOKEN = new OpenApiMethods(OpenApiDomainType.AUTH.typeValue, "/v3/system/webtoken");
    public static final OpenApiMethods METHOD_SYSTEM_BIND_TOKNE = new OpenApiMethods(OpenApiDomainType.AUTH.typeValue, "/v3/system/bindtoken");
    /**
     * As with logout, unbindtoken and unbinddevicetoken are separate AUTH entries that differ only
     * by path.
     */
    public static final OpenApiMethods METHOD_SYSTEM_UNBIND_TOKEN = new OpenApiMethods(OpenApiDomainType.AUTH.typeValue, "/v3/system/unbindtoken");
    public static final OpenApiMethods METHOD_NEW_SYSTEM_UNBIND_TOKEN = new OpenApiMethods(OpenApiDomainType.AUTH.typeValue, "/v3/system/unbinddevicetoken");
    public static final OpenApiMethods METHOD_SYSTEM_LOGINQRCODE = new OpenApiMethods(OpenApiDomainType.AUTH.typeValue, "/v3/system/loginqrcode");
    /**
     * verifyresult and verifyresult2 are separate AUTH paths; the path string is the only thing
     * telling the two constants apart.
     */
    public static final OpenApiMethods METHOD_FACE_INIT = new OpenApiMethods(OpenApiDomainType.AUTH.typeValue, "/v3/face/init");
    public static final OpenApiMethods METHOD_FACE_VERIFY_RESULT = new OpenApiMethods(OpenApiDomainType.AUTH.typeValue, "/v3/face/verifyresult");
    public static final OpenApiMethods METHOD_FACE_VERIFY_NEW_SDK_RESULT = new OpenApiMethods(OpenApiDomainType.AUTH.typeValue, "/v3/face/verifyresult2");
    public static final OpenApiMethods METHOD_LOGIN_NEW_SDK_WITH_FACE = new OpenApiMethods(OpenApiDomainType.AUTH.typeValue, "/v3/face/login");
    /**
     * Same path as METHOD_PRIVATE_API_LOCATION below; the two differ only in domain number, 7000
     * here and 300 there, so that number alone tells the requests apart.
     */
    public static final OpenApiMethods METHOD_API_LOCATION = new OpenApiMethods(7000, "/v3/system/apilocation");
    public static final OpenApiMethods METHOD_AUTO_DISCOVER = new OpenApiMethods(7000, "/v3/system/autodiscover");
    public static final OpenApiMethods METHOD_PRIVATE_API_LOCATION = new OpenApiMethods(300, "/v3/system/apilocation");
    /**
     * Space calls in the DENTRY domain, all under /space; the chunked open-file entries below
     * switch to /openfile.
     */
    public static final OpenApiMethods METHOD_GET_ACCOUNT_INFO = new OpenApiMethods(OpenApiDomainType.DENTRY.typeValue, "/space/accountinfo");
    public static final OpenApiMethods METHOD_CREATE_DIR = new OpenApiMethods(OpenApiDomainType.DENTRY.typeValue, "/space/createdir");
    public static final OpenApiMethods METHOD_CREATE_FILE = new OpenApiMethods(OpenApiDomainType.DENTRY.typeValue, "/space/createfile");
    public static final OpenApiMethods METHOD_DELETE_FILE = new OpenApiMethods(OpenApiDomainType.DENTRY.typeValue, "/space/delete");
    public static final OpenApiMethods METHOD_COPY_OR_MOVE_FILE = new OpenApiMethods(OpenApiDomainType.DENTRY.typeValue, "/space/copyormove");
    public static final OpenApiMethods METHOD_RENAME_FILE = new OpenApiMethods(OpenApiDomainType.DENTRY.typeValue, "/space/rename");
    public static final OpenApiMethods METHOD_LIST_DIR_FILES = new OpenApiMethods(OpenApiDomainType.DENTRY.typeValue, "/space/listdir");
    public static final OpenApiMethods METHOD_LIST_SHARED_TO_FILES = new OpenApiMethods(OpenApiDomainType.DENTRY.typeValue, "/space/listsharedto");
    public static final OpenApiMethods METHOD_GET_DIR_ATTRIBUTE = new OpenApiMethods(OpenApiDomainType.DENTRY.typeValue, "/space/dirattribute");
    public static final OpenApiMethods METHOD_GET_FILE_INFO = new OpenApiMethods(OpenApiDomainType.DENTRY.typeValue, "/space/fileinfo");
    public static final OpenApiMethods METHOD_SEARCH_FILE = new OpenApiMethods(OpenApiDomainType.DENTRY.typeValue, "/space/search");
    public static final OpenApiMethods METHOD_SPACE_PERMISSION = new OpenApiMethods(OpenApiDomainType.DENTRY.typeValue, "/space/permission");
    public static final OpenApiMethods METHOD_SPACE_SHARE = new OpenApiMethods(OpenApiDomainType.DENTRY.typeValue, "/space/share");
    public static final OpenApiMethods METHOD_CANCEL_SHARE_FILE = new OpenApiMethods(OpenApiDomainType.DENTRY.typeValue, "/space/cancelshare");
    /**
     * Precreate, upload and download for open files: three DENTRY paths under /openfile.
     */
    public static final OpenApiMethods METHOD_OPENFILE_PRECREATE = new OpenApiMethods(OpenApiDomainType.DENTRY.typeValue, "/openfile/precreate");
    public static final OpenApiMethods METHOD_OPENFILE_UPLOAD_CHUNK = new OpenApiMethods(OpenApiDomainType.DENTRY.typeValue, "/openfile/upload");
    public static final OpenApiMethods METHOD_OPENFILE_DOWNLOAD = new OpenApiMethods(OpenApiDomainType.DENTRY.typeValue, "/openfile/download");
    public static final OpenApiMethods METHOD_PREVIEW_GET_URL = new OpenApiMethods(OpenApiDomainType.PREVIEW.typeValue, "/preview/url");
    public static final OpenApiMethods METHOD_PREVIEW_DOC = new OpenApiMethods(OpenApiDomainType.PREVIEW.typeValue, "/preview/doc");
    public static final OpenApiMethods METHOD_CONTACT_RECENT_CLEAR = new OpenApiMethods(OpenApiDomainType.API.typeValue, "/v3/contact/recent/clear");
    public static final OpenApiMethods METHOD_CONTACT_DISPLAY_NAME = new OpenApiMethods(OpenApiDomainType.API.typeValue, "/v3/contact/displayname");
    public static final OpenApiMethods METHOD_CONTACT_SEARCH_ORG = new OpenApiMethods(OpenApiDomainType.API.typeValue, "/v3/contact/search/org");
    public static final OpenApiMethods METHOD_CONTACT_SEARCH_PERSONAL = new OpenApiMethods(OpenApiDomainType.API.typeValue, "/v3/contact/search/personal");
    public static final OpenApiMethods METHOD_CONTACT_SELF_UPDATE = new OpenApiMethods(OpenApiDomainType.API.typeValue, "/v3/contact/self/update");
    public static final OpenApiMethods METHOD_MAILGROUP_CHILDREN = new OpenApiMethods(OpenApiDomainType.API.typeValue, "/v3/mailgroup/children");
    public static final OpenApiMethods METHOD_MAILGROUP_INFO = new OpenApiMethods(OpenApiDomainType.API.typeValue, "/v3/mailgroup/info");
    public static final OpenApiMethods METHOD_MAILGROUP_ADMINS = new OpenApiMethods(OpenApiDomainType.API.typeValue, "/v3/mailgroup/admins");
    public static final OpenApiMethods METHOD_MAILGROUP_MEMBERS = new OpenApiMethods(OpenApiDomainType.API.typeValue, "/v3/mailgroup/members");
    public static final OpenApiMethods METHOD_MAILGROUP_ORG = new OpenApiMethods(OpenApiDomainType.API.typeValue, "/v3/mailgroup/org");
    public static final OpenApiMethods METHOD_MAILGROUP_MY_ORG = new OpenApiMethods(OpenApiDomainType.API.typeValue, "/v3/mailgroup/myorg");
    public static final OpenApiMethods METHOD_MAILGROUP_MY_MANAGER = new OpenApiMethods(OpenApiDomainType.API.typeValue, "/v3/mailgroup/mymanager");
    /**
     * Gateway contact and department calls use /api paths with the literal domain 10000, alongside
     * the /v3/contact and /v3/department entries in the API domain.
     */
    public static final OpenApiMethods METHOD_CONTACT_CATEGORIES = new OpenApiMethods(10000, "/api/contact/categories");
    public static final OpenApiMethods METHOD_CONTACT_CATEGORY_CONTACTS = new OpenApiMethods(10000, "/api/contact/category/contacts");
    public static final OpenApiMethods METHOD_CONTACT_STARRED = new OpenApiMethods(10000, "/api/contact/starred");
    public static final OpenApiMethods METHOD_CONTACT_MINE = new OpenApiMethods(10000, "/api/contact/mine");
    public static final OpenApiMethods METHOD_CONTACT_LIST = new OpenApiMethods(10000, "/api/contact/list");
    public static final OpenApiMethods METHOD_DEPARTMENT_ROOT = new OpenApiMethods(10000, "/api/department/root");
    public static final OpenApiMethods METHOD_DEPARTMENT_LIST = new OpenApiMethods(10000, "/api/department/list");
    public static final OpenApiMethods METHOD_DEPARTMENT_CHAIN = new OpenApiMethods(10000, "/api/department/chain");
    /**
     * Uses /api/mailgroup/info in domain 10000, while METHOD_MAILGROUP_INFO uses
     * /v3/mailgroup/info in the API domain; they are separate entries.
     */
    public static final OpenApiMethods METHOD_MAILGROUP_GATEWAY_INFO = new OpenApiMethods(10000, "/api/mailgroup/info");
    public static final OpenApiMethods METHOD_MAILGROUP_BATCH_INFO = new OpenApiMethods(10000, "/api/mailgroup/batchinfo");
    public static final OpenApiMethods METHOD_WUKONG_EMAILS = new OpenApiMethods(10000, "/api/wukong/emails");
    public static final OpenApiMethods METHOD_SHARED_CONTACT_ROOT = new OpenApiMethods(10000, "/api/sharedcontact/root");
    public static final OpenApiMethods METHOD_SHARED_CONTACT_CATEGORIES = new OpenApiMethods(10000, "/api/sharedcontact/categories");
    public static final OpenApiMethods METHOD_SHARED_CONTACT_BY_CATEGORY = new OpenApiMethods(10000, "/api/sharedcontact/contacts");
    public static final OpenApiMethods METHOD_SHARED_CONTACT_SEARCH = new OpenApiMethods(10000, "/api/sharedcontact/search");
    public static final OpenApiMethods METHOD_REPORT_SPAM = new OpenApiMethods(OpenApiDomainType.API.typeValue, "/v3/mail/reportspam");
    public static final OpenApiMethods METHOD_MAIL_WATERMARK = new OpenApiMethods(OpenApiDomainType.API.typeValue, "/v3/mail/watermark");
    public static final OpenApiMethods METHOD_MAIL_REVOKE = new OpenApiMethods(OpenApiDomainType.API.typeValue, "/v3/mail/revoke");
    public static final OpenApiMethods METHOD_MAIL_REVOKE_STATUS = new OpenApiMethods(OpenApiDomainType.API.typeValue, "/v3/mail/revoke/status");
    public static final OpenApiMethods METHOD_MAIL_REVOKE_STATUS_ALL = new OpenApiMethods(OpenApiDomainType.API.typeValue, "/v3/mail/revoke/statusall");
    public static final OpenApiMethods METHOD_MAIL_SET_TODO = new OpenApiMethods(OpenApiDomainType.API.typeValue, "/v3/mail/todo");
    public static final OpenApiMethods METHOD_MAIL_ADDR_INFO = new OpenApiMethods(OpenApiDomainType.API.typeValue, "/v3/mail/addrinfo");
    public static final OpenApiMethods METHOD_MAIL_TOKEN_READ = new OpenApiMethods(OpenApiDomainType.API.typeValue, "/v3/mail/tokenread");
    public static final OpenApiMethods METHOD_TAG_TOKEN_READ = new OpenApiMethods(OpenApiDomainType.API.typeValue, "/v3/tag/tokenread");
    public static final OpenApiMethods METHOD_MAIL_APPROVE = new OpenApiMethods(OpenApiDomainType.API.typeValue, "/v3/mail/approve");
    public static final OpenApiMethods METHOD_MAIL_SPAM_CHECK = new OpenApiMethods(OpenApiDomainType.API.typeValue, "/v3/mail/spamcheck");
    public static final OpenApiMethods METHOD_MAIL_CARE_ORDER = new OpenApiMethods(OpenApiDomainType.API.typeValue, "/v3/mail/careorder");
    public static final OpenApiMethods METHOD_FOLDER_PUSH_SETTING_GET = new OpenApiMethods(OpenApiDomainType.API.typeValue, "/v3/folder/pushsetting");
    public static final OpenApiMethods METHOD_FOLDER_PUSH_SETTING_SET = new OpenApiMethods(OpenApiDomainType.API.typeValue, "/v3/folder/setpushsetting");
    public static final OpenApiMethods METHOD_ATTACHMENT_VIRUS_SCAN = new OpenApiMethods(OpenApiDomainType.API.typeValue, "/v3/attachment/virusscan");
    public static final OpenApiMethods METHOD_ATTACHMENT_TMP_URL = new OpenApiMethods(OpenApiDomainType.FILE.typeValue, "/v1/attachment/tmpurl");
    public static final OpenApiMethods METHOD_CALENDAR_PARSE_ICS = new OpenApiMethods(OpenApiDomainType.API.typeValue, "/v3/calendar/parseics");
    public static final OpenApiMethods METHOD_CALENDAR_SCHEDULES = new OpenApiMethods(10000, "/api/calendar/schedules");
    public static final OpenApiMethods METHOD_EMAIL_INFOS = new OpenApiMethods(10000, "/api/email/infos");
    /**
     * Template path: copyOnFormatMethod fills the %s, e.g. copyOnFormatMethod("42") gives
     * /api/mails/42/createreply on both paths. The constant's own paths keep the literal %s.
     */
    public static final OpenApiMethods METHOD_MAIL_CREATE_REPLY = new OpenApiMethods(10000, "/api/mails/%s/createreply");
    public static final OpenApiMethods METHOD_MAIL_CREATE_REPLY_ALL = new OpenApiMethods(10000, "/api/mails/%s/createreplyall");
    public static final OpenApiMethods METHOD_REPORT_FISHING_MAIL = new OpenApiMethods(OpenApiDomainType.API.typeValue, "/v3/mail/reportfishing");
    public static final OpenApiMethods METHOD_REPORT_SPAM_MAIL = new OpenApiMethods(OpenApiDomainType.API.typeValue, "/v3/mail/reportspam");
    public static final OpenApiMethods METHOD_MAIL_READ_LIST = new OpenApiMethods(OpenApiDomainType.API.typeValue, "/v3/mail/readlist");
    public static final OpenApiMethods METHOD_MAIL_STABLE_ID = new OpenApiMethods(OpenApiDomainType.API.typeValue, "/v3/mail/stableid");
    public static final OpenApiMethods METHOD_CONFIG_FEATURE = new OpenApiMethods(OpenApiDomainType.API.typeValue, "/v3/config/feature");
    public static final OpenApiMethods METHOD_USER_SETTINGS_GET = new OpenApiMethods(10000, "/api/user/settings/get");
    public static final OpenApiMethods METHOD_USER_SETTINGS_UPDATE = new OpenApiMethods(10000, "/api/user/settings/update");
    public static final OpenApiMethods METHOD_TRANSLATE = new OpenApiMethods(10000, "/api/translate");
    public static final OpenApiMethods METHOD_DETECT_LANGUAGE = new OpenApiMethods(10000, "/api/translate/detect");
    public static final OpenApiMethods METHOD_SUPPORT_LANGUAGES = new OpenApiMethods(10000, "/api/translate/languages");
    public static final OpenApiMethods METHOD_EXPORT_ACCOUNT_INFO = new OpenApiMethods(10000, "/api/account/export");
    public static final OpenApiMethods METHOD_LOGIN_HISTORY = new OpenApiMethods(10000, "/api/account/loginhistory");
    public static final OpenApiMethods METHOD_GATEWAY_BATCH_REQUEST = new OpenApiMethods(10000, "/api/batch");
    public static final OpenApiMethods METHOD_CHECK_ACCESS = new OpenApiMethods(10000, "/api/access/check");
    /**
     * One placeholder, for the segment after /api/audit/.
     */
    public static final OpenApiMethods METHOD_EXPORT_AUDIT_EML = new OpenApiMethods(10000, "/api/audit/%s/exporteml");
    public static final OpenApiMethods METHOD_INVISIBLE_WATER_MARK = new OpenApiMethods(10000, "/api/watermark/invisible");
    public static final OpenApiMethods METHOD_REPORT_VISIT = new OpenApiMethods(10000, "/api/visit/report");
    public static final OpenApiMethods METHOD_REPORT_VISIT_URL = new OpenApiMethods(10000, "/api/visit/reporturl");
    public static final OpenApiMethods METHOD_SAFE_URL_VALIDATE = new OpenApiMethods(10000, "/api/url/validate");
    /**
     * One placeholder, for the scope segment between /api/scope/ and /switch.
     */
    public static final OpenApiMethods METHOD_SWITCH_SCOPE = new OpenApiMethods(10000, "/api/scope/%s/switch");
    public static final OpenApiMethods METHOD_GET_FEATURE_LIST = new OpenApiMethods(10000, "/api/feature/list");
    public static final OpenApiMethods METHOD_GET_SERVER_GRAY_KEYS = new OpenApiMethods(10000, "/api/gray/keys");
    public static final OpenApiMethods METHOD_GET_NPS_CONFIG_INFO = new OpenApiMethods(10000, "/api/nps/config");
    public static final OpenApiMethods METHOD_SUBMIT_NPS_CONFIG_INFO = new OpenApiMethods(10000, "/api/nps/submit");
    public static final OpenApiMethods METHOD_GET_TOPT_SECRET_KEY = new OpenApiMethods(10000, "/api/totp/secretkey");
    /**
     * S/MIME templates take one to three arguments in order; this one needs two, e.g.
     * copyOnFormatMethod("a", "b") gives /api/smime/a/accounts/b/setting. Passing fewer throws
     * MissingFormatArgumentException, and extra arguments are ignored.
     */
    public static final OpenApiMethods METHOD_SMIME_ACCOUNT_SETTING = new OpenApiMethods(10000, "/api/smime/%s/accounts/%s/setting");
    public static final OpenApiMethods METHOD_SMIME_CERT_TMP_SAVE = new OpenApiMethods(10000, "/api/smime/%s/cert/tmpsave");
    public static final OpenApiMethods METHOD_SMIME_DECRYPT_MAIL = new OpenApiMethods(10000, "/api/smime/%s/mails/%s/decrypt");
    public static final OpenApiMethods METHOD_SMIME_GET_CERT_LIST = new OpenApiMethods(10000, "/api/smime/%s/accounts/%s/certs");
    /**
     * The one S/MIME entry without placeholders; copyOnFormatMethod on it returns a copy with the
     * same paths.
     */
    public static final OpenApiMethods METHOD_SMIME_OBTAIN_CONTACTS_CERTS = new OpenApiMethods(10000, "/api/smime/contactcerts");
    /**
     * Three placeholders, filled in order; e.g. arguments x, y and z give
     * /api/smime/x/accounts/y/certs/z.
     */
    public static final OpenApiMethods METHOD_SMIME_REMOVE_CERT = new OpenApiMethods(10000, "/api/smime/%s/accounts/%s/certs/%s");
    public static final OpenApiMethods METHOD_SMIME_SAVE_CERT = new OpenApiMethods(10000, "/api/smime/%s/accounts/%s/certs/save");
    public static final OpenApiMethods METHOD_SMIME_UPLOAD_CERT = new OpenApiMethods(10000, "/api/smime/%s/cert/upload");
    /**
     * Three placeholders, the same shape as the remove path above with a /detail suffix.
     */
    public static final OpenApiMethods METHOD_SMIME_VIEW_CERT_DETAIL = new OpenApiMethods(10000, "/api/smime/%s/accounts/%s/certs/%s/detail");

    /**
     * Single-path form: passes methodName as both default and lwp path, so copyOnFormatMethod
     * later formats the same template twice.
     */
    public OpenApiMethods(int domainType, String methodName) {
        this(domainType, methodName, methodName);
    }

    /**
     * Stores the three values as given; a null lwpMethodName is kept, and copyOnFormatMethod then
     * leaves it null in the copy.
     */
    public OpenApiMethods(int domainType, String methodName, String lwpMethodName) {
        this.domainType = domainType;
        this.defaultMethodName = methodName;
        this.lwpMethodName = lwpMethodName;
    }

    /**
     * Public and not final, so any code holding a shared constant can reassign these fields
     * directly, and the change is seen by every user of that constant.
     */
    public int domainType;
    /**
     * copyOnFormatMethod formats this path unconditionally, so it must not be null when that
     * method runs.
     */
    public String defaultMethodName;
    /**
     * May be null; copyOnFormatMethod checks for that before formatting.
     */
    public String lwpMethodName;
    
    /**
     * Constants are single shared instances, so this changes the lwp path for every caller in
     * the process until it is set again. defaultMethodName is not touched.
     */
    public void setLwpMethodName(final String lwpMethodName) {
    	this.lwpMethodName = lwpMethodName;
    }

    public int getDomainType() {
        return domainType;
    }

    /**
     * No getter exists for lwpMethodName; callers read the public field.
     */
    public String getDefaultMethodName() {
        return defaultMethodName;
    }

    /**
     * The call with the %s parts of its paths filled in order, e.g. the account and mail of a
     * gateway path; the constant itself is left as it is.
     */
    public OpenApiMethods copyOnFormatMethod(Object... args) {
        // String.format runs on each path with the same arguments, so the placeholders of both
        // paths must line up; e.g. METHOD_SWITCH_SCOPE.copyOnFormatMethod("7") gives
        // /api/scope/7/switch for both. The copy keeps domainType but has its own fields, so
        // setLwpMethodName on it leaves the constant unchanged.
        return new OpenApiMethods(domainType, String.format(defaultMethodName, args),
                lwpMethodName == null ? null : String.format(lwpMethodName, args));
    }
}
