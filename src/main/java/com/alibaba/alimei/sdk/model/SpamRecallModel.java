/*
 * Holds the result of a spam check: an isSpam flag, a securityReminder flag and a suggest string,
 * with getters and setters. It does not implement Parcelable, so it is passed only as an ordinary
 * object. Each accessor may be forwarded through the static $ipChange before its own body runs.
 */
package com.alibaba.alimei.sdk.model;

import com.android.alibaba.ip.runtime.AndroidInstantRuntime;
import com.android.alibaba.ip.runtime.IpChange;

/**
 * 垃圾邮件判断回包对象
 */
public class SpamRecallModel {
    private transient static IpChange $ipChange;
    private boolean isSpam;

    private boolean securityReminder;

    private String suggest;

    /**
     * Both flags default to false and suggest to null.
     */
    public SpamRecallModel() {
    }
    /**
     * Sets only the two flags; suggest stays null until setSuggest is called.
     */
    public SpamRecallModel(boolean isSpam,boolean securityReminder) {
        this.isSpam = isSpam;
        this.securityReminder = securityReminder;
    }


    /**
     * Null unless setSuggest stored a value.
     */
    public String getSuggest() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-820387996")) {
            return (String) ipChange.ipc$dispatch("-820387996", new Object[]{this});
        }
        return suggest;
    }

    public boolean isSecurityReminder() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-1156671694")) {
            return ((Boolean) ipChange.ipc$dispatch("-1156671694", new Object[]{this})).booleanValue();
        }
        return securityReminder;
    }

    public boolean isSpam() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-8925989")) {
            return ((Boolean) ipChange.ipc$dispatch("-8925989", new Object[]{this})).booleanValue();
        }
        return isSpam;
    }

    public void setSecurityReminder(boolean securityReminder) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "1180978536")) {
            ipChange.ipc$dispatch("1180978536", new Object[]{this, securityReminder});
            return;
        }
        this.securityReminder = securityReminder;
    }

    /**
     * The setter is named setSpam but writes the isSpam field.
     */
    public void setSpam(boolean spam) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-691912737")) {
            ipChange.ipc$dispatch("-691912737", new Object[]{this, spam});
            return;
        }
        isSpam = spam;
    }

    /**
     * Stores the string as given, null included.
     */
    public void setSuggest(String suggest) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-1278477678")) {
            ipChange.ipc$dispatch("-1278477678", new Object[]{this, suggest});
            return;
        }
        this.suggest = suggest;
    }
}
