/*
 * Groups config module names by when they are initialised and by config type. Each constant pairs
 * an OrangeConfigInitAt with an OrangeConfigType and a varargs list of module strings taken from
 * Module values. APPLICATION_STANDARD passes no module names, so its getModules returns an empty
 * array, not null.
 */
package com.alibaba.alimei.lanucher.config.enumeration;

import com.alibaba.alimei.baseconfiglibrary.constant.Module;

public enum OrangeConfigInitModule {
    APPLICATION_STANDARD(OrangeConfigInitAt.APPLICATION_CREATE,
            OrangeConfigType.STANDARD
    ),
    APPLICATION_CUSTOM(OrangeConfigInitAt.APPLICATION_CREATE,
            OrangeConfigType.CUSTOM,
            Module.CUSTOM_LIMIT_CONFIG.getValue()
    ),
    HOME_STANDARD(OrangeConfigInitAt.ENTER_HOME,
            OrangeConfigType.STANDARD,
            Module.STANDARD_20210708.getValue(),
            Module.STANDARD_20210819.getValue(),
            Module.STANDARD_20211018.getValue(),
            Module.STANDARD_PRIVACY.getValue(),
            Module.STANDARD_20220808.getValue(),
            Module.STANDARD_LANVALIO.getValue(),
            Module.ONLY_FOR_TEST.getValue()
    );


    private OrangeConfigInitAt mInitAt;
    private OrangeConfigType mType;
    /**
     * Holds the varargs array exactly as passed, and getModules hands out this same array rather
     * than a copy.
     */
    private String[] mModules;

    OrangeConfigInitModule(OrangeConfigInitAt initAt, OrangeConfigType type, String... modules) {
        this.mInitAt = initAt;
        this.mType = type;
        this.mModules = modules;
    }

    public OrangeConfigInitAt getInitAt() {
        return mInitAt;
    }

    public String[] getModules() {
        return mModules;
    }

    public OrangeConfigType getType() {
        return mType;
    }
}
