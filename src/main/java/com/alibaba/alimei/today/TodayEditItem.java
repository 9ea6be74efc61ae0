package com.alibaba.alimei.today;

/**
 * A row of the Today edit list: a section with its name and order, or a divider ("shown" /
 * "hidden") that carries only a name.
 */
public class TodayEditItem extends TodayItem {

    private final String name;
    public final boolean isDivider;

    public TodayEditItem(ItemType type, int order, String name, boolean isDivider) {
        super(type, order);
        this.name = name;
        this.isDivider = isDivider;
    }

    public static TodayEditItem createDivider(String name) {
        return new TodayEditItem(null, 0, name, true);
    }

    public String getName() {
        return name;
    }
}
