/*
 * Sorts the items an update call returns into five lists: succeeded, failed, sent, drafts and
 * moved. Each callback stores an item only if it is an UpdateMailItem, so null and other
 * UpdateItem types are dropped. Order items are overridden to do nothing and are discarded for
 * mail. The lists start empty; the setters replace a list with the caller's own list object.
 */
package com.alibaba.almpush.syncapi.entity;

import java.util.ArrayList;
import java.util.List;

public class UpdateMailResponseEntity extends UpdateBaseResponseEntity {
	/**
	 * Package-private; filled by the callbacks below and read through the getters.
	 */
	List<UpdateMailItem> successUpdateItems = new ArrayList<UpdateMailItem>();
	List<UpdateMailItem> failedUpdateItems = new ArrayList<UpdateMailItem>();
	List<UpdateMailItem> sendMailItems = new ArrayList<UpdateMailItem>();
	List<UpdateMailItem> draftMailItems = new ArrayList<UpdateMailItem>();
    List<UpdateMailItem> movedMailItems = new ArrayList<UpdateMailItem>();
	@Override
	public void addSucceededUpdateItem(UpdateItem item) {
		if(item instanceof UpdateMailItem){
			successUpdateItems.add((UpdateMailItem)item);
		}
	}
	
	@Override
	public void addFailedUpdateItem(UpdateItem item) {
		if(item instanceof UpdateMailItem){
			failedUpdateItems.add((UpdateMailItem)item);
		}
		
	}
	
	@Override
	public void addSendItem(UpdateItem item) {
		if(item instanceof UpdateMailItem){
			sendMailItems.add((UpdateMailItem)item);
		}
	}
	
	public List<UpdateMailItem> getSuccessUpdateItems() {
		return successUpdateItems;
	}
	public void setSuccessUpdateItems(List<UpdateMailItem> successUpdateItems) {
		this.successUpdateItems = successUpdateItems;
	}
	public List<UpdateMailItem> getFailedUpdateItems() {
		return failedUpdateItems;
	}
	public void setFailedUpdateItems(List<UpdateMailItem> failedUpdateItems) {
		this.failedUpdateItems = failedUpdateItems;
	}
	
	public List<UpdateMailItem> getSendMailItems() {
		return sendMailItems;
	}

	public void setSendMailItems(List<UpdateMailItem> sendMailItems) {
		this.sendMailItems = sendMailItems;
	}

	
	public List<UpdateMailItem> getDraftMailItems() {
		return draftMailItems;
	}

	public void setDraftMailItems(List<UpdateMailItem> draftMailItems) {
		this.draftMailItems = draftMailItems;
	}
	
	/**
	 * Explicit no-op, the same as the base behavior, so order updates produce no mail entry.
	 */
	@Override
	public void addOrderUpdateItem(UpdateItem item) {
	}

	@Override
	public void addOrUpdateDraftUpdate(UpdateItem item) {
		if(item instanceof UpdateMailItem){
			draftMailItems.add((UpdateMailItem)item);
		}
	}

    @Override
    public void addMovedItem(UpdateItem extractFrom) {
        if(extractFrom instanceof UpdateMailItem){
            movedMailItems.add((UpdateMailItem)extractFrom);
        }
    }

    public List<UpdateMailItem> getMovedMailItems(){
        return movedMailItems;
    }

    /**
     * Replaces the list returned by getMovedMailItems.
     */
    public void setMoveMailItems(List<UpdateMailItem> movedMailItems){
        this.movedMailItems = movedMailItems;
    }
}
