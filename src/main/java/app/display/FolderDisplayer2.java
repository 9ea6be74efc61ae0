/*
 * Folder displayer for one account name; it looks up the FolderApi from ComponentProvider by the
 * name the base class passes in.
 */
package app.display;

import com.alibaba.alimei.sdk.api.FolderApi;
import com.alibaba.alimei.sdk.displayer.AbsFolderDisplayer;

import mail.provider.ComponentProvider;

public class FolderDisplayer2 extends AbsFolderDisplayer {
    @Override
    public FolderApi getFolderApi(String accountName) {
        return ComponentProvider.getFolderApi(accountName);
    }

    protected FolderDisplayer2(String accountName) {
        super(accountName);
    }
}
