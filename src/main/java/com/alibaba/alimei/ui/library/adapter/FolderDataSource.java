package com.alibaba.alimei.ui.library.adapter;

import com.alibaba.alimei.sdk.model.FolderModel;
import com.alibaba.alimei.sdk.model.MailTagModel;

import java.util.List;

/**
 * The rows of the drawer's folder list for one account: section titles (String) followed by
 * their folders, tags or audit entry.
 */
public interface FolderDataSource {

    /**
     * The position of the title row of the section that holds position.
     */
    int getSectionForPosition(int position);

    void setFolders(String accountName, List<FolderModel> folders);

    void setTags(String accountName, List<MailTagModel> tags);

    List<Object> getItems();
}
