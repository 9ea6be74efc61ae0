/*
 * Collects the column names, MIME item types and integer type codes for each kind of contact data
 * row. Most are aliases of the platform's ContactsContract.CommonDataKinds constants, with a few
 * numbers and kinds of its own. Kinds that carry labels have two static lookups:
 * getTypeContractOpenApi turns a case-sensitive string key into a type or protocol code, and
 * getTypeLabelResource turns such a code into a fixed display string held in Constant. Going from
 * a key to a label means chaining the two, so the codes one returns must be ones the other
 * handles. Nothing here keeps state; every member is a static constant or a static function of its
 * arguments.
 */
package com.alibaba.alimei.sdk.db.contact;

import android.content.Context;
import android.provider.ContactsContract;

/**
 * Acts only as a namespace: it has no fields or methods of its own, and everything lives in the
 * nested classes and the interface.
 */
public class MimeTypeContract {

    /**
     * Fixed label strings returned by the getTypeLabelResource methods. They are plain literals,
     * not Android string resources, so they do not follow the device locale. The date, IM and
     * organization fallbacks hold equal text, so a label alone cannot tell which kind it came
     * from.
     */
    public static class Constant {
        public static final String local_calendar_account_display_name = "My calendar";

        /**
         * Returned by StructuredPostal.getTypeLabelResource, with the custom entry as the fallback
         * for every unlisted code.
         */
        public static final String contact_mime_address_home = "家庭住址";
        public static final String contact_mime_address_work = "工作地址";
        public static final String contact_mime_address_custom = "其他地址";

        /**
         * Returned by Date.getTypeLabelResource; codes other than anniversary and birthday get
         * contact_mime_date_custom.
         */
        public static final String contact_mime_date_anniversary = "纪念日";
        public static final String contact_mime_date_birthday = "生日";
        public static final String contact_mime_date_custom = "其他";

        /**
         * Returned by Phone.getTypeLabelResource; the extension code uses an inline literal
         * instead of an entry here.
         */
        public static final String contact_mime_phone_home = "家庭电话";
        public static final String contact_mime_phone_mobile = "手机号码";
        public static final String contact_mime_phone_work = "工作电话";
        public static final String contact_mime_phone_workfax = "公司传真";
        public static final String contact_mime_phone_custom = "其他电话";

        /**
         * Shared by Im and Community: Im returns the qq, wangwang, laiwang and weibo entries,
         * Community the weibo, qqweibo, renren and kaixin ones, and both fall back to
         * contact_mime_im_custom.
         */
        public static final String contact_mime_im_msn = "MSN";
        public static final String contact_mime_im_yahoo = "雅虎";
        public static final String contact_mime_im_qq = "QQ";
        public static final String contact_mime_im_wangwang = "旺旺";
        public static final String contact_mime_im_laiwang = "来往";
        public static final String contact_mime_im_weibo = "新浪微博";
        public static final String contact_mime_im_qqweibo = "腾讯微博";
        public static final String contact_mime_im_renren = "人人网";
        public static final String contact_mime_im_kaixin = "开心网";
        public static final String contact_mime_im_custom = "其他";

        /**
         * Returned by Organization.getTypeLabelResource for its own codes 3 to 5, with the custom
         * entry for everything else.
         */
        public static final String contact_mime_org_company = "公司名称";
        public static final String contact_mime_org_department = "部门";
        public static final String contact_mime_org_title = "职位";
        public static final String contact_mime_org_custom = "其他";

        public static final String contact_mime_email_home = "家庭邮箱";
        public static final String contact_mime_email_work = "工作邮箱";
        /**
         * Returned for Email.TYPE_OTHER, so the platform's other email type gets this label rather
         * than contact_mime_email_custom.
         */
        public static final String contact_mime_email_copy = "备份邮箱";
        public static final String contact_mime_email_mobile = "移动邮箱";
        public static final String contact_mime_email_custom = "其他邮箱";

        /**
         * Returned by Website.getTypeLabelResource; only blog, homepage and work codes pick a
         * specific entry.
         */
        public static final String contact_mime_website_homepage = "个人主页";
        public static final String contact_mime_website_blog = "博客";
        public static final String contact_mime_website_work = "工作网址";
        public static final String contact_mime_website_custom = "其他网址";
    }


