/*
 * Supplies the dark action bar look as fixed resource identifiers behind the ActionBarStyle
 * getters. Colors come from ColorRes2, sizes from DimenRes and the background from DrawableRes,
 * and no getter holds state.
 */
package app.anr.style;

import app.resource.ColorRes2;
import app.resource.DimenRes;
import app.resource.DrawableRes;

/**
 * The only style here whose isDividerShown returns true.
 */
public class DarkStyle implements ActionBarStyle {
    @Override
    public int getLeftButtonTextColor() {
        return ColorRes2.accentDark;
    }

    @Override
    public int getLeftButtonTextSize() {
        return DimenRes.textPrimary;
    }

    @Override
    public int getSubtitleTextSize() {
        return DimenRes.textSecondary;
    }

    @Override
    public int getDividerColor() {
        // This color pairs with isDividerShown returning true in this style.
        return ColorRes2.secondaryDark;
    }

    @Override
    public int getInputTextSize() {
        return DimenRes.textHint;
    }

    @Override
    public int getOpsTextColor() {
        return ColorRes2.icon;
    }

    @Override
    public int getOpsTextSize() {
        return DimenRes.textPrimary;
    }

    @Override
    public int getBackground() {
        // Returns backgroundLight, the same drawable LightStyle uses, so only the colors set this
        // style apart.
        return DrawableRes.backgroundLight;
    }

    @Override
    public int getTitleColor() {
        return ColorRes2.titleDark;
    }

    @Override
    public int getSubtitleTextColor() {
        // The subtitle shares titleDark with the title, while the other two styles give the
        // subtitle secondaryLight.
        return ColorRes2.titleDark;
    }

    @Override
    public int getRightButtonTextColor() {
        // The right button takes the pressedDark color rather than a secondary color.
        return ColorRes2.pressedDark;
    }

    @Override
    public boolean isDividerShown() {
        return true;
    }

    @Override
    public int getInputHintColor() {
        return ColorRes2.secondaryDark;
    }

    @Override
    public int getRightButtonTextSize() {
        return DimenRes.textSecondary;
    }

    @Override
    public int getInputTextColor() {
        return ColorRes2.shadow;
    }

    @Override
    public int getTitleTextSize() {
        return DimenRes.textPrimary;
    }
}
