/*
 * Builds a single section of folder rows for an account: a title string followed by the non-null
 * folders, sorted by FolderComparator. setFolders rebuilds the list on each call, and getItems
 * hands out that same list. Tags are never stored.
 */
package com.alibaba.alimei.ui.library.adapter;

import android.content.Context;

import com.alibaba.alimei.sdk.displayer.comparator.FolderComparator;
import com.alibaba.alimei.sdk.model.FolderModel;
import com.alibaba.alimei.sdk.model.MailTagModel;
import com.alibaba.alimei.ui.library.UiResourceIds;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Folder rows of an account without mail tags: one folder section, sorted like the tag accounts'
 * folder section. Tags are ignored.
 */
public class FolderSectionDataSource implements FolderDataSource {
    private final String folderTitle;
    private final List<Object> displayItems = new ArrayList<>();

    public FolderSectionDataSource(Context context) {
        folderTitle = context.getString(UiResourceIds.folderTitle);
    }

    @Override
    public int getSectionForPosition(int position) {
        // Every row belongs to the one section, whose title sits at position 0, so 0 is returned
        // for any position.
        return 0;
    }

    @Override
    public void setFolders(String accountName, List<FolderModel> folders) {
        // Cleared first, so null or empty input leaves no rows at all, not even the title.
        displayItems.clear();
        if (folders == null || folders.isEmpty()) {
            return;
        }
        List<FolderModel> sorted = new ArrayList<>();
        for (FolderModel folder : folders) {
            if (folder != null) {
                sorted.add(folder);
            }
        }
        // Null folders are dropped before sorting, so the comparator is given only non-null
        // folders.
        Collections.sort(sorted, FolderComparator.instance);
        // The title goes first, then the folders; for example, 3 folders give 4 rows with the
        // title at position 0.
        displayItems.add(folderTitle);
        displayItems.addAll(sorted);
    }

    @Override
    public void setTags(String accountName, List<MailTagModel> tags) {
    }

    @Override
    public List<Object> getItems() {
        // Returns the live list rather than a copy, so the next setFolders call changes it in
        // place.
        return displayItems;
    }
}
