/*
 * Declares what a caller can do with an action bar: set listeners, icons or text on the left and
 * right buttons, enable or show the right button, and set the title by string or resource id. It
 * also covers the style, replacing or appending ops items with a shared click listener, showing
 * the ops view, and enabling or disabling ops items by int id.
 */
package ui.actionbar;

import android.view.View;

import app.anr.style.ActionBarStyle;

import app.menu.MenuItem2;

import app.menu.MenuItemClickListener;

import java.util.List;

public interface ActionBarController {
    void setLeftClickListener(View.OnClickListener listener);

    void setRightClickListener(View.OnClickListener listener);

    void setLeftButton(int resId);

    void setRightButton(int resId);

    void setRightButton(String text);

    void enableRightButton(boolean enabled);

    void showRightButton(boolean show);

    void setTitle(String title);

    void setTitle(int resId);

    void setActionBarStyle(ActionBarStyle style);

    void setOpsItems(List<MenuItem2> items, MenuItemClickListener<View> itemClickListener);

    void addOpsItems(List<MenuItem2> items, MenuItemClickListener<View> itemClickListener);

    void addOpsItem(MenuItem2 item, MenuItemClickListener<View> itemClickListener);

    void showOpsView(boolean show);

    void enableOpsItem(int id);

    void disableOpsItem(int id);
}
