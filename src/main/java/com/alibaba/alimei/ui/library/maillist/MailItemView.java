/*
 * Builds a plain mail row whose preview area is one horizontal strip. The snippet text fills the
 * remaining width, and a prefix icon sits at its right end. Both views are stored in the inherited
 * snippetView and starButton fields, so later binding can reach them without looking them up. No
 * extra or thumbnail view is built; those factories return null.
 */
package com.alibaba.alimei.ui.library.maillist;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.alibaba.alimei.ui.library.ResourceIds;
import com.alibaba.mail.base.widget.IconFontTextView;
import com.alibaba.mail.base.widget.SingleLineView;
import com.android.alibaba.ip.runtime.AndroidInstantRuntime;
import com.android.alibaba.ip.runtime.IpChange;

public class MailItemView extends AbsMailItemView {
    private static transient IpChange $ipChange;

    public MailItemView(Context context) {
        // The one- and two-argument constructors both end in the three-argument one, passing null
        // attributes and a default style of -1.
        this(context, null);
    }

    @Override
    protected View createPreviewView(Context context) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-331204608")) {
            return (View) ipChange.ipc$dispatch("-331204608", new Object[]{this, context});
        }

        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER_VERTICAL;
        // A top margin of rowPadding separates the strip from the content above it; these params
        // are applied to both the container and the snippet view.
        layoutParams.setMargins(0, rowPadding, 0, 0);

        LinearLayout layoutOfTime = new LinearLayout(context);
        layoutOfTime.setOrientation(LinearLayout.HORIZONTAL);
        layoutOfTime.setLayoutParams(layoutParams);

        SingleLineView snippetView = new SingleLineView(context);
        snippetView.setId(ResourceIds.mailSnippet);
        // Text size is set in raw pixels from the inherited cardCornerRadius value, and the colour
        // from readTimeColor, so changing either field also changes this text.
        snippetView.setTextSize(TypedValue.COMPLEX_UNIT_PX, cardCornerRadius);
        snippetView.setTextColor(readTimeColor);
        snippetView.setLayoutParams(layoutParams);
        snippetView.setSingleLine(true);
        snippetView.setEllipsize(TextUtils.TruncateAt.END);
        // Width 0 with weight 1 makes the snippet take whatever width the icon leaves. Together
        // with the end ellipsis, long text is cut off instead of pushing the icon out of the row.
        LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams2.setMargins(0, 0, 0, 0);
        layoutParams2.weight = 1;
        layoutParams2.gravity = Gravity.CENTER_VERTICAL;
        layoutOfTime.addView(snippetView, layoutParams2);


        this.snippetView = snippetView;

        IconFontTextView flagView = AbsMailItemView.createPrefixIcon(context);
        FrameLayout.LayoutParams levelParam = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        levelParam.gravity = Gravity.CENTER_VERTICAL;
        layoutOfTime.addView(flagView, levelParam);
        // The same icon view serves as this row's star control.
        this.starButton = flagView;

        return layoutOfTime;
    }

    public MailItemView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public MailItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected View createExtraView(Context context) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-1008868578")) {
            return (View) ipChange.ipc$dispatch("-1008868578", new Object[]{this, context});
        }
        return null;
    }

    @Override
    protected View createThumbnailView(Context context) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-226033225")) {
            return (View) ipChange.ipc$dispatch("-226033225", new Object[]{this, context});
        }
        return null;
    }

}
