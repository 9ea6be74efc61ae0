/*
 * Holds the indent level shared by the list-paragraph spans and converts it to and from an HTML
 * margin in steps of 40. Subclasses read marginLeft and default_margin to compute their leading
 * margin and where their marker is drawn.
 */
package com.alibaba.alimei.ui.library.mail.richtext.span;

import android.os.Parcel;
import android.text.style.BulletSpan;

import com.android.alibaba.ip.runtime.AndroidInstantRuntime;
import com.android.alibaba.ip.runtime.IpChange;

import app.util2.ViewUtils2;

import app.account4.MailFacade;

public class AlimeiParagraphSpan extends BulletSpan {
    private static transient IpChange $ipChange;
    /**
     * Pixel width of one indent level: 40 dp, converted once when the class is initialized, using
     * the context MailFacade returns at that moment.
     */
    public static final int MARGIN = ViewUtils2.dpToPx(MailFacade.getContext(), 40);
    public static final int MARGIN_HTML = 40;
    /**
     * Padding unit that the subclasses add into their getLeadingMargin results.
     */
    protected int default_margin = 10;
    protected int marginLeft = 0;

    public AlimeiParagraphSpan() {
    }

    // Maps an HTML margin back to an indent level (one level per 40)
    public void setMargin(float f) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-88058166")) {
            ipChange.ipc$dispatch("-88058166", new Object[]{this, Float.valueOf(f)});
            return;
        }
        // The cast truncates f before the division, and 40 maps to level 0 just as 0 does. For
        // example, 120f gives 3 - 1 = 2, while 79.9f gives 79 / 40 = 1, and so level 0.
        int level = (int) f / 40;
        this.marginLeft = Math.max(0, level - 1);
    }

    public AlimeiParagraphSpan(int i, int i2) {
        super(i, i2);
    }

    public AlimeiParagraphSpan(int i) {
        super(i);
    }

    public AlimeiParagraphSpan(Parcel parcel) {
        super(parcel);
    }

    public void addMargin() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-848846249")) {
            ipChange.ipc$dispatch("-848846249", new Object[]{this});
            return;
        }
        this.marginLeft++;
    }

    public void decreaseMargin() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "1024221112")) {
            ipChange.ipc$dispatch("1024221112", new Object[]{this});
            return;
        }
        this.marginLeft--;
    }

    public int getHtmlMargin() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "1895316042")) {
            return ((Integer) ipChange.ipc$dispatch("1895316042", new Object[]{this})).intValue();
        }
        // Inverse of setMargin: level 0 gives 0, level 1 gives 80 and level 2 gives 120, and each
        // of these maps back to the same level through setMargin.
        int i = this.marginLeft;
        if (i != 0) {
            i++;
        }
        return i * 40;
    }

    public int getMarginLeft() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "1250803502")) {
            return ((Integer) ipChange.ipc$dispatch("1250803502", new Object[]{this})).intValue();
        }
        return this.marginLeft;
    }

    public void setMarginLeft(int i) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-819920076")) {
            ipChange.ipc$dispatch("-819920076", new Object[]{this, Integer.valueOf(i)});
            return;
        }
        this.marginLeft = i;
    }
}
