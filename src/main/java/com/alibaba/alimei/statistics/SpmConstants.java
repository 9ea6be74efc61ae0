/*
 * Fixed spm tag strings, each made of four dot-separated parts that begin with "alm".
 */
package com.alibaba.alimei.statistics;

/**
 * Click and page tags ("spm" codes) of the "me" screen's entries.
 */
public class SpmConstants {

    /**
     * The tag of the page itself, with 0.0 in the last two parts.
     */
    public static final String MINE_PAGE = "alm.mine.0.0";
    public static final String MINE_H5_APP = "alm.mine.app.h5";
    public static final String MINE_NOTE = "alm.mine.app.note";
    public static final String MINE_BASE_MODE = "alm.mine.app.basemode";
    public static final String MINE_SETTINGS = "alm.mine.app.settings";
    /**
     * Tags of actions on the mail list, not entries of the "me" screen.
     */
    public static final String MAIL_MARK_READ = "alm.maillist.action.read";
    public static final String MAIL_MARK_ALL_READ = "alm.maillist.action.allread";
    public static final String MAIL_FAVORITE = "alm.maillist.action.favorite";
    public static final String MAIL_MOVE = "alm.maillist.action.move";
    public static final String MAIL_REMINDER = "alm.maillist.action.reminder";
    public static final String MAIL_DELETE = "alm.maillist.action.delete";
}
