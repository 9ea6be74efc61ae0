/*
 * Holds a single compile-time int constant, exposed here as a resource identifier.
 */
package app.webview;

public final class ResIdBlockB {
    
    public static final int resourceId = 2131886866;
}
