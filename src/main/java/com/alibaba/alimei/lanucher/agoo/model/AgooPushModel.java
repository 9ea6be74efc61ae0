/*
 * Push message with a title, text, URL, sound and an optional extras object.
 */
package com.alibaba.alimei.lanucher.agoo.model;

import android.text.TextUtils;

import com.android.alibaba.ip.runtime.AndroidInstantRuntime;
import com.android.alibaba.ip.runtime.IpChange;

public class AgooPushModel {
    private static transient IpChange $ipChange;

    public String title;

    public String text;

    public String url;

    public String sound;

    public AgooPushExtModel exts;

    /**
     * Counts as new mail only when the extras exist and both email and mailId are non-empty. For
     * example, a null exts gives false, and so does exts with email set but an empty mailId.
     */
    public boolean isNewMail(){
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "1528388061")) {
            return (boolean) change.ipc$dispatch("1528388061", new Object[]{this});
        }
        return exts != null && !TextUtils.isEmpty(exts.email) && !TextUtils.isEmpty(exts.mailId);
    }
}
