package com.alibaba.alimei.widget.viewpagerindicator;

/**
 * One tab's title; its text is what the pager adapter hands out as the page title.
 */
public class TitleStruct {

    private final String title;

    public TitleStruct(String title) {
        this.title = title;
    }

    @Override
    public String toString() {
        return title;
    }
}
