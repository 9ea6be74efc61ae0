/*
 * Holds the result of syncing the calendar items of a folder, on top of the shared sync state in
 * SyncResult. setCalendars keeps the given list and sorts its entries by action code into added
 * (1), changed (2) and deleted (3) lists. Other codes are left out of the split but are still
 * counted by getCount.
 */
package com.alibaba.alimei.restfulapi.response.data.itemssync;

import com.alibaba.alimei.restfulapi.data.calendar.Calendar;

import java.util.ArrayList;
import java.util.List;

/**
 * 日历item、同步操作
 */
public class SyncCalendarResult extends SyncResult {

    /**
     * These are public fields, so writing them directly skips the split that setCalendars does.
     */
    public List<Calendar> calendars;

    public List<Calendar> addedCalendars;

    public List<Calendar> deleteCalendars;

    public List<Calendar> changedCalendars;

    private String folderAcl;

    public List<Calendar> getCalendars() {
        return calendars;
    }

    public void setCalendars(List<Calendar> calendars) {
        this.calendars = calendars;

        // Null or empty input leaves the derived lists untouched, so they stay null until a
        // non-empty list arrives.
        if(null==this.calendars||this.calendars.size()<=0){
            return;
        }

        this.addedCalendars = new ArrayList<Calendar>();
        this.deleteCalendars = new ArrayList<Calendar>();
        this.changedCalendars = new ArrayList<Calendar>();

        int action = 0;

        int addAction = 1;

        int changeAction = 2;

        int deleteAction = 3;
        // Example: actions 1, 3, 3 and 9 give one added, two deleted, none changed, and a count of
        // 4.
        for(Calendar calendar:this.calendars){
            action = calendar.getAction();
            if(action == addAction){
                this.addedCalendars.add(calendar);
            }else if(action == changeAction){
                this.changedCalendars.add(calendar);
            }else if(action == deleteAction){
                this.deleteCalendars.add(calendar);
            }

        }

    }

    public List<Calendar> getAddedCalendars() {
        return addedCalendars;
    }

    public List<Calendar> getChangedCalendars() {
        return changedCalendars;
    }

    public List<Calendar> getDeletedCalendars() {
        return deleteCalendars;
    }

    public int getCount() {
        return null == calendars ? 0 : calendars.size();
    }

    public String getFolderAcl() {
        return folderAcl;
    }

    @Override
    public String toString() {
        return "SyncCalendarResult [addedCalendars=" + addedCalendars + ", deleteCalendars="
                + deleteCalendars + ", changedCalendars=" + changedCalendars + "]";
    }

}
