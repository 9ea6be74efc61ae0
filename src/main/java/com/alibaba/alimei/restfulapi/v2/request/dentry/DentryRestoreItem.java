/*
 * An ItemV2 for a restore request, carrying a path and two boolean options, authReName and
 * authFixPath. Its state lives only in private fields behind getters and setters.
 */
package com.alibaba.alimei.restfulapi.v2.request.dentry;

import com.alibaba.alimei.restfulapi.v2.data.ItemV2;

public class DentryRestoreItem extends ItemV2 {

    private String path;
    
    /**
     * Both this flag and authFixPath read as false until set.
     */
    private boolean authReName;
    
    private boolean authFixPath;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public boolean isAuthReName() {
        return authReName;
    }

    public void setAuthReName(boolean authReName) {
        this.authReName = authReName;
    }

    public boolean isAuthFixPath() {
        return authFixPath;
    }

    public void setAuthFixPath(boolean authFixPath) {
        this.authFixPath = authFixPath;
    }

}
