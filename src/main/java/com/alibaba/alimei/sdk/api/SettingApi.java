/*
 * Declares the user preferences the app reads and writes. These cover language, attachment
 * download folder, folder-type choices, folder sync, display options, DND settings, swipe actions,
 * translation defaults, system calendar visibility, an FCM switch and the reply and forward prefix
 * position. Reads return their value directly, except querySenderMail, which answers through a
 * ResultCallback. Most writes report a Boolean through a ResultCallback, but updateLanguage, both
 * translation setters, updateFcmSwitch and setReFwSubjectPrefixPosition take none.
 */
package com.alibaba.alimei.sdk.api;

import com.alibaba.alimei.framework.ResultCallback;

public interface SettingApi {


    String queryLanguage();

    void updateLanguage(String langugage);

    String queryAttachmentDownloadDir();

    void updateAttachmentDownloadDir(String tempDir, ResultCallback<Boolean> result);

    void selectFolderAsType(String folderId, int type, ResultCallback<Boolean> result);

    String getSelectedFolderByType(int type);

    boolean getFolderSync2Server(int folderType);

    void setFolderSync2Server(int boxType, boolean checked, ResultCallback<Boolean> result);

    boolean getCopySendMail2Sent();

    void setCopySendMail2Sent(boolean checked, ResultCallback<Boolean> result);

    void setShownType(int value, ResultCallback<Boolean> result);

    int getShownType();

    void setSenderMail(String senderName, ResultCallback<Boolean> result);

    void querySenderMail(ResultCallback<String> result);

    void setAutoDownloadMailDetail(int value, ResultCallback<Boolean> result);

    int getAutoDownloadMailDetailStatus();

    int queryShowBodyPictureType();

    void updateShowBodyPictureType(int type, ResultCallback<Boolean> result);

    boolean queryNewMailNotificationSound();

    void updateNewMailNotificationSound(boolean isSound, ResultCallback<Boolean> result);

    boolean queryLandscapeMode();

    void updateLandscapeMode(boolean isLandscapeMode, ResultCallback<Boolean> result);

     boolean queryForwardWithAttachment();

    void updateForwardWithAttachment(boolean value, ResultCallback<Boolean> result);

    boolean queryDNDSync();

    void updateDND(boolean dnd, ResultCallback<Boolean> result);

    /**
     * Each ACTION_ value is a single distinct bit (1, 2, 4, 8, 16 and 1 << 14 = 16384), so values
     * can be ORed and tested with &. For example, ACTION_DELETE | ACTION_MOVE = 10, and 10 &
     * ACTION_MOVE = 8.
     */
    int ACTION_READ_UNREAD = 1;
    int ACTION_DELETE = 2;
    int ACTION_TOKEN_FOLLOW = 4;
    int ACTION_MOVE = 8;
    int ACTION_SHIFT = 16;
    /**
     * ACTION_NONE leaves the bits 32 through 8192 unused between it and ACTION_SHIFT.
     */
    int ACTION_NONE = 1 << 14;

    int queryMailItemSwipAction();

    void updateMailItemSwipAction(int action, ResultCallback<Boolean> result);

    /**
     * These constants are ints, 1 and 0, while isAttachShowMailList and updateAttachShowMailList
     * use boolean; the avatar pair below follows the same pattern.
     */
    int SHOW_ATTACH_ON_MAIL_LIST = 1;
    int SHOW_ATTACH_NOT_ON_MAIL_LIST = 0;

    boolean isAttachShowMailList();

    void updateAttachShowMailList(boolean show, ResultCallback<Boolean> result);

    int SHOW_AVATAR_ON_MAIL_LIST = 1;
    int SHOW_AVATAR_NOT_ON_MAIL_LIST = 0;

    boolean isAvatarShowMailList();

    void updateAvatarShowMailList(boolean show, ResultCallback<Boolean> result);

    /**
     * These are consecutive codes 0, 1 and 2, not bits, so ORing them gives values that match none
     * of them, for example 1 | 2 = 3.
     */
    int WIFI_ONLY = 0;
    int WIFI_AND_MOBILE_NET = 1;
    int NEVER = 2;

    boolean showAdvanceSetting();

    String getMailTranslateDefaultLanguage(String langFrom);

    void setMailTranslateDefaultLanguage(String langFrom, String transTo);

    boolean getMailTranslateSwitchHintEnable(String langFrom);

    void setMailTranslateSwitchHintEnable(String langFrom, boolean enable);

    /**
     * The values are 22 and 10. updateDndTime sets both in one call, so start and duration change
     * together and share one callback result.
     */
    int DND_START_TIME = 22;
    int DND_DURATION = 10;

    int getDndStartTime();

    int getDndDuration();

    void updateDndTime(int starttime, int duration, ResultCallback<Boolean> result);

    boolean querySystemCalendarVisible(String calendarName);

    void updateSystemCalendarVisible(String calendarName, boolean isVisible, ResultCallback<Boolean> result);

    void updateFcmSwitch(boolean isOpen);

    boolean isFcmSwitchOn();

    void setReFwSubjectPrefixPosition(int position);

    int getReFwSubjectPrefixPosition();
}
