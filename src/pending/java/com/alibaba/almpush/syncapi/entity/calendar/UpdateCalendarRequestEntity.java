package com.alibaba.almpush.syncapi.entity.calendar;

import com.alibaba.almpush.config.api.ApiEndpoints;
import com.alibaba.almpush.syncapi.entity.BaseRequestJsonEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * Update request carrying calendar items to the same base URI as mail updates. Unlike the mail
 * request, no action code is set, and addCalendarItem appends null too.
 */
public class UpdateCalendarRequestEntity extends BaseRequestJsonEntity {

	private List<CalendarItem> calendars;
	
	public UpdateCalendarRequestEntity() {
        if (calendars == null) {
            calendars = new ArrayList<CalendarItem>();
        }
    }
	
	@Override
	public String getBaseUri() {
		return ApiEndpoints.getUpdateUri();
	}	
	    
    public void addCalendarItem(CalendarItem calendarItem){
    	calendars.add(calendarItem);
    }
}
