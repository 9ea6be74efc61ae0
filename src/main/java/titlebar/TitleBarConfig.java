package titlebar;

/**
 * Settings of a title bar made by TitleBarFactory. Callers pass a fresh one: the bar then has the
 * plain look (light text on the dark preview bar).
 */
public class TitleBarConfig {
    public int textColor = 0xFFFFFFFF;
    public int heightDp = 48;
}
