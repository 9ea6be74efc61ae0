/*
 * Declares reads and writes of mail app preferences. Generic key-based accessors cover boolean,
 * int and string values. Named getters and setters cover notification sound, do-not-disturb time,
 * list display, language, translation and folder choices. Most update methods return a boolean,
 * while setters such as setReFwSubjectPrefixPosition, updateFcmSwitch and updateLanguage return
 * void, so only some writes report an outcome. Translation settings and system calendar visibility
 * are read by account name; the other named settings take no account.
 */
package app.mail.api;

public interface MailSettings {
    boolean updateNewMailNotificationSound(boolean enabled);

    /**
     * Takes an int default value but returns a String.
     */
    String getPreferenceWithDefault(String key, int defaultValue);

    boolean updateSystemCalendarVisible(String key, boolean value);

    boolean updateBooleanPreference(String key, boolean value);

    void setBooleanPreference(String key, boolean value);

    boolean getBooleanPreference(String key);

    boolean containsPreference(String key);

    boolean showAdvanceSetting(String key);

    int queryAutoDownloadMailDetailStatus(String key);

    int queryMailItemSwipAction(String key);

    String querySenderMail(String key);

    boolean setSenderMail(String key, String value);

    boolean hasIntPreference(String key, int value);

    boolean setAutoDownloadMailDetail(String key, int value);

    /**
     * Takes an extra boolean beyond the key and value, unlike the other int setters.
     */
    boolean updateIntPreference(String key, int value, boolean flag);

    void updateMailItemSwipAction(String key, int value);

    boolean updateAvatarShowMailList(boolean enabled);

    boolean updateDND(boolean enabled);

    boolean updateForwardWithAttachment(boolean enabled);

    boolean updateLandscapeMode(boolean enabled);

    boolean updateAttachShowMailList(boolean enabled);

    boolean updateShowBodyPictureType(int type);

    boolean setShownType(int type);

    /**
     * Start time and duration are written together here and read back separately through
     * getDndStartTime and getDndDuration.
     */
    boolean updateDndTime(int startTime, int duration);

    boolean updateAttachmentDownloadDir(String dir);

    boolean selectFolderAsType(String key, String value, int type);

    int getDndDuration();

    int getDndStartTime();

    String getMailTranslateDefaultLanguage(String accountName);

    boolean getMailTranslateSwitchHintEnable(String accountName);

    int getReFwSubjectPrefixPosition();

    int getShownType();

    boolean isAttachShowMailList();

    boolean isAvatarShowMailList();

    boolean isFcmSwitchOn();

    String queryAttachmentDownloadDir();

    boolean queryDNDSync();

    boolean queryForwardWithAttachment();

    boolean queryLandscapeMode();

    String queryLanguage();

    boolean queryNewMailNotificationSound();

    int queryShowBodyPictureType();

    boolean querySystemCalendarVisible(String accountName);

    void setMailTranslateDefaultLanguage(String accountName, String language);

    void setMailTranslateSwitchHintEnable(String accountName, boolean enable);

    void setReFwSubjectPrefixPosition(int position);

    void updateFcmSwitch(boolean on);

    void updateLanguage(String language);
}