    /**
     * Generic Data row columns. Kinds that implement this interface inherit DATA, TYPE and LABEL,
     * so one query shape can read the value, its integer type code and its free-text label for
     * each such kind.
     */
    public interface CommonColumns {
        /**
         * The data for the contact method.
         * <P>
         * Type: TEXT
         * </P>
         */
        public static final String DATA = "data1";
        /**
         * The type of data, for example Home or Work.
         * <P>
         * Type: INTEGER
         * </P>
         */
        public static final String TYPE = "data2";
        /**
         * The user defined label for the contact method.
         * <P>
         * Type: TEXT
         * </P>
         */
        public static final String LABEL = "data3";
    }

    /**
     * A data kind representing email addresses of the contact.
     */
    public static final class Email implements CommonColumns {

        /**
         * Aliased from the platform, so rows tagged with it are the same email kind the system
         * contacts provider uses.
         */
        public static final String CONTENT_ITEM_TYPE = ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE;

        /**
         * The display name for the email address.
         * <P>
         * Type: TEXT
         * </P>
         */
        public static final String DISPLAY_NAME = ContactsContract.CommonDataKinds.Email.DISPLAY_NAME;

        /**
         * The e-mail address.
         * <P>
         * Type: TEXT
         * </P>
         */
        public static final String ADDRESS = ContactsContract.CommonDataKinds.Email.ADDRESS;

        /**
         * The type of the e-mail address.
         */
        public static final int TYPE_HOME = ContactsContract.CommonDataKinds.Email.TYPE_HOME;

        /**
         * These aliases of platform compile-time constants are themselves constant expressions,
         * which is what lets getTypeLabelResource use them as switch cases; their values must stay
         * distinct for that switch to compile.
         */
        public static final int TYPE_WORK = ContactsContract.CommonDataKinds.Email.TYPE_WORK;

        public static final int TYPE_OTHER = ContactsContract.CommonDataKinds.Email.TYPE_OTHER;

        public static final int TYPE_MOBILE = ContactsContract.CommonDataKinds.Email.TYPE_MOBILE;

        /**
         * Private so the class is never instantiated; it only holds statics.
         */
        private Email() {
        }

        /**
         * Maps a stored TYPE code to an email label by switch. Any unlisted code, such as the
         * platform custom type or a negative value, falls to contact_mime_email_custom. Example:
         * getTypeContractOpenApi with key "x" yields TYPE_OTHER, and passing that here gives
         * contact_mime_email_copy, not the custom label.
         */
        public static final String getTypeLabelResource(int type, Context context) {
            switch (type) {
                case TYPE_HOME: {
                    return Constant.contact_mime_email_home;
                }
                case TYPE_WORK: {
                    return Constant.contact_mime_email_work;
                }
                case TYPE_OTHER: {
                    return Constant.contact_mime_email_copy;
                }
                case TYPE_MOBILE: {
                    return Constant.contact_mime_email_mobile;
                }
                default: {
                    return Constant.contact_mime_email_custom;
                }
            }
        }

        /**
         * Compares the key with equals, so matching is exact and case-sensitive and a null key
         * throws NullPointerException. "workEmail" and "homeEmail" map to work and home; any other
         * key maps to TYPE_OTHER, so no key produces TYPE_MOBILE.
         */
        public static final int getTypeContractOpenApi(String mimeType) {
            if (mimeType.equals("workEmail")) {
                return TYPE_WORK;
            } else if (mimeType.equals("homeEmail")) {
                return TYPE_HOME;
            } else {
                return TYPE_OTHER;
            }
        }

    }

    /**
     * A data kind representing an IM address.
     */
    public static final class Im implements CommonColumns {

        /**
         * Aliased platform item type for IM rows; the protocol code lives in the PROTOCOL column,
         * apart from the inherited TYPE column.
         */
        public static final String CONTENT_ITEM_TYPE = ContactsContract.CommonDataKinds.Im.CONTENT_ITEM_TYPE;

        /**
         * The type of the IM.
         */
        public static final int TYPE_HOME = ContactsContract.CommonDataKinds.Im.TYPE_HOME;

