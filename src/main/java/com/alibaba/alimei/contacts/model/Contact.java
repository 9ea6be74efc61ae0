/*
 * Mutable holder for one contact's attributes. They are read and written only through paired
 * getters and setters, with no checks and no derived values. Unlike the request models it does not
 * extend BaseJsonModel, so it has no ToJson of its own. Fields start at Java defaults: zero for
 * numbers, false for flags and null for the two strings.
 */
package com.alibaba.alimei.contacts.model;

public class Contact {

    /**
     * The contact id is a long, while nameRawContactId is only an int, so one cannot be assigned
     * to the other without a cast.
     */
    private long id;
    private String displayName;

    private int nameRawContactId;
    private int timesContacted;
    private long photoFileId;
    private String customRingtone;
    private boolean starred;

    /**
     * Time and id fields are plain longs, and this class enforces no unit or range on them, so
     * callers must agree on what they hold.
     */
    private long lastStatusUpdateId;
    private int sendToVoiceMail;
    private long lastTimeContacted;
    /**
     * The field keeps its is prefix, so its accessors are isInGroupVisible and setInGroupVisible.
     */
    private boolean isInGroupVisible;

    /**
     * These flags are stored on their own, and nothing in this class keeps them in step with any
     * phone or email data.
     */
    private boolean hasPhoneNumber;
    private boolean hasEmailAddress;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String pDisplayName) {
        this.displayName = pDisplayName;
    }

    public int getNameRawContactId() {
        return nameRawContactId;
    }

    public void setNameRawContactId(int pNameRawContactId) {
        this.nameRawContactId = pNameRawContactId;
    }

    public int getTimesContacted() {
        return timesContacted;
    }

    public void setTimesContacted(int pTimesContacted) {
        this.timesContacted = pTimesContacted;
    }

    public long getPhotoFileId() {
        return photoFileId;
    }

    public void setPhotoFileId(long photoFileId) {
        this.photoFileId = photoFileId;
    }

    public String getCustomRingtone() {
        return customRingtone;
    }

    public void setCustomRingtone(String customRingtone) {
        this.customRingtone = customRingtone;
    }

    public boolean isStarred() {
        return starred;
    }

    public void setStarred(boolean starred) {
        this.starred = starred;
    }

    public long getLastStatusUpdateId() {
        return lastStatusUpdateId;
    }

    public void setLastStatusUpdateId(long lastStatusUpdateId) {
        this.lastStatusUpdateId = lastStatusUpdateId;
    }

    public int getSendToVoiceMail() {
        return sendToVoiceMail;
    }

    public void setSendToVoiceMail(int sendToVoiceMail) {
        this.sendToVoiceMail = sendToVoiceMail;
    }

    public long getLastTimeContacted() {
        return lastTimeContacted;
    }

    public void setLastTimeContacted(long lastTimeContacted) {
        this.lastTimeContacted = lastTimeContacted;
    }

    public boolean isInGroupVisible() {
        return isInGroupVisible;
    }

    public void setInGroupVisible(boolean isInGroupVisible) {
        this.isInGroupVisible = isInGroupVisible;
    }

    public boolean isHasPhoneNumber() {
        return hasPhoneNumber;
    }

    public void setHasPhoneNumber(boolean hasPhoneNumber) {
        this.hasPhoneNumber = hasPhoneNumber;
    }

    public boolean isHasEmailAddress() {
        return hasEmailAddress;
    }

    public void setHasEmailAddress(boolean hasEmailAddress) {
        this.hasEmailAddress = hasEmailAddress;
    }
}
