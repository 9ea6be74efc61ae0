/*
 * Result of an update call: a status code plus callbacks that sort returned items. Subclasses must
 * handle succeeded and failed items. The send, moved, draft and order callbacks do nothing by
 * default, so a subclass overrides only the kinds it keeps.
 */
package com.alibaba.almpush.syncapi.entity;

public abstract class UpdateBaseResponseEntity {
	
	public int status;

	public abstract void addSucceededUpdateItem(UpdateItem updateItem);
	public abstract void addFailedUpdateItem(UpdateItem updateItem);
	public void addSendItem(UpdateItem extractFrom) {
	}

    public void addMovedItem(UpdateItem extractFrom) {
	}	
	
	public void addOrUpdateDraftUpdate(UpdateItem item) {
	}

	public void addOrderUpdateItem(UpdateItem extractFrom) {		
	}

}