        public static final int TYPE_WOKR = ContactsContract.CommonDataKinds.Im.TYPE_WORK;

        public static final int TYPE_OTHER = ContactsContract.CommonDataKinds.Email.TYPE_OTHER;

        /**
         * The predefined IM protocol types, stored in the PROTOCOL column.
         * PROTOCOL_CUSTOM means the protocol name is in CUSTOM_PROTOCOL.
         */
        public static final int PROTOCOL_CUSTOM = ContactsContract.CommonDataKinds.Im.PROTOCOL_CUSTOM;

        /**
         * Platform protocol codes; as constant expressions they can serve as switch cases below.
         */
        public static final int PROTOCOL_AIM = ContactsContract.CommonDataKinds.Im.PROTOCOL_AIM;

        public static final int PROTOCOL_MSN = ContactsContract.CommonDataKinds.Im.PROTOCOL_MSN;

        public static final int PROTOCOL_YAHOO = ContactsContract.CommonDataKinds.Im.PROTOCOL_YAHOO;

        public static final int PROTOCOL_SKYPE = ContactsContract.CommonDataKinds.Im.PROTOCOL_SKYPE;

        public static final int PROTOCOL_QQ = ContactsContract.CommonDataKinds.Im.PROTOCOL_QQ;

        public static final int PROTOCOL_GOOGLE_TALK = ContactsContract.CommonDataKinds.Im.PROTOCOL_GOOGLE_TALK;

        public static final int PROTOCOL_ICQ = ContactsContract.CommonDataKinds.Im.PROTOCOL_ICQ;

        public static final int PROTOCOL_JABBER = ContactsContract.CommonDataKinds.Im.PROTOCOL_JABBER;

        public static final int PROTOCOL_NETMEETING = ContactsContract.CommonDataKinds.Im.PROTOCOL_NETMEETING;

        /**
         * Own protocol codes kept as literals beside the platform ones, with LAIWANG at 9 and
         * WANGWANG at 10. They must not equal each other or PROTOCOL_QQ, since all four are cases
         * in one switch and a duplicate would not compile.
         */
        public static final int PROTOCOL_WANGWANG = 10;

        public static final int PROTOCOL_LAIWANG = 9;

        public static final int PROTOCOL_WEIBO = 11;

        /**
         * The name of the IM protocol when PROTOCOL is PROTOCOL_CUSTOM.
         *
         * <P>
         * Type: TEXT
         * </P>
         */
        public static final String CUSTOM_PROTOCOL = ContactsContract.CommonDataKinds.Im.CUSTOM_PROTOCOL;

        /**
         * The IM protocol type.
         *
         * <P>
         * Type: INTEGER
         * </P>
         */
        public static final String PROTOCOL = ContactsContract.CommonDataKinds.Im.PROTOCOL;

        /**
         * Private so the class is never instantiated.
         */
        private Im() {
        }

        /**
         * Expects a PROTOCOL value rather than a TYPE value. Only four protocols have labels, and
         * all others go to contact_mime_im_custom. Example: key "imMsn" gives PROTOCOL_MSN, which
         * has no case here, so it is labeled contact_mime_im_custom.
         */
        public static final String getTypeLabelResource(int type, Context context) {
            switch (type) {
                case PROTOCOL_QQ:{
                    return Constant.contact_mime_im_qq;
                }
                case PROTOCOL_WANGWANG:{
                    return Constant.contact_mime_im_wangwang;
                }
                case PROTOCOL_LAIWANG:{
                    return Constant.contact_mime_im_laiwang;
                }
                case PROTOCOL_WEIBO:{
                    return Constant.contact_mime_im_weibo;
                }
                default:
                    return Constant.contact_mime_im_custom;
            }
        }

        /**
         * Maps an exact key to a PROTOCOL code and throws NullPointerException on a null key. Any
         * unknown key returns -1, the platform's PROTOCOL_CUSTOM value, so it reads as a custom
         * protocol whose name would go in CUSTOM_PROTOCOL.
         */
        public static final int getTypeContractOpenApi(String mimeType) {
            if (mimeType.equals("imQQ")) {
                return PROTOCOL_QQ;
            } else if (mimeType.equals("imMsn")) {
                return PROTOCOL_MSN;
            } else if (mimeType.equals("imWangWang")) {
                return PROTOCOL_WANGWANG;
            } else if (mimeType.equals("imYahoo")) {
                return PROTOCOL_YAHOO;
            } else {
                return -1;
            }
        }
    }

