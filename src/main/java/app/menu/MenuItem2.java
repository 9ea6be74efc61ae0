/*
 * Describes one menu entry: an action code, an optional icon resource and display texts. Entries
 * are built only through static factories, each of which picks one of the private constructors.
 * The title-based factories chain to the five-argument constructor, which defaults the icon to -1,
 * enabled to true and the subtitle to null. Badge count, style and tag are the only fields that
 * can change after creation.
 */
package app.menu;

import androidx.annotation.NonNull;

public class MenuItem2 {

    /**
     * Caller-defined code for what the item does; nothing in this class interprets it.
     */
    private int action;

    private int iconResId;

    /**
     * Set only by ofText. MenuAdapter shows it in the icon view when the icon resource is not
     * positive.
     */
    private String text;

    private String title;

    private String subtitle;

    private int badgeCount;

    private boolean enabled;

    private int style;

    private Object tag;

    /**
     * The (String, int) and (int, String) overloads differ only in parameter order, and that order
     * decides whether the string becomes the text or the title.
     */
    private MenuItem2(String menuText, int action) {
        this.text = menuText;
        this.action = action;
    }


    /**
     * Leaves the title null and enabled at its default of false, as the text constructor does too.
     */
    private MenuItem2(int action, int iconResId) {
        this.action = action;
        this.iconResId = iconResId;
    }

    /**
     * -1 marks "no icon", because MenuAdapter only shows resource ids greater than zero.
     */
    private MenuItem2(int action, String title) {
        this(action, -1, title);
    }

    private MenuItem2(int action, String title, String subtitle) {
        this(action, -1, title, subtitle);
    }

    private MenuItem2(int action, int iconResId, String title) {
        this(action, iconResId, title, true, null);
    }

    private MenuItem2(int action, int iconResId, String title, String subtitle) {
        this(action, iconResId, title, true, subtitle);
    }

    private MenuItem2(int action, int iconResId, String title, boolean enabled, String subtitle) {
        this.action = action;
        this.iconResId = iconResId;
        this.title = title;
        this.enabled = enabled;
        this.subtitle = subtitle;
    }


    public static MenuItem2 ofActionAndIcon(int action, int iconResId) {
        return new MenuItem2(action, iconResId);
    }

    public static MenuItem2 ofIconTitle(int action, int iconResId, String title) {
        return new MenuItem2(action, iconResId, title);
    }

    public static MenuItem2 ofIconTitleSubtitle(int action, int iconResId, String title,
                                                String subtitle) {
        return new MenuItem2(action, iconResId, title, subtitle);
    }

    /**
     * The only factory that takes enabled as an argument; the other title factories pass true.
     */
    public static MenuItem2 ofIconTitleEnabled(int action, int iconResId, String title,
                                               boolean enabled) {
        return new MenuItem2(action, iconResId, title, enabled, null);
    }

    public static MenuItem2 ofTitle(int action, String title) {
        return new MenuItem2(action, title);
    }

    public static MenuItem2 ofTitleSubtitle(int action, String title, String subtitle) {
        return new MenuItem2(action, title, subtitle);
    }

    /**
     * Argument order is text then action, the reverse of every other factory.
     */
    public static MenuItem2 ofText(String menuText, int action) {
        return new MenuItem2(menuText, action);
    }

    public int getAction() {
        return action;
    }

    public int getBadgeCount() {
        return badgeCount;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public Object getTag() {
        return tag;
    }

    public int getIconResId() {
        return iconResId;
    }

    public int getStyle() {
        return style;
    }


    public String getText() {
        return text;
    }

    public String getTitle() {
        return title;
    }

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Starts at 0; only this setter changes it.
     */
    public void setBadgeCount(int badgeCount) {
        this.badgeCount = badgeCount;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public void setStyle(int style) {
        this.style = style;
    }

    /** Whether a menu closes once this item is handled: every item here closes it. */
    public boolean shouldDismiss() {
        return true;
    }

    @NonNull
    @Override
    public String toString() {
        // Only the action and title appear, so an item from ofText prints title=null.
        return "MenuItem: [action=" + action + ", title=" + title + "]";
    }

}
