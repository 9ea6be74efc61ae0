/*
 * Holds an ordered list of body parts, a parent part set through setParent, and a content type
 * that this class reads but never assigns. It is the base that concrete multipart bodies extend.
 */
package com.alibaba.alimei.emailcommon.mail;

import java.util.ArrayList;

public abstract class Multipart implements Body {
    protected Part mParent;
    /**
     * Kept in insertion order; getBodyPart(i) throws IndexOutOfBoundsException when i is negative
     * or not below getCount().
     */
    protected ArrayList<BodyPart> mParts;
    protected String mType;

    public Multipart() {
        this.mParts = new ArrayList<>();
    }

    public void addBodyPart(BodyPart part) throws MessagingException {
        this.mParts.add(part);
    }

    public BodyPart getBodyPart(int index) throws MessagingException {
        return this.mParts.get(index);
    }

    public String getContentType() throws MessagingException {
        return this.mType;
    }

    public int getCount() throws MessagingException {
        return this.mParts.size();
    }

    public void setParent(Part parent) throws MessagingException {
        this.mParent = parent;
    }
}