    /**
     * A data kind representing an organization.
     */
    public static final class Organization implements CommonColumns {

        /**
         * Aliased platform item type for organization rows.
         */
        public static final String CONTENT_ITEM_TYPE = ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE;

        /**
         * The company as the user entered it.
         * <P>
         * Type: TEXT
         * </P>
         */
        public static final String COMPANY = ContactsContract.CommonDataKinds.Organization.COMPANY;

        /**
         * The position title at this company as the user entered it.
         * <P>
         * Type: TEXT
         * </P>
         */
        public static final String TITLE = ContactsContract.CommonDataKinds.Organization.TITLE;

        /**
         * The department at this company as the user entered it.
         * <P>
         * Type: TEXT
         * </P>
         */
        public static final String DEPARTMENT = ContactsContract.CommonDataKinds.Organization.DEPARTMENT;

        /**
         * The description of the employee's relationship to the company, freeform. Examples:
         * 'Manager', 'Contractor', 'Executive', etc.
         * <P>
         * Type: TEXT
         * </P>
         */
        public static final String JOB_DESCRIPTION =
                ContactsContract.CommonDataKinds.Organization.JOB_DESCRIPTION;

        /**
         * The type of the organization.
         */
        public static final int TYPE_WORK = ContactsContract.CommonDataKinds.Organization.TYPE_WORK;

        /**
         * TYPE_WORK and TYPE_OTHER have no case in getTypeLabelResource, so both get
         * contact_mime_org_custom.
         */
        public static final int TYPE_OTHER = ContactsContract.CommonDataKinds.Organization.TYPE_OTHER;

        /**
         * Own codes 3 to 5, chosen beside the platform's work and other codes;
         * getTypeContractOpenApi produces them from the keys "companyName", "department" and
         * "title".
         */
        public static final int TYPE_COMPANY = 3;

        public static final int TYPE_DEPARTMENT = 4;

        public static final int TYPE_TITLE = 5;

        /**
         * Private so the class is never instantiated.
         */
        private Organization() {
        }

        /**
         * Returns a label only for the three own codes. Example: TYPE_DEPARTMENT (4) returns
         * contact_mime_org_department, while the platform TYPE_WORK returns
         * contact_mime_org_custom.
         */
        public static final String getTypeLabelResource(int type, Context context) {
            switch (type) {
                case TYPE_COMPANY: {
                    return Constant.contact_mime_org_company;
                }
                case TYPE_DEPARTMENT: {
                    return Constant.contact_mime_org_department;
                }
                case TYPE_TITLE: {
                    return Constant.contact_mime_org_title;
                }
                default: {
                    return Constant.contact_mime_org_custom;
                }
            }
        }

        /**
         * Exact, case-sensitive match; a null key throws NullPointerException, and any unknown key
         * falls back to TYPE_OTHER.
         */
        public static final int getTypeContractOpenApi(String mimeType) {
            if (mimeType.equals("companyName")) {
                return TYPE_COMPANY;
            } else if (mimeType.equals("department")) {
                return TYPE_DEPARTMENT;
            } else if (mimeType.equals("title")) {
                return TYPE_TITLE;
            } else {
                return TYPE_OTHER;
            }
        }

    }

    /**
     * A data kind representing a nickname.
     */
    public static final class Nickname implements CommonColumns {

        /**
         * Aliased platform item type for nickname rows; this kind has no label or key lookups.
         */
        public static final String CONTENT_ITEM_TYPE = ContactsContract.CommonDataKinds.Nickname.CONTENT_ITEM_TYPE;

        /**
         * The actual nickname value.
         * <P>
         * Type: TEXT
         * </P>
         */
        public static final String NAME = ContactsContract.CommonDataKinds.Nickname.NAME;

        /**
         * The type of nickname.
         */
        public static final int TYPE_DEFAULT = ContactsContract.CommonDataKinds.Nickname.TYPE_DEFAULT;

