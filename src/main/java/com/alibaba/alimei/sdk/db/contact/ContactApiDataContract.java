package com.alibaba.alimei.sdk.db.contact;

import android.util.SparseArray;

import com.alibaba.alimei.contact.datasource.impl.ContactDatasourceImpl;

/**
 * How a contact's extra fields (phones, addresses, IM accounts, ...) travel to and from the mail
 * server. The server names a field's kind by an integer flag and its type by a word ("home",
 * "mobile", ...); contacts2.db keeps the kind as a mimetypes row id and the type as the
 * MimeTypeContract type code.
 */
public final class ContactApiDataContract {

    private ContactApiDataContract() {
    }

    public static final class ContactExt {

        public static final int FLAG_UNKNOWN = 0;
        public static final int FLAG_PHONE = 1;
        public static final int FLAG_EMAIL = 2;
        public static final int FLAG_ADDRESS = 3;
        public static final int FLAG_IM = 4;
        public static final int FLAG_WEBSITE = 5;
        public static final int FLAG_DATE = 6;
        public static final int FLAG_ORGANIZATION = 7;
        public static final int FLAG_NICKNAME = 8;
        public static final int FLAG_NOTE = 9;
        public static final int FLAG_COMMUNITY = 10;

        /** The API word of a type code no table names. */
        public static final String API_TYPE_OTHER = "other";

        private static final String[] MIME_TYPES = {
                null,
                MimeTypeContract.Phone.CONTENT_ITEM_TYPE,
                MimeTypeContract.Email.CONTENT_ITEM_TYPE,
                MimeTypeContract.StructuredPostal.CONTENT_ITEM_TYPE,
                MimeTypeContract.Im.CONTENT_ITEM_TYPE,
                MimeTypeContract.Website.CONTENT_ITEM_TYPE,
                MimeTypeContract.Date.CONTENT_ITEM_TYPE,
                MimeTypeContract.Organization.CONTENT_ITEM_TYPE,
                MimeTypeContract.Nickname.CONTENT_ITEM_TYPE,
                MimeTypeContract.Note.CONTENT_ITEM_TYPE,
                MimeTypeContract.Community.CONTENT_ITEM_TYPE,
        };

        private static final SparseArray<SparseArray<String>> API_TYPES = new SparseArray<>();

        static {
            types(FLAG_PHONE, MimeTypeContract.Phone.TYPE_HOME, "home", MimeTypeContract.Phone.TYPE_MOBILE, "mobile",
                    MimeTypeContract.Phone.TYPE_WORK, "work", MimeTypeContract.Phone.TYPE_FAX_WORK, "fax",
                    MimeTypeContract.Phone.TYPE_OTHER, API_TYPE_OTHER);
            types(FLAG_EMAIL, MimeTypeContract.Email.TYPE_HOME, "home", MimeTypeContract.Email.TYPE_WORK, "work",
                    MimeTypeContract.Email.TYPE_MOBILE, "mobile", MimeTypeContract.Email.TYPE_OTHER, API_TYPE_OTHER);
            types(FLAG_ADDRESS, MimeTypeContract.StructuredPostal.TYPE_HOME, "home",
                    MimeTypeContract.StructuredPostal.TYPE_WOKR, "work",
                    MimeTypeContract.StructuredPostal.TYPE_OTHER, API_TYPE_OTHER);
            types(FLAG_IM, MimeTypeContract.Im.PROTOCOL_MSN, "msn", MimeTypeContract.Im.PROTOCOL_YAHOO, "yahoo",
                    MimeTypeContract.Im.PROTOCOL_QQ, "qq", MimeTypeContract.Im.PROTOCOL_LAIWANG, "laiwang",
                    MimeTypeContract.Im.PROTOCOL_WANGWANG, "wangwang", MimeTypeContract.Im.PROTOCOL_WEIBO, "weibo",
                    MimeTypeContract.Im.PROTOCOL_CUSTOM, API_TYPE_OTHER);
            types(FLAG_WEBSITE, MimeTypeContract.Website.TYPE_HOMEPAGE, "homepage",
                    MimeTypeContract.Website.TYPE_BLOG, "blog", MimeTypeContract.Website.TYPE_WORK, "work",
                    MimeTypeContract.Website.TYPE_OTHER, API_TYPE_OTHER);
            types(FLAG_DATE, MimeTypeContract.Date.TYPE_BIRTHDAY, "birthday",
                    MimeTypeContract.Date.TYPE_ANNIVERSARY, "anniversary");
            types(FLAG_ORGANIZATION, MimeTypeContract.Organization.TYPE_COMPANY, "company",
                    MimeTypeContract.Organization.TYPE_DEPARTMENT, "department",
                    MimeTypeContract.Organization.TYPE_TITLE, "title");
            types(FLAG_COMMUNITY, MimeTypeContract.Community.TYPE_XINLANGWEIBO, "weibo",
                    MimeTypeContract.Community.TYPE_TENGXUNWEIBO, "qqweibo",
                    MimeTypeContract.Community.TYPE_RENREN, "renren", MimeTypeContract.Community.TYPE_KAIXIN, "kaixin");
        }

        private ContactExt() {
        }

        private static void types(int flag, Object... keysAndNames) {
            SparseArray<String> table = new SparseArray<>();
            for (int i = 0; i < keysAndNames.length; i += 2) {
                table.put((Integer) keysAndNames[i], (String) keysAndNames[i + 1]);
            }
            API_TYPES.put(flag, table);
        }

        /** The API flag of a mime type; FLAG_UNKNOWN for null or a kind the API does not carry. */
        public static int getFlag(String mimeType) {
            if (mimeType != null) {
                for (int flag = 1; flag < MIME_TYPES.length; flag++) {
                    if (mimeType.equals(MIME_TYPES[flag])) {
                        return flag;
                    }
                }
            }
            return FLAG_UNKNOWN;
        }

        /** The API word of a local type code; "other" where the kind names no such code. */
        public static String getApiType(int flag, int key) {
            SparseArray<String> table = API_TYPES.get(flag);
            String name = table == null ? null : table.get(key);
            return name == null ? API_TYPE_OTHER : name;
        }

        /** The local type code of an API word; 0 (custom) where the kind names no such word. */
        public static long getKeyByFlag(int flag, String apiType) {
            SparseArray<String> table = API_TYPES.get(flag);
            if (table != null && apiType != null) {
                for (int i = 0; i < table.size(); i++) {
                    if (apiType.equalsIgnoreCase(table.valueAt(i))) {
                        return table.keyAt(i);
                    }
                }
            }
            return 0;
        }

        /** The contacts2.db mimetypes row id of an API flag (the row is created when missing). */
        public static long getMimeTypeByFlag(int flag) {
            String mimeType = flag > 0 && flag < MIME_TYPES.length ? MIME_TYPES[flag] : null;
            return mimeType == null ? -1L : ContactDatasourceImpl.lookupMimeTypeId(mimeType);
        }
    }
}
