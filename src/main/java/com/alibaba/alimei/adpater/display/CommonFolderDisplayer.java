/*
 * Folder displayer for one account that gets its FolderApi from CommonAdapterFacade; the
 * constructor is package-private, so instances are created only from within this package.
 */
package com.alibaba.alimei.adpater.display;

import com.alibaba.alimei.sdk.api.FolderApi;
import com.alibaba.alimei.sdk.displayer.AbsFolderDisplayer;

import app.account3.CommonAdapterFacade;

public class CommonFolderDisplayer extends AbsFolderDisplayer {

    CommonFolderDisplayer(String accountName) {
        super(accountName);
    }

    @Override
    public FolderApi getFolderApi(String accountName) {
        return CommonAdapterFacade.getFolderApi(accountName);
    }
}