        public static final int TYPE_OTHER_NAME =
                ContactsContract.CommonDataKinds.Nickname.TYPE_OTHER_NAME;

        public static final int TYPE_MAIDEN_NAME =
                ContactsContract.CommonDataKinds.Nickname.TYPE_MAIDEN_NAME;

        private Nickname() {
        }

    }

    /**
     * A data kind representing the contact's proper name.
     */
    public final static class StructuredName {
        /**
         * Does not implement CommonColumns, so name rows are addressed only through the columns
         * declared here.
         */
        public static final String CONTENT_ITEM_TYPE = ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE;

        public static final String DISPLAY_NAME = ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME;

        public static final String GIVEN_NAME = ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME;

        public static final String FAMILY_NAME = ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME;

        /**
         * Names the raw data5 column directly instead of through a platform constant, so it reads
         * whatever that generic column holds in a structured-name row.
         */
        public static final String PINGYIN = "data5";

        /**
         * Private so the class is never instantiated.
         */
        private StructuredName() {
        }
    }

    /**
     * A data kind representing communication in a social network.
     */
    public static final class Community implements CommonColumns {

        /**
         * A MIME item type of this code's own, not a platform kind, so these rows mean nothing to
         * readers that do not know this string.
         */
        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/community";

        /**
         * Own codes 1 to 4 stored in the TYPE column; the same numbers mean other things in other
         * kinds, so they are only meaningful in rows tagged with this item type.
         */
        public static final int TYPE_XINLANGWEIBO = 1;

        public static final int TYPE_TENGXUNWEIBO = 2;

        public static final int TYPE_RENREN = 3;

        public static final int TYPE_KAIXIN = 4;

        /**
         * Equal to what getTypeContractOpenApi returns for an unknown key; it has no case in
         * getTypeLabelResource, so it is labeled contact_mime_im_custom.
         */
        public static final int PROTOCOL_CUSTOM = -1;

        private Community() {
        }

        /**
         * Switches on the own codes 1 to 4. Example: TYPE_TENGXUNWEIBO (2) returns
         * contact_mime_im_qqweibo, and 0 or -1 returns contact_mime_im_custom.
         */
        public static final String getTypeLabelResource(int type, Context context) {
            switch (type) {
                case TYPE_XINLANGWEIBO: {
                    return Constant.contact_mime_im_weibo;
                }
                case TYPE_TENGXUNWEIBO: {
                    return Constant.contact_mime_im_qqweibo;
                }
                case TYPE_RENREN: {
                    return Constant.contact_mime_im_renren;
                }
                case TYPE_KAIXIN: {
                    return Constant.contact_mime_im_kaixin;
                }
                default: {
                    return Constant.contact_mime_im_custom;
                }
            }
        }

        /**
         * Exact, case-sensitive match that throws NullPointerException on a null key; any unknown
         * key returns -1, the same value as PROTOCOL_CUSTOM.
         */
        public static final int getTypeContractOpenApi(String mimeType) {
            if (mimeType.equals("xinlangweibo")) {
                return TYPE_XINLANGWEIBO;
            } else if (mimeType.equals("tengxunweibo")) {
                return TYPE_TENGXUNWEIBO;
            } else if (mimeType.equals("renren")) {
                return TYPE_RENREN;
            } else if (mimeType.equals("kaixin")) {
                return TYPE_KAIXIN;
            } else {
                return -1;
            }
        }

    }

    /**
     * A data kind representing a phone number.
     */
    public final static class Phone implements CommonColumns {

        /**
         * Aliased platform item type for phone rows.
         */
        public static final String CONTENT_ITEM_TYPE = ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE;

        public static final String NUMBER = ContactsContract.CommonDataKinds.Phone.NUMBER;

        /**
         * Platform column for the normalized form of the number, kept beside the NUMBER column as
         * entered.
         */
        public static final String NORMALIZED_NUMBER =
                ContactsContract.CommonDataKinds.Phone.NORMALIZED_NUMBER;

        /**
         * Platform phone type codes; as constant expressions they can be switch cases in
         * getTypeLabelResource.
         */
        public static final int TYPE_HOME = ContactsContract.CommonDataKinds.Phone.TYPE_HOME;

