/*
 * Sorts mail items reported by a sync into six lists: added, deleted, changed, read-state changed,
 * favorite changed and moved. Each add callback stores the item only if it is a Mail. Null or any
 * other Item subtype is skipped without error, because instanceof is false for them. The lists
 * start empty, so the getters return non-null lists unless a setter put null in. Each setter swaps
 * in the caller's list object, and later add calls append to that list.
 */
package com.alibaba.almpush.syncapi.entity;

import java.util.ArrayList;
import java.util.List;

public class SyncMailResponseEntity extends SyncBaseResponseEntity {
    /**
     * Package-private lists, filled only through the add callbacks or replaced by the setters.
     */
    List<Mail> addedMails = new ArrayList<Mail>();
    List<Mail> deletedMails = new ArrayList<Mail>();
    List<Mail> changeMails = new ArrayList<Mail>();
    List<Mail> changeReadMails = new ArrayList<Mail>();
    List<Mail> changeFavoriteMails = new ArrayList<Mail>();
    List<Mail> moveMails = new ArrayList<Mail>();
    public String messageOldestServerId;

    public List<Mail> getAddedMails() {
        return addedMails;
    }

    /**
     * Stores the given reference, not a copy, so changes made by either side are seen by the
     * other.
     */
    public void setAddedMails(List<Mail> addedMails) {
        this.addedMails = addedMails;
    }

    public List<Mail> getDeletedMails() {
        return deletedMails;
    }

    public void setDeletedMails(List<Mail> deletedMails) {
        this.deletedMails = deletedMails;
    }

    public List<Mail> getChangeMails() {
        return changeMails;
    }

    public void setChangeMails(List<Mail> changeMails) {
        this.changeMails = changeMails;
    }

    @Override
    public void addAddedItem(Item item) {
        // The instanceof guard keeps a wrong item type from causing a ClassCastException.
        if (item instanceof Mail) {
            addedMails.add((Mail) item);
        }
    }

    @Override
    public void addDeletedItem(Item item) {
        if (item instanceof Mail) {
            deletedMails.add((Mail) item);
        }
    }

    @Override
    public void addChangedItem(Item item) {
        if (item instanceof Mail) {
            changeMails.add((Mail) item);
        }
    }

    @Override
    public void addFavoriteItem(Item item) {
        if (item instanceof Mail) {
            changeFavoriteMails.add((Mail) item);
        }
    }

    /**
     * The name is kept as spelled because it overrides the base callback of the same name.
     */
    @Override
    public void addRreadItem(Item item) {
        if (item instanceof Mail) {
            changeReadMails.add((Mail) item);
        }
    }

    @Override
    public void addMoveChangeItem(Item item) {
        if (item instanceof Mail) {
            moveMails.add((Mail) item);
        }
    }

    public List<Mail> getChangeReadMails() {
        return changeReadMails;
    }

    public void setChangeReadMails(List<Mail> changeReadMails) {
        this.changeReadMails = changeReadMails;
    }

    public List<Mail> getChangeFavoriteMails() {
        return changeFavoriteMails;
    }

    public void setChangeFavoriteMails(List<Mail> changeFavoriteMails) {
        this.changeFavoriteMails = changeFavoriteMails;
    }

    public List<Mail> getMoveMails() {
        return moveMails;
    }

    public void setMoveMails(List<Mail> moveMails) {
        this.moveMails = moveMails;
    }

}
