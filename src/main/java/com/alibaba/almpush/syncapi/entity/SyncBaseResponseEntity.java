/*
 * Base for sync responses: it holds the result code, status, sync key and more flag, and receives
 * parsed items through add hooks. Subclasses must implement the added, deleted and changed hooks.
 * The read, move and favorite hooks do nothing by default, so their items are dropped unless a
 * subclass overrides them.
 */
package com.alibaba.almpush.syncapi.entity;

public abstract class SyncBaseResponseEntity {

    /**
     * The field and its accessors share the spelling resutCode.
     */
    public int resutCode;
    public int status;
    public String syncKey;
    public boolean more;

    public int getResutCode() {
        return resutCode;
    }

    public void setResutCode(int resutCode) {
        this.resutCode = resutCode;
    }

    public boolean getMore() {
        return more;
    }

    public void setMore(boolean more) {
        this.more = more;
    }

    public String getSyncKey() {
        return syncKey;
    }

    public void setSyncKey(String syncKey) {
        this.syncKey = syncKey;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public abstract void addAddedItem(Item item);

    public abstract void addDeletedItem(Item item);

    /**
     * read flag changed
     */
    public void addRreadItem(Item item){
        //pls override
    }
    
    /**
     * move mails(flag changed)
     */
    public void addMoveChangeItem(Item item){
        //pls override
    }
    
    /**
     * Does nothing unless overridden, so favorite items passed here are discarded.
     */
    public void addFavoriteItem(Item item){
        //pls override
    }
    
    public abstract void addChangedItem(Item item);

}
