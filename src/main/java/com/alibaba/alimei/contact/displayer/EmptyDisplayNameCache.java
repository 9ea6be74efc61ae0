/*
 * Implements IDisplayNameCache with no behaviour of its own. Adding or removing entries does
 * nothing, both name lookups return null, and the three name-resolving methods return without
 * calling their DisplayNameListener. Each method first checks the static $ipChange hook. When the
 * hook supports that method's id, the method hands the call to it instead of running its own body.
 */
package com.alibaba.alimei.contact.displayer;

import com.android.alibaba.ip.runtime.AndroidInstantRuntime;
import com.android.alibaba.ip.runtime.IpChange;

public class EmptyDisplayNameCache implements IDisplayNameCache {

    /**
     * Static hook read at the start of every method. When AndroidInstantRuntime.support accepts it
     * for the method's id string, the receiver and arguments go to ipc$dispatch, with primitives
     * boxed (for example needTranslate as a Boolean), and the body is skipped.
     */
    private static transient IpChange $ipChange;

    @Override
    public void addToLocalContactCache(String enName, String cnName) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "1029383118")) {
            ipChange.ipc$dispatch("1029383118", new Object[]{this, enName, cnName});
        }
    }

    @Override

    public String getCacheName(String enName) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-1181975070")) {
            return (String) ipChange.ipc$dispatch("-1181975070", new Object[]{this, enName});
        }
        // Null means no cached name, so callers must handle a null result for any enName,
        // including ones they just passed to addToLocalContactCache.
        return null;
    }

    @Override

    public String getCacheServerName(String enName) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "69213445")) {
            return (String) ipChange.ipc$dispatch("69213445", new Object[]{this, enName});
        }
        return null;
    }

    @Override

    public void getOnlyServerEnname(String enName, DisplayNameListener listener) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-380278168")) {
            ipChange.ipc$dispatch("-380278168", new Object[]{this, enName, listener});
        }
    }

    @Override

    public void getTranslateName(String name, boolean needTranslate, DisplayNameListener listener) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-1624170086")) {
            ipChange.ipc$dispatch("-1624170086", new Object[]{this, name, Boolean.valueOf(needTranslate), listener});
        }
    }

    @Override

    public void obtainTranslateName(String name, boolean needTranslate, DisplayNameListener listener) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "1024211223")) {
            ipChange.ipc$dispatch("1024211223", new Object[]{this, name, Boolean.valueOf(needTranslate), listener});
        }
    }

    @Override
    public void release() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "774014008")) {
            ipChange.ipc$dispatch("774014008", new Object[]{this});
        }
    }

    @Override
    public void removeFromLocalContactCache(String emailAddr) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-427995030")) {
            ipChange.ipc$dispatch("-427995030", new Object[]{this, emailAddr});
        }
    }
}
