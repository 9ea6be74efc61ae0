/*
 * Supplies action bar settings: the style from StyleFactory.getStyle(1), no menu resource (0), and
 * the shared action bar layout from LayoutIds.
 */
package app.contact.callback;

import ui.actionbar.ActionBarConfig;

import app.anr.style.ActionBarStyle;
import app.anr.style.StyleFactory;

import app.webview.LayoutIds;

public class DefaultSettings implements ActionBarConfig {
    @Override
    public ActionBarStyle getActionBarStyle() {
        return StyleFactory.getStyle(1);
    }

    @Override
    public int getMenuRes() {
        return 0;
    }

    @Override
    public int getLayoutRes() {
        return LayoutIds.actionBarLayout;
    }
}
