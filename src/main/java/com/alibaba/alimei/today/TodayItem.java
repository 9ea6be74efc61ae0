package com.alibaba.alimei.today;

/**
 * A row of the Today screen: the section it belongs to and, for the section's rows, the order it
 * is shown in.
 */
public class TodayItem {

    /** The four sections of the Today screen, in the order of R.array.alm_today_edit_model. */
    public enum ItemType {
        Email, Calender, Im, BeeboxEmail
    }

    private ItemType type;
    private int order;
    /** The row's model (mail, event or chat session); null on a section's header row. */
    private Object data;
    /** True on the section's "more" row, which opens the section's full screen. */
    public boolean isMore;

    public TodayItem(ItemType type, int order) {
        this.type = type;
        this.order = order;
    }

    public TodayItem(ItemType type, Object data, boolean isMore) {
        this.type = type;
        this.data = data;
        this.isMore = isMore;
    }

    public Object getData() {
        return data;
    }

    public ItemType getType() {
        return type;
    }

    /** 0 when the section is hidden, otherwise its place among the shown sections. */
    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }
}
