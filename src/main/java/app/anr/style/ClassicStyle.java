/*
 * Supplies the classic action bar look as fixed resource identifiers from ColorRes2, DimenRes and
 * DrawableRes through the ActionBarStyle getters. No getter holds state, so a caller can read the
 * properties in any order and as often as it likes.
 */
package app.anr.style;

import app.resource.ColorRes2;
import app.resource.DimenRes;
import app.resource.DrawableRes;

/**
 * Identical to LightStyle except for the accent color and the background drawable. isDividerShown returns
 * false.
 */
public class ClassicStyle implements ActionBarStyle {
    @Override
    public int getLeftButtonTextColor() {
        // The accentClassic color is used only by this style and marks the left button.
        return ColorRes2.accentClassic;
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
        // A color is still returned even though isDividerShown reports false, so every getter has
        // a value whichever one a caller checks first.
        return ColorRes2.secondaryLight;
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
        // This style alone uses the backgroundClassic drawable.
        return DrawableRes.backgroundClassic;
    }

    @Override
    public int getTitleColor() {
        return ColorRes2.titleLight;
    }

    @Override
    public int getSubtitleTextColor() {
        return ColorRes2.secondaryLight;
    }

    @Override
    public int getRightButtonTextColor() {
        return ColorRes2.secondaryLight;
    }

    @Override
    public boolean isDividerShown() {
        return false;
    }

    @Override
    public int getInputHintColor() {
        return ColorRes2.secondaryLight;
    }

    @Override
    public int getRightButtonTextSize() {
        return DimenRes.textSecondary;
    }

    @Override
    public int getInputTextColor() {
        // All three styles use the shadow color for input text.
        return ColorRes2.shadow;
    }

    @Override
    public int getTitleTextSize() {
        return DimenRes.textPrimary;
    }
}
