/*
 * Gives the settings views their attribute arrays and the index of each attribute in them, for
 * reading a TypedArray.
 */
package app.res2;

import com.alibaba.cloudmail.R;

/** Styleables of the settings views. */
public final class StyleableIds {

    /**
     * Holds R's array object itself, so its elements must not be changed.
     */
    public static final int[] MailSwipCardView = R.styleable.MailSwipCardView;
    public static final int mailSwipCardViewLayoutDirection = R.styleable.MailSwipCardView_swipLayoutDirection;
    public static final int[] SetupOnOffView = R.styleable.SetupOnOffView;
    public static final int SetupOnOffView_labelText = R.styleable.SetupOnOffView_labelText;
    public static final int SetupOnOffView_onOff = R.styleable.SetupOnOffView_onOff;

    private StyleableIds() {
    }
}
