/*
 * Table and column name constants for the AccountDomains table, also used by its migration code.
 */
package com.alibaba.alimei.sdk.db.contact.columns;

public interface AccountDomainColumns {

    String TABLE_NAME = "AccountDomains";
    String ID = "_id";
    String ACCOUNT_KEY = "account_key";
    String DOMAINS = "domains";
    String WARNING_LEVEL = "warning_level";

}