        public static final int TYPE_MOBILE = ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE;

        public static final int TYPE_WORK = ContactsContract.CommonDataKinds.Phone.TYPE_WORK;

        public static final int TYPE_FAX_WORK = ContactsContract.CommonDataKinds.Phone.TYPE_FAX_WORK;

        public static final int TYPE_FAX_HOME = ContactsContract.CommonDataKinds.Phone.TYPE_FAX_HOME;

        public static final int TYPE_PAGER = ContactsContract.CommonDataKinds.Phone.TYPE_PAGER;

        public static final int TYPE_OTHER = ContactsContract.CommonDataKinds.Phone.TYPE_OTHER;

        public static final int TYPE_CALLBACK = ContactsContract.CommonDataKinds.Phone.TYPE_CALLBACK;

        public static final int TYPE_CAR = ContactsContract.CommonDataKinds.Phone.TYPE_CAR;

        public static final int TYPE_COMPANY_MAIN = ContactsContract.CommonDataKinds.Phone.TYPE_COMPANY_MAIN;

        public static final int TYPE_ISDN = ContactsContract.CommonDataKinds.Phone.TYPE_ISDN;

        public static final int TYPE_MAIN = ContactsContract.CommonDataKinds.Phone.TYPE_MAIN;

        public static final int TYPE_OTHER_FAX = ContactsContract.CommonDataKinds.Phone.TYPE_OTHER_FAX;

        public static final int TYPE_RADIO = ContactsContract.CommonDataKinds.Phone.TYPE_RADIO;

        public static final int TYPE_TELEX = ContactsContract.CommonDataKinds.Phone.TYPE_TELEX;

        public static final int TYPE_TTY_TDD = ContactsContract.CommonDataKinds.Phone.TYPE_TTY_TDD;

        public static final int TYPE_WORK_MOBILE = ContactsContract.CommonDataKinds.Phone.TYPE_WORK_MOBILE;

        public static final int TYPE_WORK_PAGER = ContactsContract.CommonDataKinds.Phone.TYPE_WORK_PAGER;

        public static final int TYPE_ASSISTANT = ContactsContract.CommonDataKinds.Phone.TYPE_ASSISTANT;

        public static final int TYPE_MMS = ContactsContract.CommonDataKinds.Phone.TYPE_MMS;

        /**
         * An own code set as a literal; it must differ from every other case in the switch below,
         * or that switch will not compile.
         */
        public static final int TYPE_EXT_PHONE = 21;

        /**
         * Only five codes get specific labels. The extension code returns an inline literal rather
         * than a Constant field, and every other code, TYPE_OTHER included, gets
         * contact_mime_phone_custom.
         */
        public static final String getTypeLabelResource(int type, Context context) {
            switch (type) {
                case TYPE_HOME: {
                    return Constant.contact_mime_phone_home;
                }
                case TYPE_MOBILE: {
                    return Constant.contact_mime_phone_mobile;
                }
                case TYPE_WORK: {
                    return Constant.contact_mime_phone_work;
                }
                case TYPE_FAX_WORK: {
                    return Constant.contact_mime_phone_workfax;
                }
                case TYPE_EXT_PHONE:{
                    return "分机";
                }
                default:
                    return Constant.contact_mime_phone_custom;
            }
        }

        /**
         * Exact, case-sensitive match, so "bussinessFax" must be spelled as written, and a null
         * key throws NullPointerException. Example: "mobile" gives TYPE_MOBILE, then
         * contact_mime_phone_mobile; "fax" gives TYPE_OTHER, then contact_mime_phone_custom.
         */
        public static final int getTypeContractOpenApi(String mimeType) {
            if (mimeType.equals("mobile")) {
                return TYPE_MOBILE;
            } else if (mimeType.equals("homePhone")) {
                return TYPE_HOME;
            } else if (mimeType.equals("workPhone")) {
                return TYPE_WORK;
            } else if (mimeType.equals("bussinessFax")) {
                return TYPE_FAX_WORK;
            } else {
                return TYPE_OTHER;
            }
        }

    }

    /**
     * A data kind representing a website related to the contact.
     */
    public final static class Website implements CommonColumns {
        /**
         * Aliased platform item type for website rows.
         */
        public static final String CONTENT_ITEM_TYPE = ContactsContract.CommonDataKinds.Website.CONTENT_ITEM_TYPE;

