/*
 * A plain holder of sender details. Fields stay null, or false for the signature flag, until set,
 * and toString prints all of them.
 */
package com.alibaba.alimei.emailcommon;

/**
 * Who a mail is sent as: the From name and address, a description and whether the signature is
 * used.
 */
public class Identity {

    private String mName;
    private String mEmail;
    private String mDescription;
    private String mSignature;
    private boolean mSignatureUse;

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        this.mName = name;
    }

    public String getEmail() {
        return mEmail;
    }

    public void setEmail(String email) {
        this.mEmail = email;
    }

    public String getDescription() {
        return mDescription;
    }

    public void setDescription(String description) {
        this.mDescription = description;
    }

    public String getSignature() {
        return mSignature;
    }

    public void setSignature(String signature) {
        this.mSignature = signature;
    }

    /**
     * False until setSignatureUse(true) is called.
     */
    public boolean getSignatureUse() {
        return mSignatureUse;
    }

    public void setSignatureUse(boolean signatureUse) {
        this.mSignatureUse = signatureUse;
    }

    @Override
    public String toString() {
        // Every field is printed, the signature text included.
        return "Identity [mDescription=" + mDescription + ", mName=" + mName + ", mEmail=" + mEmail
                + ", mSignature=" + mSignature + ", mSignatureUse=" + mSignatureUse + "]";
    }
}
