package app.resource;

import com.alibaba.cloudmail.R;

/**
 * The styles that popups, dialogs and the font overlay use, under the names their code uses.
 */
public final class StyleRes2 {
    public static final int MenuPopup = R.style.MenuPopup;
    public static final int popupWindowStyle = R.style.popupWindowStyle;
    public static final int translatePopupStyle = R.style.translatePopupStyle;
    public static final int bottomDialogAnimation = R.style.bottomDialogAnimation;
    public static final int themeOverlay = R.style.themeOverlay;
}
