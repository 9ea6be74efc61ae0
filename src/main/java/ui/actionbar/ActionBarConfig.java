/*
 * Supplies what ActionBarBuilder.create needs: a fallback style, an optional menu resource and a
 * layout.
 */
package ui.actionbar;

import app.anr.style.ActionBarStyle;

public interface ActionBarConfig {
    ActionBarStyle getActionBarStyle();
    int getMenuRes();

    int getLayoutRes();
}
