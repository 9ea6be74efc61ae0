/*
 * Builds the flat, sectioned row list for a folder-and-tag sidebar. setFolders and setTags each
 * sort their input into bucket lists, then both call buildItems. buildItems rebuilds displayItems
 * as header strings followed by their items, in the order care, regular folders, other tags and
 * POP folders, plus an audit entry when the account supports mail audit. Each setter clears only
 * its own buckets, so every rebuild merges the latest folders with the latest tags; both setters
 * clear the shared sortedCareItems and displayItems before buildItems appends to them.
 * getSectionForPosition maps a row back to the index of its section's header, and getItems hands
 * out the live list.
 */
package com.alibaba.alimei.ui.library.adapter;

import android.content.Context;

import app.account2.GeneralFeatureConfigHelper;
import app.account4.MailFacade;

import com.alibaba.alimei.sdk.displayer.comparator.FolderComparator;
import com.alibaba.alimei.sdk.model.FolderModel;
import com.alibaba.alimei.sdk.model.MailTagModel;
import com.alibaba.alimei.ui.library.UiResourceIds;
import com.android.alibaba.ip.runtime.AndroidInstantRuntime;
import com.android.alibaba.ip.runtime.IpChange;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;

public class FolderTagDataSource implements FolderDataSource {
    /**
     * When AndroidInstantRuntime reports support for a method key, each method hands its call and
     * arguments to this dispatcher and returns its result instead of running the body that
     * follows.
     */
    private static transient IpChange $ipChange;
    /**
     * Care folders and care tags together, sorted by care order; buildItems refills it and both
     * setters clear it.
     */
    private List<Object> sortedCareItems;
    /**
     * Child-free clones of care folders found at the top level or one level down, filled by
     * collectCareFolder.
     */
    private List<FolderModel> careFolders;
    /**
     * Non-POP folders for the regular section; care inbox folders are left out here because they
     * already appear under care.
     */
    private List<FolderModel> folders;
    private List<MailTagModel> careTags;
    private List<MailTagModel> otherTags;
    /**
     * POP folders, at most one per name; popFolderNames records the names already taken so that a
     * repeated name keeps only the first folder.
     */
    private List<FolderModel> popFolders;
    /**
     * Rows handed to the list: header strings interleaved with FolderModel, MailTagModel and
     * AuditType items.
     */
    private List<Object> displayItems;
    private HashSet<String> popFolderNames;

    public FolderTagDataSource(Context context) {
        sortedCareItems = new ArrayList<>();
        careFolders = new ArrayList<>();
        folders = new ArrayList<>();
        careTags = new ArrayList<>();
        otherTags = new ArrayList<>();
        popFolders = new ArrayList<>();
        displayItems = new ArrayList<>();
        popFolderNames = new HashSet<>();
    }

