/*
 * Gathers the constants and the two-method contract used for database warnings: module names,
 * warning codes kept as strings and paired with monitor point labels, file size limits and time
 * limits. ORMWarning receives a module, a point, a code and a message, and checkAndWarningDBSize
 * takes no arguments.
 */
package com.alibaba.alimei.orm.util;

public interface IAliMailORMTracker {

    String MODULE_NAME = "Alimei.ORM";
    String MODULE_IOS_NAME = "DB";

    String WARNING_CODE_TIMEOUT_INSERT = "0";
    String WARNING_CODE_TIMEOUT_DELETE = "1";
    String WARNING_CODE_TIMEOUT_UPDATE = "2";
    String WARNING_CODE_TIMEOUT_QUERY = "3";
    String WARNING_CODE_DB_SIZE_MAIL = "101";
    String WARNING_CODE_DB_SIZE_BODY = "102";


    String MONITOR_POINT_INSERT = "Insert 超时警告";
    String MONITOR_POINT_DELETE = "Delete 超时警告";
    String MONITOR_POINT_UPDATE = "Update 超时警告";
    String MONITOR_POINT_QUERY = "Query 超时警告";
    String MONITOR_POINT_DB_SIZE_BODY = "Body DB 文件过大警告";
    String MONITOR_POINT_DB_SIZE_MAIL = "Mail DB 文件过大警告";
    String MONITOR_IOS_POINT_DB_READ = "DBRead";
    String MONITOR_IOS_POINT_DB_WRITE = "DBWrite";

    /**
     * 10 * 1024 * 1024 is 10485760; the product is computed in int and fits before it widens to
     * long.
     */
    long WARNING_DB_SIZE_MAIL = 10 * 1024 * 1024;
    /**
     * 100 * 1024 * 1024 is 104857600, ten times the limit above.
     */
    long WARNING_DB_SIZE_BODY = 100 * 1024 * 1024;
    /**
     * 5000 is ten times the read limit of 500 on the next line.
     */
    long TIME_OUT_WRITE_THRESHOLD = 5000L;
    long TIME_OUT_READ_THRESHOLD = 500L;

    void ORMWarning(String moduleName, String pointId, String code, String msg);

    void checkAndWarningDBSize();

}
