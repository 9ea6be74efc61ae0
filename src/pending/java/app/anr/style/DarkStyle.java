package app.anr.style;

import app.resource.ColorRes2;
import app.resource.DimenRes;

/**
 * The only style here whose isDark returns true.
 */
public class DarkStyle implements ActionBarStyle {
    @Override
    public int getAccentColor() {
        return ColorRes2.accentDark;
    }

    @Override
    public int getTextColor() {
        return DimenRes.textPrimary;
    }

    @Override
    public int getSecondaryColor() {
        return DimenRes.textSecondary;
    }

    /**
     * Divider and disabled share ColorRes2.secondaryDark.
     */
    @Override
    public int getDividerColor() {
        return ColorRes2.secondaryDark;
    }

    @Override
    public int getHintColor() {
        return DimenRes.textHint;
    }

    @Override
    public int getIconColor() {
        return ColorRes2.icon;
    }

    @Override
    public int getLinkColor() {
        return DimenRes.textPrimary;
    }

    @Override
    public int getBackground() {
        // Returns the same ColorRes2 value as the accent, while the other styles return a
        // DrawableRes here.
        return ColorRes2.accentDark;
    }

    @Override
    public int getTitleColor() {
        return ColorRes2.titleDark;
    }

    @Override
    public int getSubtitleColor() {
        // Shares the title's value, so the title and subtitle change together.
        return ColorRes2.titleDark;
    }

    @Override
    public int getPressedColor() {
        return ColorRes2.pressedDark;
    }

    @Override
    public boolean isDark() {
        return true;
    }

    @Override
    public int getDisabledColor() {
        return ColorRes2.secondaryDark;
    }

    @Override
    public int getErrorColor() {
        return DimenRes.textSecondary;
    }

    @Override
    public int getShadowColor() {
        return ColorRes2.shadow;
    }

    @Override
    public int getOverlayColor() {
        return DimenRes.textPrimary;
    }
}
