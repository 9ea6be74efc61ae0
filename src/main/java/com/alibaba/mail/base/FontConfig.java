/*
 * Holds switches read by the app: font settings (bold, family, path, embedded, fallback, cached),
 * a general enabled flag, rotation and slide-to-close flags, and two flags read from build
 * resources. enabled, cached and slideEnabled start true; the other booleans start false and the
 * strings null. autoRotate and slideEnabled are only read here, so they hold false and true.
 * isFeedbackEnabled and isFcmEnabled look up ArtifactRegistry's context on each call and give
 * false when it is null. The font getters and setters go through the IpChange dispatcher when the
 * runtime supports their key.
 */
package com.alibaba.mail.base;

import android.content.Context;

import app.context2.ArtifactRegistry;

import com.alibaba.cloudmail.R;
import com.android.alibaba.ip.runtime.AndroidInstantRuntime;
import com.android.alibaba.ip.runtime.IpChange;

public class FontConfig {
    private static transient IpChange $ipChange;

    private boolean bold;
    /**
     * Starts true, unlike bold, embedded and fallback.
     */
    private boolean enabled = true;
    private String fontFamily;
    /**
     * BaseComponent sets this to iconfont/iconfont.ttf on its shared default instance.
     */
    private String fontPath;
    private boolean embedded;
    private boolean fallback;
    /**
     * Starts true and is read through getCached.
     */
    private boolean cached = true;
    private boolean autoRotate;
    private boolean slideEnabled = true;

    /** Whether screens follow the device rotation (false: they keep portrait). */
    public boolean isAutoRotate() {
        return autoRotate;
    }

    /** Whether screens can be closed by sliding them away. */
    public boolean isSlideEnabled() {
        return slideEnabled;
    }

    /** Whether the settings show the feedback row: the build's alm_setting_show_feed_back. */
    public boolean isFeedbackEnabled() {
        Context context = ArtifactRegistry.getContext();
        // The boolean resource is read again on every call, and a missing context yields false
        // instead of an exception.
        return context != null && context.getResources().getBoolean(R.bool.alm_setting_show_feed_back);
    }

    /** Whether the FCM push setting is offered: not in the foreign build (alm_is_foreign_app). */
    public boolean isFcmEnabled() {
        Context context = ArtifactRegistry.getContext();
        // The result is inverted, so a build flagged as foreign returns false. With no context it
        // also returns false, so FCM stays off until ArtifactRegistry has one.
        return context != null && !context.getResources().getBoolean(R.bool.alm_is_foreign_app);
    }

    public boolean getBold() {
        IpChange change = $ipChange;
        // When the runtime supports the key, the value comes from ipc$dispatch with this as its
        // only argument, and the field is not read.
        return AndroidInstantRuntime.support(change, "1298187461") ? ((Boolean) change.ipc$dispatch("1298187461", new Object[]{this})) : this.bold;
    }

    public String getFontFamily() {
        IpChange change = $ipChange;
        return AndroidInstantRuntime.support(change, "984451115") ? ((String) change.ipc$dispatch("984451115", new Object[]{this})) : this.fontFamily;
    }

    public boolean getEnabled() {
        IpChange change = $ipChange;
        return AndroidInstantRuntime.support(change, "1104784684") ? ((Boolean) change.ipc$dispatch("1104784684", new Object[]{this}))
                : this.enabled;
    }

    public boolean isAvailable() {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "58258106")) {
            return (Boolean) change.ipc$dispatch("58258106", new Object[]{this});
        } else {
            // Without dispatch the font is always reported available, whatever the other fields
            // hold.
            return true;
        }
    }

    public boolean getEmbedded() {
        IpChange change = $ipChange;
        return AndroidInstantRuntime.support(change, "309050294") ? ((Boolean) change.ipc$dispatch("309050294", new Object[]{this})) : this.embedded;
    }

    public boolean getFallback() {
        IpChange change = $ipChange;
        return AndroidInstantRuntime.support(change, "-69444343") ? ((Boolean) change.ipc$dispatch("-69444343", new Object[]{this})) : this.fallback;
    }

    public boolean getCached() {
        IpChange change = $ipChange;
        return AndroidInstantRuntime.support(change, "-112837880") ? ((Boolean) change.ipc$dispatch("-112837880", new Object[]{this})) : this.cached;
    }

    public void setBold(boolean bold) {
        IpChange change = $ipChange;
        // A dispatched setter leaves the field unchanged; only the local path writes it.
        if (AndroidInstantRuntime.support(change, "-552768445")) {
            Object[] args = new Object[]{this, bold};
            change.ipc$dispatch("-552768445", args);
        } else {
            this.bold = bold;
        }
    }

    public void setEnabled(boolean enabled) {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "-745912858")) {
            Object[] args = new Object[]{this, enabled};
            change.ipc$dispatch("-745912858", args);
        } else {
            this.enabled = enabled;
        }
    }

    public void setFontFamily(String fontFamily) {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "-1846737749")) {
            Object[] args = new Object[]{this, fontFamily};
            change.ipc$dispatch("-1846737749", args);
        } else {
            this.fontFamily = fontFamily;
        }
    }

    public void setFontPath(String fontPath) {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "-916016613")) {
            Object[] args = new Object[]{this, fontPath};
            change.ipc$dispatch("-916016613", args);
        } else {
            // No check is made, so null or an empty path is stored as given.
            this.fontPath = fontPath;
        }
    }

    public void setEmbedded(boolean embedded) {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "917843048")) {
            Object[] args = new Object[]{this, embedded};
            change.ipc$dispatch("917843048", args);
        } else {
            this.embedded = embedded;
        }
    }

    public void setFallback(boolean fallback) {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "874843125")) {
            Object[] args = new Object[]{this, fallback};
            change.ipc$dispatch("874843125", args);
        } else {
            this.fallback = fallback;
        }
    }

    public void setCached(boolean cached) {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "1354697302")) {
            Object[] args = new Object[]{this, cached};
            change.ipc$dispatch("1354697302", args);
        } else {
            this.cached = cached;
        }
    }
}