        public static final String URL = ContactsContract.CommonDataKinds.Website.URL;

        public static final int TYPE_HOMEPAGE = ContactsContract.CommonDataKinds.Website.TYPE_HOMEPAGE;

        public static final int TYPE_BLOG = ContactsContract.CommonDataKinds.Website.TYPE_BLOG;

        public static final int TYPE_FTP = ContactsContract.CommonDataKinds.Website.TYPE_FTP;

        public static final int TYPE_HOME = ContactsContract.CommonDataKinds.Website.TYPE_HOME;

        public static final int TYPE_OTHER = ContactsContract.CommonDataKinds.Website.TYPE_OTHER;

        public static final int TYPE_PROFILE = ContactsContract.CommonDataKinds.Website.TYPE_PROFILE;

        public static final int TYPE_WORK = ContactsContract.CommonDataKinds.Website.TYPE_WORK;

        /**
         * Blog, homepage and work codes get specific labels; FTP, home, profile and other all fall
         * to contact_mime_website_custom.
         */
        public static final String getTypeLabelResource(int type, Context context) {
            switch (type) {
                case TYPE_BLOG: {
                    return Constant.contact_mime_website_blog;
                }
                case TYPE_HOMEPAGE: {
                    return Constant.contact_mime_website_homepage;
                }
                case TYPE_WORK: {
                    return Constant.contact_mime_website_work;
                }
                default:
                    return Constant.contact_mime_website_custom;
            }
        }

        /**
         * Only "homepage" is recognized. Every other key, and so every other code this method
         * yields, is TYPE_OTHER, which means the blog and work labels are never reached through a
         * key.
         */
        public static final int getTypeContractOpenApi(String mimeType) {
            if (mimeType.equals("homepage")) {
                return TYPE_HOMEPAGE;
            } else {
                return TYPE_OTHER;
            }
        }

    }

    /**
     * A data kind representing a SIP address for the contact.
     */
    public final static class SipAddress implements CommonColumns {

        /**
         * Aliased platform item type for SIP address rows; this kind has no label or key lookups.
         */
        public static final String CONTENT_ITEM_TYPE = ContactsContract.CommonDataKinds.SipAddress.CONTENT_ITEM_TYPE;

        public static final String SIP_ADDRESS = ContactsContract.CommonDataKinds.SipAddress.SIP_ADDRESS;

        public static final int TYPE_HOME = ContactsContract.CommonDataKinds.SipAddress.TYPE_HOME;

        public static final int TYPE_WORK = ContactsContract.CommonDataKinds.SipAddress.TYPE_WORK;

        public static final int TYPE_OTHER = ContactsContract.CommonDataKinds.SipAddress.TYPE_OTHER;

        private SipAddress() {
        }

    }

    /**
     * A data kind representing a postal address for the contact.
     */
    public final static class StructuredPostal implements CommonColumns {

        /**
         * Aliased platform item type for postal address rows.
         */
        public static final String CONTENT_ITEM_TYPE = ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE;

        public static final int TYPE_HOME = ContactsContract.CommonDataKinds.StructuredPostal.TYPE_HOME;

        public static final int TYPE_WOKR = ContactsContract.CommonDataKinds.StructuredPostal.TYPE_WORK;

        public static final int TYPE_OTHER = ContactsContract.CommonDataKinds.StructuredPostal.TYPE_OTHER;

        /**
         * Private so the class is never instantiated.
         */
        private StructuredPostal() {
        }

        /**
         * Home and work codes get specific labels, and any other code, TYPE_OTHER included, gets
         * contact_mime_address_custom.
         */
        public static final String getTypeLabelResource(int type, Context context) {
            switch (type) {
                case TYPE_HOME: {
                    return Constant.contact_mime_address_home;
                }
                case TYPE_WOKR: {
                    return Constant.contact_mime_address_work;
                }
                default:
                    return Constant.contact_mime_address_custom;
            }
        }

