/*
 * Holds a single compile-time int constant that is used as a resource identifier.
 */
package app.webview;

public final class ResIdBlockA {
    
    public static final int resourceId = 2130903058;
}
