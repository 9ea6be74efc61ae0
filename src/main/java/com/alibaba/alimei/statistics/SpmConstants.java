package com.alibaba.alimei.statistics;

/**
 * Click and page tags ("spm" codes) of the "me" screen's entries.
 */
public class SpmConstants {

    public static final String MINE_PAGE = "alm.mine.0.0";
    public static final String MINE_H5_APP = "alm.mine.app.h5";
    public static final String MINE_NOTE = "alm.mine.app.note";
    public static final String MINE_BASE_MODE = "alm.mine.app.basemode";
    public static final String MINE_SETTINGS = "alm.mine.app.settings";
}
