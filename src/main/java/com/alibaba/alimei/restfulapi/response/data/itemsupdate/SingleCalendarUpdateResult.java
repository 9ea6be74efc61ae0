package com.alibaba.alimei.restfulapi.response.data.itemsupdate;

/**
 * The server's answer for one calendar item of an items update.
 */
public class SingleCalendarUpdateResult extends BaseItemsUpdateResult {
}
