/*
 * Callback receiving the clicked menu item plus an extra object typed by the caller.
 */
package app.menu;

public interface MenuItemClickListener<T> {
    void onMenuItemClick(MenuItem2 menuItem, T obj);
}
