/*
 * Holds the parameters for one update-check call as public, mutable instance fields that a caller
 * fills in before sending. The call name, version and the ecode and session flags are ordinary
 * fields with defaults, not constants, so each instance can change them.
 */
package com.alibaba.alimei.lanucher.mtop.getupdate;

import request.ResponseDataMarker;

public class GetUpdateRequest implements ResponseDataMarker {
    public String API_NAME = "mtop.client.mudp.update";
    public String VERSION = "1.0";
    public boolean NEED_ECODE = false;
    public boolean NEED_SESSION = true;
    public String appVersion;
    public String city;
    public String updateTypes;
    public String locale;
    public String arg7;
    public String arg6;
    public String arg9;
    public String arg8;
    public String sysOsVersion;
    public String model;
    public String brand;
    public long apiLevel;
    public String identifier;
    /**
     * These three get their starting values from field initializers, which run before the
     * constructor body, and the constructor never reassigns them.
     */
    public long netStatus = 0;
    public String arg3;
    public String arg2;
    public String arg5;
    public String arg4;
    public long patchVersion = 0L;
    public String arg1;
    public String md5Sum;
    public String arg10;
    public boolean jailBreak;
    public String adhocUserId;
    /**
     * Starts at -1 instead of the int default of 0, and the constructor leaves it alone.
     */
    public int cpuArch = -1;

    /**
     * Every assignment here sets the same value Java already gives the field by default, so a new
     * instance has null strings, apiLevel 0 and jailBreak false.
     */
    public GetUpdateRequest() {
        this.appVersion = null;
        this.city = null;
        this.updateTypes = null;
        this.locale = null;
        this.arg7 = null;
        this.arg6 = null;
        this.arg9 = null;
        this.arg8 = null;
        this.sysOsVersion = null;
        this.model = null;
        this.brand = null;
        this.apiLevel = 0L;
        this.identifier = null;
        this.arg3 = null;
        this.arg2 = null;
        this.arg5 = null;
        this.arg4 = null;
        this.arg1 = null;
        this.md5Sum = null;
        this.arg10 = null;
        this.jailBreak = false;
        this.adhocUserId = null;
    }
}
