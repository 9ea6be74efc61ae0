package com.alibaba.almpush.syncapi.entity.calendar;

import com.alibaba.almpush.syncapi.entity.Item;
import com.alibaba.almpush.syncapi.entity.SyncBaseResponseEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects calendar sync changes into added, changed and deleted lists. It casts each item to
 * CalendarItem without a type check. Any other Item type throws ClassCastException, while null
 * passes the cast and is stored.
 */
public class SyncCalendarResponseEntity extends SyncBaseResponseEntity {
    private List<CalendarItem> addList = new ArrayList<CalendarItem>();
    private List<CalendarItem> changedList = new ArrayList<CalendarItem>();
    private List<CalendarItem> deleteList = new ArrayList<CalendarItem>();

    /**
     * The lists keep arrival order and have no setters, so only these callbacks fill them.
     */
    @Override
    public void addAddedItem(Item item) {
        addList.add((CalendarItem) item);
    }

    @Override
    public void addDeletedItem(Item item) {
        deleteList.add((CalendarItem) item);
    }

    @Override
    public void addChangedItem(Item item) {
        changedList.add((CalendarItem) item);
    }

    public List<CalendarItem> getChangedList() {
        return changedList;
    }

    public List<CalendarItem> getAddList() {
        return addList;
    }

    public List<CalendarItem> getDeleteList() {
        return deleteList;
    }

}
