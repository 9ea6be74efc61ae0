/*
 * Sorts calendar update results into success, failed and order lists. Each callback casts without
 * a type check, so a wrong UpdateItem type throws ClassCastException. Send, moved and draft
 * callbacks keep the base no-op. The order list keeps items in the sequence the callback received
 * them, and getOrderUpdateList returns it.
 */
package com.alibaba.almpush.syncapi.entity.calendar;

import com.alibaba.almpush.syncapi.entity.UpdateBaseResponseEntity;
import com.alibaba.almpush.syncapi.entity.UpdateItem;

import java.util.ArrayList;
import java.util.List;

public class UpdateCalendarResponseEntity extends UpdateBaseResponseEntity {
	
	private List<UpdateCalendarItem> successList = new ArrayList<UpdateCalendarItem>();
	private List<UpdateCalendarItem> failedList = new ArrayList<UpdateCalendarItem>();
	private List<UpdateCalendarItem> responseOrderList = new ArrayList<UpdateCalendarItem>();
	
	@Override
	public void addSucceededUpdateItem(UpdateItem item) {
		successList.add((UpdateCalendarItem)item);
	}

	@Override
	public void addFailedUpdateItem(UpdateItem item) {
		failedList.add((UpdateCalendarItem)item);
	}
	
	/**
	 * Unlike the mail response, which drops order items, this override records them.
	 */
	@Override
	public void addOrderUpdateItem(UpdateItem item) {
		responseOrderList.add((UpdateCalendarItem)item);
	}
	
	public List<UpdateCalendarItem> getSuccessList(){
		return successList;
	}
	
	public List<UpdateCalendarItem> getFailedList(){
		return failedList;
	}
	
	public List<UpdateCalendarItem> getOrderUpdateList(){
		return responseOrderList;
	}
}
