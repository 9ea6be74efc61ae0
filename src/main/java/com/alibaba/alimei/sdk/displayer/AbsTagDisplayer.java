/*
 * Tag displayer over MailTagModel whose own method bodies do nothing unless a call is dispatched
 * through AndroidInstantRuntime. In that undispatched case getTagColors returns null, and
 * onRelease and executeLoad return without effect.
 */
package com.alibaba.alimei.sdk.displayer;

import com.alibaba.alimei.framework.displayer.Displayer;
import com.alibaba.alimei.sdk.model.MailTagModel;
import com.android.alibaba.ip.runtime.AndroidInstantRuntime;
import com.android.alibaba.ip.runtime.IpChange;

import java.util.List;

public class AbsTagDisplayer extends Displayer<MailTagModel> {
    private static transient IpChange $ipChange;

    public AbsTagDisplayer(String accountName) {
        super(accountName);
    }

    /**
     * Without dispatch the result is null rather than an empty list, so callers need a null check.
     */
    public List<Integer> getTagColors(List<String> tagNames) {
        IpChange ipChange = $ipChange;
        return AndroidInstantRuntime.support(ipChange, "-1550232930") ? (List) ipChange.ipc$dispatch("-1550232930", new Object[]{this, tagNames}) : null;
    }

    @Override
    protected void onRelease() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-962844394")) {
            ipChange.ipc$dispatch("-962844394", new Object[]{this});
        }
    }

    @Override
    public void executeLoad() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "1650950435")) {
            ipChange.ipc$dispatch("1650950435", new Object[]{this});
        }
    }
}
