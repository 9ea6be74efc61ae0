package com.alibaba.mail.base.theme;

/**
 * Names of the colours a theme may set; each is looked up as a colour resource of that name.
 */
public final class ThemeKeys {

    public static final String INDICATOR_BACKGROUND = "theme_indicator_background";

    private ThemeKeys() {
    }
}
