/*
 * Callback contract: create fills a SwipeMenu, and getItemViewType reports an int.
 */
package app.swipemenu;

public interface SwipeMenuCreator {
    void create(SwipeMenu swipeMenu);

    int getItemViewType();
}
