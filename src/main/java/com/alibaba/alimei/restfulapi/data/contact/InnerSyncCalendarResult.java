package com.alibaba.alimei.restfulapi.data.contact;

import com.alibaba.alimei.restfulapi.data.calendar.Calendar;
import com.alibaba.alimei.restfulapi.response.data.itemssync.SyncCalendarResult;

import java.util.List;

/**
 * The calendar sync answer as it comes over the wire: the changed calendar items stand in
 * "items"; the parser hands them on to the public result.
 */
public class InnerSyncCalendarResult extends SyncCalendarResult {

    public List<Calendar> items;
}
