/*
 * Holds the result of a participant lookup: lists of MailParticipantsModel grouped under string
 * keys, plus a flag telling whether more results exist.
 */
package com.alibaba.alimei.sdk.model;

import com.android.alibaba.ip.runtime.AndroidInstantRuntime;
import com.android.alibaba.ip.runtime.IpChange;

import java.util.List;
import java.util.Map;

public class MailParticipantModelResult {
    /**
     * Each method forwards to ipc$dispatch and skips its body whenever
     * AndroidInstantRuntime.support accepts this hook for the method's key.
     */
    private static transient IpChange $ipChange;
    /**
     * Null until setModelMap is called. The setter stores the given map itself, and getModelMap
     * returns that same reference.
     */
    private Map<String, List<MailParticipantsModel>> modelMap;
    /**
     * Defaults to false and is read through hasMore rather than a get-prefixed getter.
     */
    private boolean hasMore;

    public MailParticipantModelResult() {
    }

    public Map<String, List<MailParticipantsModel>> getModelMap() {

        final IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-1588072335")) {

            return (Map<String, List<MailParticipantsModel>>) ipChange.ipc$dispatch("-1588072335", new Object[]{this});
        }
        return modelMap;
    }

    public boolean hasMore() {

        final IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-1271647398")) {

            return ((Boolean) ipChange.ipc$dispatch("-1271647398", new Object[]{this})).booleanValue();
        }
        return hasMore;
    }

    public void setHasMore(boolean hasMore) {

        final IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "2145626396")) {

            ipChange.ipc$dispatch("2145626396", new Object[]{this, hasMore});
            return;
        }
        this.hasMore = hasMore;
    }

    public void setModelMap(Map<String, List<MailParticipantsModel>> modelMap) {

        final IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "1898347221")) {

            ipChange.ipc$dispatch("1898347221", new Object[]{this, modelMap});
            return;
        }
        this.modelMap = modelMap;
    }
}
