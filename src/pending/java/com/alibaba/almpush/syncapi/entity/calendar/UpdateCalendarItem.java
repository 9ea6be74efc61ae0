/*
 * UpdateItem subtype with no members of its own; calendar update responses cast items to it.
 */
package com.alibaba.almpush.syncapi.entity.calendar;

import com.alibaba.almpush.syncapi.entity.UpdateItem;

public class UpdateCalendarItem extends UpdateItem {
}
