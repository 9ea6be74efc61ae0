/*
 * An ItemV2 describing one entry to create: a temporary URL, a target path, and two boolean
 * options, overWrite and autoRename. Its state lives only in private fields behind plain getters
 * and setters.
 */
package com.alibaba.alimei.restfulapi.v2.request.dentry;

import com.alibaba.alimei.restfulapi.v2.data.ItemV2;

public class DentryCreateItem extends ItemV2 {

    private String tempUrl;

    private String path;

    /**
     * Both this flag and autoRename read as false until set.
     */
    private boolean overWrite;

    private boolean autoRename;

    public String getTempUrl() {
        return tempUrl;
    }

    public void setTempUrl(String tempUrl) {
        this.tempUrl = tempUrl;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public boolean isOverWrite() {
        return overWrite;
    }

    public void setOverWrite(boolean overWrite) {
        this.overWrite = overWrite;
    }

    public boolean isAutoRename() {
        return autoRename;
    }

    public void setAutoRename(boolean autoRename) {
        this.autoRename = autoRename;
    }
    
}
