/*
 * Categories of VIP alarm, each carrying the module name, sub-type code and description that
 * VipAlarmUtils writes into a report's module, code and desc fields.
 */
package com.alibaba.alimei.lanucher.vip;

public enum VipAlarmType {
    CODE_EXCEPTION("codeException", "10", "代码异常"),

    LAUNCH("launch", "1100", "启动过慢"),

    DB("db", "1200", "db操作失败"),

    /**
     * Both VipAlarmUtils convenience overloads report under this type.
     */
    EXCEPTION("exception", "505500066", "异常"),

    ;

    private final String mModule;
    private final String mSubType;
    private final String mDesc;

    VipAlarmType(String module, String subType, String desc) {
        mModule = module;
        mSubType = subType;
        mDesc = desc;
    }

    public String getDesc() {
        return mDesc;
    }

    public String getModule() {
        return mModule;
    }

    public String getSubType() {
        return mSubType;
    }
}
