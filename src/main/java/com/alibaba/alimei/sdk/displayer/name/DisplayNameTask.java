/*
 * Plain holder for one display-name request: the email, whether English is wanted, and whether
 * only the server may answer. The two-argument constructor leaves isOnlyFromServer false, which is
 * Java's default for a boolean field.
 */
package com.alibaba.alimei.sdk.displayer.name;

public class DisplayNameTask {

    public DisplayNameTask(String email, boolean isEnglish) {
        this.mEmail = email;
        this.mIsEnglish = isEnglish;
    }

    public DisplayNameTask(String email, boolean isEnglish,
            boolean isOnlyFromServer) {
        this.mEmail = email;
        this.mIsEnglish = isEnglish;
        this.mIsOnlyFromServer = isOnlyFromServer;
    }

    public String getEmail() {
        return mEmail;
    }

    public boolean isEnglish() {
        return mIsEnglish;
    }

    public boolean isOnlyFromServer() {
        return mIsOnlyFromServer;
    }

    public void setEmail(String mEmail) {
        this.mEmail = mEmail;
    }

    public void setIsEnglish(boolean mIsEnglish) {
        this.mIsEnglish = mIsEnglish;
    }

    public void setIsOnlyFromServer(boolean mIsOnlyFromServer) {
        this.mIsOnlyFromServer = mIsOnlyFromServer;
    }

    /**
     * These fields are package-private, so other classes in this package can read and write them
     * directly.
     */
    String mEmail;

    boolean mIsEnglish;

    boolean mIsOnlyFromServer;
}
