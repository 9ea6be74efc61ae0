package app.anr.style;

import app.resource.ColorRes2;
import app.resource.DimenRes;
import app.resource.DrawableRes;

/**
 * Identical to LightStyle except for the accent color and the background drawable. isDark returns
 * false.
 */
public class ClassicStyle implements ActionBarStyle {
    @Override
    public int getAccentColor() {
        return ColorRes2.accentClassic;
    }

    @Override
    public int getTextColor() {
        // The text, secondary, hint, link, error and overlay getters return DimenRes values, not
        // ColorRes2.
        return DimenRes.textPrimary;
    }

    @Override
    public int getSecondaryColor() {
        return DimenRes.textSecondary;
    }

    @Override
    public int getDividerColor() {
        // Divider, subtitle, pressed and disabled all share ColorRes2.secondaryLight, so changing
        // that resource changes all four.
        return ColorRes2.secondaryLight;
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
        return DrawableRes.backgroundClassic;
    }

    @Override
    public int getTitleColor() {
        return ColorRes2.titleLight;
    }

    @Override
    public int getSubtitleColor() {
        return ColorRes2.secondaryLight;
    }

    @Override
    public int getPressedColor() {
        return ColorRes2.secondaryLight;
    }

    @Override
    public boolean isDark() {
        return false;
    }

    @Override
    public int getDisabledColor() {
        return ColorRes2.secondaryLight;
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
