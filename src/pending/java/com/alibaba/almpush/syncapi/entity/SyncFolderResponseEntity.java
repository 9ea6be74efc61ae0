/*
 * Sorts Folder items passed to the add hooks into three lists: added, deleted and changed. Items
 * that are not Folder are dropped, and read, move and favorite items fall through to the base
 * class's empty hooks. Getters return the live lists and setters replace them, so a list set from
 * outside is the one that later adds go into.
 */
package com.alibaba.almpush.syncapi.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * Folder response Entity
 *
 */
public class SyncFolderResponseEntity extends SyncBaseResponseEntity {

    /**
     * The lists start empty rather than null, so the add hooks work without any setup.
     */
    List<Folder> addedFolders = new ArrayList<Folder>();
    List<Folder> deletedFolders = new ArrayList<Folder>();
    List<Folder> changeFolders = new ArrayList<Folder>();

    @Override
    public void addAddedItem(Item item) {
        // Also false for null, so null items are skipped.
        if (item instanceof Folder) {
            addedFolders.add((Folder) item);
        }
    }

    @Override
    public void addDeletedItem(Item item) {
        if (item instanceof Folder) {
            deletedFolders.add((Folder) item);
        }
    }

    @Override
    public void addChangedItem(Item item) {
        if (item instanceof Folder) {
            changeFolders.add((Folder) item);
        }
    }

    /**
     * @return the addedFolders
     */
    public List<Folder> getAddedFolders() {
        return addedFolders;
    }

    /**
     * @param addedFolders the addedFolders to set
     */
    public void setAddedFolders(List<Folder> addedFolders) {
        // Passing null here makes a later addAddedItem call fail when it adds to the list.
        this.addedFolders = addedFolders;
    }

    /**
     * @return the deletedFolders
     */
    public List<Folder> getDeletedFolders() {
        return deletedFolders;
    }

    /**
     * @param deletedFolders the deletedFolders to set
     */
    public void setDeletedFolders(List<Folder> deletedFolders) {
        this.deletedFolders = deletedFolders;
    }

    /**
     * @return the changeFolders
     */
    public List<Folder> getChangeFolders() {
        return changeFolders;
    }

    /**
     * @param changeFolders the changeFolders to set
     */
    public void setChangeFolders(List<Folder> changeFolders) {
        this.changeFolders = changeFolders;
    }

}