    /**
     * Returns the displayItems index of the header row for the section that contains position.
     * Example: 2 care items and 3 folders give row 0 as the care header, rows 1-2 as care items,
     * row 3 as the folder header and rows 4-6 as folders. Position 5 is past the care block, so it
     * drops to 2 with sectionIndex 3; 2 is under 4, so it returns 3. Rows outside these four
     * sections, including audit rows, yield 0.
     */
    @Override
    public int getSectionForPosition(int position) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "113849343")) {
            return ((Integer) ipChange.ipc$dispatch("113849343", new Object[]{this, Integer.valueOf(position)})).intValue();
        }
        // Positions at or past the end of the list have no section and report 0.
        if (position >= displayItems.size())
            return 0;
        int careCount = sortedCareItems.size();
        int folderCount = folders.size();
        int otherTagCount = otherTags.size();
        int popCount = popFolders.size();
        // each non-empty section takes one header row followed by its items
        int sectionIndex = 0;
        if (careCount > 0) {
            if (position < (careCount + 1)) {
                return 0;
            }

            position -= (careCount + 1);
            sectionIndex += (careCount + 1);
        }

        if (folderCount > 0) {
            if (position < (folderCount + 1)) {
                return sectionIndex;
            }

            position -= (folderCount + 1);
            sectionIndex += (folderCount + 1);
        }

        if (otherTagCount > 0) {
            if (position < (otherTagCount + 1)) {
                return sectionIndex;
            }

            position -= (otherTagCount + 1);
            sectionIndex += (otherTagCount + 1);
        }

        if (popCount > 0 && position < (popCount + 1)) {
            return sectionIndex;
        }

        return 0;
    }

    /**
     * Adds a child-free clone of the folder when it is a care folder, then does the same for each
     * direct child; deeper descendants are never visited.
     */
    private void collectCareFolder(FolderModel folder) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-1667035002")) {
            ipChange.ipc$dispatch("-1667035002", new Object[]{this, folder});
            return;
        }
        if (folder == null)
            return;
        if (folder.isCareFolder()) {
            careFolders.add(folder.cloneWithoutChildren());
        }
        if (folder.hasChildren()) {
            for (FolderModel c : folder.childrens) {
                if (c == null)
                    continue;
                if (c.isCareFolder())
                    careFolders.add(c.cloneWithoutChildren());
            }
        }
    }

    /**
     * Rebuilds the folder buckets and keeps the tag buckets from the last setTags call, then
     * regenerates the rows. A null or empty list leaves every folder section empty.
     */
    @Override
    public void setFolders(String accountName, List<FolderModel> folders) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "1203596732")) {
            ipChange.ipc$dispatch("1203596732", new Object[]{this, accountName, folders});
            return;
        }
        this.displayItems.clear();
        this.sortedCareItems.clear();
        this.careFolders.clear();
        this.folders.clear();
        this.popFolders.clear();
        popFolderNames.clear();
        if (folders != null && !folders.isEmpty()) {
            // Iterates over a snapshot copy of the caller's list, not the list itself.
            List<FolderModel> tempFolders = new ArrayList<FolderModel>(folders.size());
            tempFolders.addAll(folders);
            for (FolderModel f : tempFolders) {
                if (f == null)
                    continue;
                // Care folders are collected before the filters below, so a care inbox still shows
                // in the care section even though it is skipped from the regular folders.
                collectCareFolder(f);
                if (f.isCareFolder() && f.isInboxFolder()) {
                    continue;
                }

                // The first POP folder with a given name is kept and later ones with that name are
                // dropped.
                if (f.isPop) {
                    if (popFolderNames.contains(f.name))
                        continue;
                    popFolderNames.add(f.name);
                    popFolders.add(f);
                } else {
                    this.folders.add(f);
                }
            }
        }
        this.buildItems(accountName);
    }

    /**
     * Rebuilds the tag buckets and keeps the folder buckets from the last setFolders call. A care
     * tag goes into careTags, and also into otherTags unless it is one of the four built-in kinds
     * tested below, so it can appear in both sections.
     */
    @Override
    public void setTags(String accountName, List<MailTagModel> tags) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "111233056")) {
            ipChange.ipc$dispatch("111233056", new Object[]{this, accountName, tags});
            return;
        }
        this.displayItems.clear();
        this.sortedCareItems.clear();
        this.careTags.clear();
        this.otherTags.clear();
        if (tags != null && !tags.isEmpty()) {
            List<MailTagModel> tempList = new ArrayList<MailTagModel>(tags.size());
            tempList.addAll(tags);
            for (MailTagModel tag : tempList) {
                if (tag == null)
                    continue;
                if (tag.isCareTag()) {
                    careTags.add(tag);
                }
                // Complete, follow, unread and important tags never enter the other-tags section.
                if (MailTagModel.isCompleteTag(tag))
                    continue;
                else if (MailTagModel.isFollowTag(tag))
                    continue;
                else if (MailTagModel.isUnreadTag(tag))
                    continue;
                else if (MailTagModel.isImportantTag(tag))
                    continue;

                otherTags.add(tag);
            }

        }

        this.buildItems(accountName);
    }

    /**
     * Appends to sortedCareItems and displayItems without clearing them, so it relies on the
     * setters having cleared both first; a second call on its own would duplicate every row.
     * Header titles come from string resources through the context from MailFacade.
     */
    private void buildItems(String accountName) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "1303733778")) {
            ipChange.ipc$dispatch("1303733778", new Object[]{this, accountName});
            return;
        }
        Context context = MailFacade.getContext();
        final String carePrefix = context.getString(UiResourceIds.careTitle);
        final String folderPrefix = context.getString(UiResourceIds.folderTitle);
        final String tagPrefix = context.getString(UiResourceIds.tagTitle);
        final String popFolderPrefix = context.getString(UiResourceIds.popFolderTitle);
        if (!this.careFolders.isEmpty()) {
            sortedCareItems.addAll(careFolders);
        }
        if (!this.careTags.isEmpty()) {
            sortedCareItems.addAll(careTags);
        }
        if (!this.sortedCareItems.isEmpty()) {
            // Care folders and care tags are mixed and ordered only by care order, so a tag can
            // sit between two folders.
            Collections.sort(this.sortedCareItems, CareOrderComparator.INSTANCE);
            displayItems.add(carePrefix);
            this.displayItems.addAll(sortedCareItems);
        }

        if (!this.folders.isEmpty()) {
            // Regular folders use the shared FolderComparator; other tags and POP folders keep
            // their input order.
            Collections.sort(this.folders, FolderComparator.instance);
            displayItems.add(folderPrefix);
            this.displayItems.addAll(folders);
        }
        if (!this.otherTags.isEmpty()) {
            displayItems.add(tagPrefix);
            this.displayItems.addAll(otherTags);
        }
        if (!this.popFolders.isEmpty()) {
            displayItems.add(popFolderPrefix);
            this.displayItems.addAll(popFolders);
        }

        // The audit section is a fixed header plus a single AuditType row, added only when audit
        // is supported for this account.
        if (GeneralFeatureConfigHelper.isSupportMailAudit(accountName)) {
            displayItems.add(context.getString(UiResourceIds.auditTitle));
            AuditType type = new AuditType(UiResourceIds.auditTypeName,
                context.getString(UiResourceIds.auditTypeLabel));
            displayItems.add(type);
        }
    }

    /**
     * Returns the internal list itself, not a copy; the next setFolders or setTags call clears and
     * refills this same instance.
     */
    @Override
    public List<Object> getItems() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-173229430")) {
            return (List) ipChange.ipc$dispatch("-173229430", new Object[]{this});
        }
        return this.displayItems;
    }

    /**
     * Orders care folders and care tags by their mCareOrder values, ascending; any other object
     * counts as order 0.
     */
    public static class CareOrderComparator implements Comparator<Object> {
        private static transient IpChange $ipChange;
        public static final CareOrderComparator INSTANCE = new CareOrderComparator();

        private CareOrderComparator() {
        }

        @Override
        public int compare(Object lhs, Object rhs) {
            IpChange ipChange = $ipChange;
            if (AndroidInstantRuntime.support(ipChange, "-2126635120")) {
                return ((Integer) ipChange.ipc$dispatch("-2126635120", new Object[]{this, lhs, rhs})).intValue();
            }
            // The same reference, including two nulls, compares equal without any order being
            // read.
            if (lhs == rhs)
                return 0;
            long orderLhs = 0;
            long orderRhs = 0;
            if (lhs instanceof FolderModel) {
                orderLhs = ((FolderModel) lhs).mCareOrder;
            } else if (lhs instanceof MailTagModel) {
                orderLhs = ((MailTagModel) lhs).mCareOrder;
            }

            if (rhs instanceof FolderModel) {
                orderRhs = ((FolderModel) rhs).mCareOrder;
            } else if (rhs instanceof MailTagModel) {
                orderRhs = ((MailTagModel) rhs).mCareOrder;
            }

            // Compares the long values directly rather than subtracting, because a difference
            // could overflow the int result and flip its sign; for example, orders 3 and 7 give
            // -1.
            if (orderLhs < orderRhs)
                return -1;
            if (orderLhs > orderRhs)
                return 1;
            else
                return 0;
        }
    }
}
