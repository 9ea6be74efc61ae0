/*
 * Turns one Android contact data row into a key/value pair. The constructor first maps the MIME
 * type to a category flag, then uses the row's subtype to pick the output key name within that
 * category. The value is stored unchanged. For example, phone_v2 with Phone.TYPE_MOBILE gives flag
 * 2 and name "mobile". A null or unrecognised MIME type leaves flag at -1 and name null.
 */
package com.alibaba.alimei.contacts.model;

import android.provider.ContactsContract;

public class ContactExtend {
    public String name;
    public String value;
    /**
     * Category code: 1 email, 2 phone, 3 postal address, 4 date, 5 organization, 6 IM, 7
     * community, 8 website, and -1 when no MIME type matched.
     */
    public int flag = -1;

    public ContactExtend(String mime, int dataType, String value) {

        // The null check comes first so none of the equals calls below run on null. Matching is
        // exact and case-sensitive, so any other MIME string falls through with flag -1.
        if (mime == null) {
            flag = -1;
        } else if (mime.equals("vnd.android.cursor.item/email_v2")) {
            flag = 1;
        } else if (mime.equals("vnd.android.cursor.item/phone_v2")) {
            flag = 2;
        } else if (mime.equals("vnd.android.cursor.item/postal-address_v2")) {
            flag = 3;
        } else if (mime.equals("vnd.android.cursor.item/date")) {
            flag = 4;
        } else if (mime.equals("vnd.android.cursor.item/organization")) {
            flag = 5;
        } else if (mime.equals("vnd.android.cursor.item/im")) {
            flag = 6;
        } else if (mime.equals("vnd.android.cursor.item/community")) {
            flag = 7;
        } else if (mime.equals("vnd.android.cursor.item/website")) {
            flag = 8;
        }

        // The value is kept even when the MIME type is unknown, but in that case name stays null.
        this.value = value;
        switch (flag) {
            case 1:
                // Only home and work email get their own keys. Every other email type, including
                // custom ones, becomes backupEmail.
                switch (dataType) {
                    case ContactsContract.CommonDataKinds.Email.TYPE_HOME:
                        name = "homeEmail";
                        break;
                    case ContactsContract.CommonDataKinds.Email.TYPE_WORK:
                        name = "workEmail";
                        break;
                    default:
                        name = "backupEmail";
                        break;
                }
                break;
            case 2:
                // Four phone types have keys of their own. Any other type, for example a home fax
                // or a pager, falls back to workPhone, so several rows can end up with the same
                // name.
                switch (dataType) {
                    case ContactsContract.CommonDataKinds.Phone.TYPE_HOME:
                        name = "homePhone";
                        break;
                    case ContactsContract.CommonDataKinds.Phone.TYPE_WORK:
                        name = "workPhone";
                        break;
                    case ContactsContract.CommonDataKinds.Phone.TYPE_FAX_WORK:
                        name = "bussinessFax";
                        break;
                    case ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE:
                        name = "mobile";
                        break;
                    default:
                        name = "workPhone";
                        break;
                }
                break;
            case 3:
                // Home addresses get homeAddress, while work addresses and every other type share
                // bussinessAddress.
                switch (dataType) {
                    case ContactsContract.CommonDataKinds.StructuredPostal.TYPE_HOME:
                        name = "homeAddress";
                        break;
                    case ContactsContract.CommonDataKinds.StructuredPostal.TYPE_WORK:
                        name = "bussinessAddress";
                        break;
                    default:
                        name = "bussinessAddress";
                        break;
                }
                break;
            case 4:
                // Unlike the email, phone and postal cases, dates are compared against literal
                // numbers rather than ContactsContract constants. A 1 gives birthday, and 2 or any
                // other value gives anniversary.
                switch (dataType) {
                    case 1:
                        name = "birthday";
                        break;
                    case 2:
                        name = "anniversary";
                        break;
                    default:
                        name = "anniversary";
                        break;
                }
                break;
            case 5:
                // Organization rows also use literal values: 3, 4 and 5 select company, department
                // and title. Anything else defaults to companyName.
                switch (dataType) {
                    case 3:
                        name = "companyName";
                        break;
                    case 4:
                        name = "department";
                        break;
                    case 5:
                        name = "title";
                        break;
                    default:
                        name = "companyName";
                        break;
                }
                break;
            case 6:
                // Case order in a switch does not matter, so 10 sits among the others. Both 10 and
                // any unlisted value produce imWangWang.
                switch (dataType) {
                    case 1:
                        name = "imMsn";
                        break;
                    case 2:
                        name = "imYahoo";
                        break;
                    case 10:
                        name = "imWangWang";
                        break;
                    case 4:
                        name = "imQQ";
                        break;
                    default:
                        name = "imWangWang";
                        break;
                }
                break;
            case 7:
                // Values 1 to 4 each map to one key, and any other value falls back to the same
                // key as 1; for example, 3 yields renren.
                switch (dataType) {
                    case 1:
                        name = "xinlangweibo";
                        break;
                    case 2:
                        name = "tengxunweibo";
                        break;
                    case 3:
                        name = "renren";
                        break;
                    case 4:
                        name = "kaixin";
                        break;
                    default:
                        name = "xinlangweibo";
                        break;
                }
                break;
            case 8:
                // Every website row gets homepage, whatever its dataType.
                switch (dataType) {
                    default:
                        name = "homepage";
                        break;
                }
                break;
            // For flag -1 no branch runs, so name stays null.
            default:
        }

    }
}
