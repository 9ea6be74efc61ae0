/*
 * Describes a folder subscription: a folder id, an int folder type, and a nested FolderSet whose
 * shouldPush flag starts true. Each new SubscribeFolder gets its own FolderSet, so
 * getFolderSet().setShouldPush(...) works with no setup. setFolderSet replaces that object, and
 * passing null makes getFolderSet return null. The fields are private and reached only through the
 * accessors.
 */
package com.alibaba.alimei.restfulapi.data;

import com.android.alibaba.ip.runtime.AndroidInstantRuntime;
import com.android.alibaba.ip.runtime.IpChange;

public class SubscribeFolder {
    private static transient IpChange $ipChange;
    private String folderId;
    /**
     * Created once per instance, so two subscriptions share a FolderSet only if the same one is
     * passed to setFolderSet on both.
     */
    private FolderSet folderSet = new FolderSet();
    /**
     * 0 until set; no range is checked.
     */
    private int folderType;

    /**
     * A static nested class, so it holds no reference to an enclosing SubscribeFolder and can be
     * created on its own.
     */
    public static class FolderSet {
        private static transient IpChange $ipChange = null;
        /**
         * Starts true, and changes only through setShouldPush.
         */
        private boolean shouldPush = true;

        public boolean isShouldPush() {
            IpChange ipChange = $ipChange;
            if (AndroidInstantRuntime.support(ipChange, "-550927412")) {
                return ((Boolean) ipChange.ipc$dispatch("-550927412", new Object[]{this})).booleanValue();
            }
            return this.shouldPush;
        }

        public void setShouldPush(boolean shouldPush) {
            IpChange ipChange = $ipChange;
            if (AndroidInstantRuntime.support(ipChange, "-703423144")) {
                ipChange.ipc$dispatch("-703423144", new Object[]{this, Boolean.valueOf(shouldPush)});
                return;
            }
            this.shouldPush = shouldPush;
        }
    }

    public String getFolderId() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-725480220")) {
            return (String) ipChange.ipc$dispatch("-725480220", new Object[]{this});
        }
        return this.folderId;
    }

    public FolderSet getFolderSet() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "661487790")) {
            return (FolderSet) ipChange.ipc$dispatch("661487790", new Object[]{this});
        }
        // Returns the held object itself rather than a new one, so setShouldPush called on the
        // result changes this subscription.
        return this.folderSet;
    }

    public int getFolderType() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-1371114448")) {
            return ((Integer) ipChange.ipc$dispatch("-1371114448", new Object[]{this})).intValue();
        }
        return this.folderType;
    }

    public void setFolderId(String folderId) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-897378182")) {
            ipChange.ipc$dispatch("-897378182", new Object[]{this, folderId});
            return;
        }
        this.folderId = folderId;
    }

    public void setFolderSet(FolderSet folderSet) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "1853006310")) {
            ipChange.ipc$dispatch("1853006310", new Object[]{this, folderSet});
            return;
        }
        // No null check: after setFolderSet(null), getFolderSet() returns null and a chained
        // setShouldPush call throws NullPointerException.
        this.folderSet = folderSet;
    }

    public void setFolderType(int folderType) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-494997902")) {
            // Integer.valueOf boxes the type for the dispatch array.
            ipChange.ipc$dispatch("-494997902", new Object[]{this, Integer.valueOf(folderType)});
            return;
        }
        this.folderType = folderType;
    }
}