        /**
         * Exact, case-sensitive match; a null key throws NullPointerException. Example:
         * "bussinessAddress" gives TYPE_WOKR, and then contact_mime_address_work.
         */
        public static final int getTypeContractOpenApi(String mimeType) {
            if (mimeType.equals("homeAddress")) {
                return TYPE_HOME;
            } else if (mimeType.equals("bussinessAddress")) {
                return TYPE_WOKR;
            } else {
                return TYPE_OTHER;
            }
        }

    }

    /**
     * A data kind representing a date related to the contact.
     */
    public final static class Date implements CommonColumns {

        /**
         * A MIME item type of this code's own, not a platform kind.
         */
        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/date";

        /**
         * Own codes stored in the TYPE column; they are distinct from each other, as the switch in
         * getTypeLabelResource requires.
         */
        public static final int TYPE_BIRTHDAY = 1;

        public static final int TYPE_ANNIVERSARY = 2;

        private Date() {
        }

        /**
         * Unlisted codes break out of the switch and reach the single return after it, which
         * yields contact_mime_date_custom.
         */
        public static final String getTypeLabelResource(int type, Context context) {
            switch (type) {
                case TYPE_ANNIVERSARY:{
                    return Constant.contact_mime_date_anniversary;
                }
                case TYPE_BIRTHDAY:{
                    return Constant.contact_mime_date_birthday;
                }
                default:
                    break;
            }
            return Constant.contact_mime_date_custom;
        }

        /**
         * Exact, case-sensitive match; a null key throws NullPointerException. Any unknown key
         * also yields TYPE_BIRTHDAY, so no key leads to the custom date label.
         */
        public static final int getTypeContractOpenApi(String mimeType) {
            if (mimeType.equals("birthday")) {
                return TYPE_BIRTHDAY;
            } else if (mimeType.equals("anniversary")) {
                return TYPE_ANNIVERSARY;
            } else {
                return TYPE_BIRTHDAY;
            }
        }

    }

    /**
     * A data kind representing a note for the contact.
     */
    public static final class Note {

        /**
         * Does not implement CommonColumns; a note row is read only through NOTE.
         */
        public static final String CONTENT_ITEM_TYPE = ContactsContract.CommonDataKinds.Note.CONTENT_ITEM_TYPE;

        /**
         * The note text.
         *
         * <P>
         * Type: TEXT
         * </P>
         */
        public static final String NOTE = ContactsContract.CommonDataKinds.Note.NOTE;

        /**
         * Private so the class is never instantiated.
         */
        private Note() {
        }

    }

    /**
     * A data kind representing a photo for the contact.
     */
    public static final class Photo implements CommonColumns {

        /**
         * Aliased platform item type for photo rows; the image bytes go in PHOTO, and a stored
         * file is referred to by PHOTO_FILE_ID.
         */
        public static final String CONTENT_ITEM_TYPE = ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE;

        /**
         * Thumbnail photo of the raw contact. This is the raw bytes of an image
         * that could be inflated using {@link android.graphics.BitmapFactory}.
         * <p>
         * Type: BLOB
         * </p>
         */
        public static final String PHOTO = ContactsContract.CommonDataKinds.Photo.PHOTO;

        /**
         * Identifier of the stored photo file.
         *
         * <P>Type: TEXT</P>
         */
        public static final String PHOTO_FILE_ID = ContactsContract.CommonDataKinds.Photo.PHOTO_FILE_ID;

        private Photo() {
        }

    }

    /**
     * A data kind representing a group membership.
     */
    public static final class GroupMembership {

        /**
         * Does not implement CommonColumns, yet GROUP_DATA names the same raw data2 column that
         * CommonColumns.TYPE names, so in a membership row that column is read under this name.
         */
        public static final String CONTENT_ITEM_TYPE =
                ContactsContract.CommonDataKinds.GroupMembership.CONTENT_ITEM_TYPE;

        /**
         * Row ID. It has to reference a row of the GROUP table.
         */
        public static final String GROUP_ROW_ID =
                ContactsContract.CommonDataKinds.GroupMembership.GROUP_ROW_ID;

        /**
         * Group data.
         * <P>Type: TEXT</P>
         */
        public static final String GROUP_DATA = "data2";

        /**
         * Private so the class is never instantiated.
         */
        private GroupMembership() {
        }

    }
}
