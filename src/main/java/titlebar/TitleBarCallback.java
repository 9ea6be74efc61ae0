package titlebar;

/**
 * Receives the clicks of a title bar made by TitleBarHelper. The base reacts to none; a page
 * overrides what it handles.
 */
public class TitleBarCallback {
}
