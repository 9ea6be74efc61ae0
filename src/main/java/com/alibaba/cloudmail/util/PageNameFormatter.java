package com.alibaba.cloudmail.util;

/**
 * Page names for the user-track (TBS) page events of the oldest screens: the screen's class
 * simple name, as their createPage calls pass it.
 */
public final class PageNameFormatter {

    private PageNameFormatter() {
    }

    public static String format(String name) {
        return name == null ? "" : name.trim();
    }
}
